/*
 * Builds paths under the app's files directory and rewrites queued CSS files so that root-relative
 * URLs point to local copies or to AppValues.TOP_URL. init must run before anything else: it
 * prefixes the sound paths with the files directory and creates mCssFileList. replaceCssFile
 * rewrites each queued file through a temporary copy and then empties the list.
 */
package jp.co.jalmevik.android.plugin.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jalmevik.android.plugin.AppValues;

public class FileUtil {
	public static String resourcePath = "";
	public static String SE_PATH = "/sound/android/se/";
	public static String BGM_PATH = "/sound/android/bgm/";
	public static String VOICE_PATH = "/sound/android/voice/";
	public static String cachePath = "";
	
	private static List<File> mCssFileList;
	
	public static void init(Context _context) {
		resourcePath = _context.getFilesDir().getAbsolutePath();
		// These reassignments add to the current value, so calling init twice would prefix the
		// directory twice.
		SE_PATH = resourcePath + SE_PATH;
		BGM_PATH = resourcePath + BGM_PATH;
		VOICE_PATH = resourcePath + VOICE_PATH;
		
		cachePath = _context.getCacheDir().getAbsolutePath();
		
		mCssFileList = new ArrayList<File>();
	}
	
	/**
	 * _src is concatenated with no separator, so it must start with "/".
	 */
	public static File getFile(String _src) {
		return new File(resourcePath + _src);
	}
	
	public static File getSeFile(String _src) {
		return new File(SE_PATH + _src);
	}
	
	public static File getBgmFile(String _src) {
		return new File(BGM_PATH + _src);
	}
	
	public static void replaceCssFile () {
		int size = mCssFileList.size();
		for (int i = 0; i < size; i++) {
			try {
				File file = mCssFileList.get(i);
				if (file.exists() && file.isFile()) {
					// Rewritten lines go to "<name>_temp", which is then renamed over the
					// original.
					File tempCssFile= new File(file.getAbsolutePath() + "_temp");
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
					PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempCssFile), "UTF-8"));
					String line;
					
					while ((line = reader.readLine()) != null) {
						LogUtil.d(FileUtil.class, "+++++read line : ");
						line = replace(line);
						writer.println(line);
					}
					
					reader.close();
					writer.close();
					
					//置き換え　or 一時ファイルを削除
					if (!tempCssFile.renameTo(file)) {
						file.delete();
						tempCssFile.delete();
					}
				}
			} catch (Exception e) {
				String error = e.getMessage();
				LogUtil.e(FileUtil.class, "replaceCssFile Exception : " + error);
				continue;
			}
		}
		// The list is cleared even for files that failed, so they are not retried.
		mCssFileList.clear();
	}
	
	private static String replace(String _line) throws Exception {
		// Group 1 is an opening quote or "(", group 2 a path that starts with "/" and contains a
		// dot, group 3 the closing quote or ")".
		final String REG = "([\"'\\(])(/[^\"'\\(]*\\.[^\"^'\\(]*)([\"'\\)])";
		Pattern pattern = Pattern.compile(REG);
		Matcher matcher = pattern.matcher(_line);
		StringBuffer builder = new StringBuffer();
		while (matcher.find()) {
			String src = matcher.group(2);

			// Only a trailing "?digits" is stripped, e.g. "/img/a.png?123" becomes "/img/a.png";
			// other queries stay in the file name.
			Pattern pat = Pattern.compile("\\?\\d+$");
			Matcher mat = pat.matcher(src);
			if (mat.find()) {
				src = mat.replaceFirst("");
			}
			
			File file = FileUtil.getFile(src);
			String b1 = matcher.group(1);
			String b2 = file.getAbsolutePath();
			boolean bool = file.exists();
			int start = matcher.start();
			int end = matcher.end();
			
			LogUtil.d(FileUtil.class, "+++++css match url: " + b1 + " file: " + b2 + " exists: " + bool + " start: " + start + " end: " + end);
			
			String replaceString;
			if (!file.exists()) {
				replaceString = matcher.group(1) + AppValues.TOP_URL + src + matcher.group(3) ;
			} else {
				replaceString = matcher.group(1) +"file://" + file.getAbsolutePath() + matcher.group(3) ;
			}
			
			// quoteReplacement stops "$" or "\" in a path from being read as group references.
			matcher.appendReplacement(builder, Matcher.quoteReplacement(replaceString));
			LogUtil.d(FileUtil.class, "++++css match replace " + replaceString);
		}
		
		matcher.appendTail(builder);
		
		return builder.toString();
	}
}
