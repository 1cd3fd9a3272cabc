/*
 * Forwards text or image data from a custom URL to the app named by LINE_PACKAGE_NAME through VIEW
 * intents, or opens that app's store page when it is not installed. sendToLine reads the single
 * query parameter: text goes into a msg/text URL, while image data is Base64-decoded, written to
 * an app file whose name decodeImage leaves in the shared mFile field, and passed as a msg/image
 * path. Failures are logged and dropped.
 */
package jp.co.jalmevik.android.plugin.linelink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LineLinkControler {

	private static LineLinkControler mControler = null; 
	
	private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
	
	private Context mContext = null;
	
	private String mFile;
	
	/**
	 * The first Context passed is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static synchronized LineLinkControler getInstance(Context context){
		if(mControler == null){
			mControler = new LineLinkControler(context);
		}
		return mControler;
	}
	
	public void sendToLine(String url){
		try {
			
			if(!checkLineInstalled()){
				gotoLineDownLoad();
				return;
			}
			
			//パラメータ取得
			List <NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");			
			
			//パラメータが１つでなければ何もしない
			if(params.size() != 1)
				return;
			
			// Keys other than text and image do nothing.
			NameValuePair param = params.get(0);
			String key = param.getName();
			if(key.equals("text")){
				sendMssageToLine(param.getValue());
			}else if(key.equals("image")){
				// The image value is cut from the raw url, still percent-encoded, because
				// decodeImage URL-decodes it; a url without that exact prefix is passed whole.
				sendImageToLine(url.replace("linepaste:///?image=", ""));
			}
			
		} catch (Exception e) {
			LogUtil.d(this, "sendToLine Exception" + e.getMessage());
		}
	}
	
	private LineLinkControler(Context context){
		mContext = context;
	}
	
	private boolean checkLineInstalled() {
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent.
			mContext.getPackageManager().getApplicationInfo(LINE_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d(this, "jp.naver.line.androidis not installed");
			return false;
		}
		return true;
	}
	
	private void gotoLineDownLoad(){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINE_PACKAGE_NAME));
		mContext.startActivity(intent);
	}
	
	private void sendMssageToLine(String text){		
		// Uri.encode escapes the text, so "a b" is sent as "a%20b".
		String url = "line://msg/text/" + Uri.encode(text);
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mContext.startActivity(intent);
	}
	
	private void sendImageToLine(String src){

		byte data[] = decodeImage(src);
		
		if(data == null)
			return;
		
		try{
			// mFile must already be set by decodeImage, which ran just above.
			String filePath = mContext.getFilesDir().getPath() + "/" + mFile;
			
			FileOutputStream fos = mContext.openFileOutput(mFile, Context.MODE_WORLD_READABLE);
			fos.write(data);
			fos.flush();
			fos.close();
			
			String url = "line://msg/image/" + filePath;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (Exception e) {
			LogUtil.d(this, "sendImageToLine Exception" + e.getMessage());
		}
	}
	
	private byte[] decodeImage(String src){
		
		byte data[];
	
		try{
			//Base64デコード
			data = Base64.decode(URLDecoder.decode(src,"UTF-8"), Base64.DEFAULT);
			
			// An empty decode result throws on data[0] and returns null through the catch.
			LogUtil.d(this, "data[0] = " + data[0]);
			
			// 先頭バイトで画像形式を判定する
			switch (data[0]) {
				// Only these three leading bytes are accepted, each choosing the temp file
				// extension; any other first byte returns null, so nothing is written.
				case (byte) -119:
					LogUtil.d(this, "decodeImage png");
					mFile = "line_temp.png";
					break;
				case (byte) 71:
					LogUtil.d(this, "decodeImage gif");
					mFile = "line_temp.gif";
					break;
				case (byte) -1:
					LogUtil.d(this, "decodeImage jpeg");
					mFile = "line_temp.jpeg";
					break;
	
				default:
					return null;
			}
		} catch (Exception e) {
			LogUtil.d(this, "decodeImage Exception" + e.getMessage());
			return null;
		}

		return data;
	}

}
