/*
 * Static helpers, called from Unity, that read device state and drive Android UI through the
 * Activity held in UnityPlayer.currentActivity. Queries for version, build time, network type,
 * memory, storage, ringer mode, installed apps and the user's storage path return at once, several
 * with fallbacks of "", 0 or false. Clipboard, screen-on and dialog calls are posted to the UI
 * thread. Dialog button presses go back to Unity through UnitySendMessage on a named object and
 * method. Most helpers need currentActivity to be set when they run.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unityのネイティブプラグインとして実装した、ネイティブの主要な機能を提供するクラス。
 */
public final class NativeUtil {

	/** バージョン名の取得に失敗した場合の戻り値 */
	private static final String VERSION_NAME_FALLBACK = "";

	/** バージョンコードの取得に失敗した場合の戻り値 */
	private static final int VERSION_CODE_FALLBACK = 0;

	/** ネットワークの接続状態に関する定義 */
	static final int NETWORK_NOT_CONNECTED = 0;
	static final int NETWORK_CONNECTED_MOBILE = 1;
	static final int NETWORK_CONNECTED_MOBILE_LTE = 2;
	static final int NETWORK_CONNECTED_WIFI = 3;

	/**
	 * サブアカウントに関する定義
	 */
	static final String INTERNAL_MEMORY_DIRECTORY = "/storage/emulated/0";

	/**
	 * アプリケーションのバージョン「名」を返す。 
	 * @return バージョン名
	 */
	public static String getVersionName() {
		// Only NameNotFoundException falls back to VERSION_NAME_FALLBACK; any other exception,
		// such as one from a null activity, reaches the caller.
		String ret = "";
		try {
			Activity uca = getUnityCurrentActivity();
			PackageManager pm = uca.getPackageManager();

			ret = pm.getPackageInfo(uca.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get version name");
			ret = VERSION_NAME_FALLBACK;
		}
		return ret;
	}

	/**
	 * アプリケーションのバージョン「コード」を返す。
	 * @return バージョンコード
	 */
	public static int getVersionCode() {
		// Same lookup as getVersionName; a missing package gives VERSION_CODE_FALLBACK, which is
		// 0.
		int ret = 0;
		try {
			Activity uca = getUnityCurrentActivity();
			PackageManager pm = uca.getPackageManager();

			ret = pm.getPackageInfo(uca.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get version code");
			ret = VERSION_CODE_FALLBACK;
		}

		return ret;
	}

	/**
	 * アプリケーションのパッケージ名を返す。
	 * @return パッケージ名
	 */
	public static String getApplicationPackageName() {
		return getUnityCurrentActivity().getPackageName();
	}
	/**
	 * 取得したビルド時刻から「yyyy-MM-dd HH:mm」形式の文字列として返す
	 * @return ビルド時刻（失敗時は空文字）
	 */
	public static String getBuildTime() {

		// Declared outside the try so the APK file can be closed after both success and failure.
		ZipFile zip = null;
		String ret = "";
		try {
			Activity uca = getUnityCurrentActivity();
			PackageManager pm = uca.getPackageManager();
			String packageName = uca.getPackageName();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

			zip = new ZipFile(appInfo.sourceDir);
			// The modification time of the classes.dex entry inside the installed APK is taken as
			// the build time; if that entry is absent, getEntry gives null and the resulting
			// exception yields "".
			ZipEntry entry = zip.getEntry("classes.dex");
			long time = entry.getTime();

			// Formats in the device's default time zone, to the minute.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ret = simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
			Log.d(NativeUtil.class.getSimpleName(), "failed to get build time");
			ret = "";
		}

		if (zip != null) {
			try {
				// Close errors are ignored because the result has already been computed.
				zip.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}

	/**
	 * ネットワークの接続状態を返す。<br>
	 * 'NETWORK_NOT_CONNECTED = 0;'<br>
	 * 'NETWORK_CONNECTED_MOBILE = 1;'<br>
	 * 'NETWORK_CONNECTED_MOBILE_LTE = 2;'<br>
	 * 'NETWORK_CONNECTED_WIFI = 3;'<br>
	 * @return ネットワークの接続状態
	 */
	public static int getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager)getUnityCurrentActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		int ret = NETWORK_NOT_CONNECTED;

		// No active network, or one not yet connected, gives 0. Wi-Fi gives 3; any mobile type
		// gives 2 for an LTE subtype and 1 otherwise, so TYPE_MOBILE on NETWORK_TYPE_LTE returns
		// 2. Other types, such as Ethernet, stay at 0.
		if (ni != null && ni.isConnected()) {
			switch (ni.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				ret = NETWORK_CONNECTED_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				switch (ni.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					ret = NETWORK_CONNECTED_MOBILE_LTE;
					break;
				default:
					ret = NETWORK_CONNECTED_MOBILE;
					break;
				}
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * ヒープメモリの使用量（kbyte）を返す。
	 * @return 使用量（kbyte）
	 */
	public static long getUsedMemorySize() {
		Runtime rt = Runtime.getRuntime();
		// Heap in use is total minus free, in bytes, then truncated to KB; for example 10,000,000
		// − 4,000,000 = 6,000,000 bytes gives 5859.
		return (rt.totalMemory() - rt.freeMemory()) / 1024L;
	}

	/**
	 * Total device RAM in KB: API 16 and later read ActivityManager.MemoryInfo.totalMem and divide
	 * by 1024; earlier releases parse /proc/meminfo. Returns 0 if reading fails or no MemTotal
	 * line is found.
	 */
	public static long getSystemMemorySize() {
		long ret = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Activity uca = getUnityCurrentActivity();
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager am = (ActivityManager)uca.getSystemService(Context.ACTIVITY_SERVICE);
			am.getMemoryInfo(mi);
			ret = mi.totalMem / 1024L;
		} else {
			try {
				Process p = Runtime.getRuntime().exec("cat /proc/meminfo");
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
				String str = "";
				long total = 0;
				while ((str = br.readLine()) != null) {
					if (str.contains("MemTotal:")) {
						// Every non-digit run is stripped, so "MemTotal:  2048000 kB" becomes
						// 2048000; meminfo already reports kB, so no division is needed.
						total = Long.parseLong(str.replaceAll("\\D+", ""));
						break;
					}
				}
				ret = total;
			} catch (IOException e) {
				Log.d(NativeUtil.class.getSimpleName(), "failed to get system memory");
			}
		}
		return ret;
	}

	public static long getFreeStorageSize() {
		long ret = 0;
		String state = Environment.getExternalStorageState();
		// Only a mounted volume, writable or read-only, is measured; any other state returns 0.
		if (!Environment.MEDIA_MOUNTED.equals(state) &&
				!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return ret;
		}

		// getAvailableStorageSize gives bytes, converted here to KB by truncating division.
		ret = getAvailableStorageSize(Environment.getExternalStorageDirectory().getPath()) / 1024L;
		return ret;
	}

	/**
	 * クリップボードに文字列をセットする。
	 * @param text クリップボードにセットする文字列
	 */
	public static void setClipBoard(final String text) {
		// The text is set on the UI thread, so this returns before the clipboard changes.
		final Activity activity = getUnityCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			public void run() {
				// API 11 and later use ClipData with the label "Clip"; older releases use the
				// deprecated text ClipboardManager.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cbm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cd = ClipData.newPlainText("Clip", text);
					cbm.setPrimaryClip(cd);
				} else {
					android.text.ClipboardManager cbm = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cbm.setText(text);
				}
			}
		});
	}

	public static void setSleepModeDisabled(final boolean disabled) {
		final Activity activity = getUnityCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// true adds FLAG_KEEP_SCREEN_ON so the screen stays on; false clears it so the
				// normal timeout applies again.
				if (disabled) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
    /**
     * ネットワークが接続されているか判定する
     * @return true：接続されている、false：接続されていない
     */
    public static boolean isNetworkConnected() {

    	final Activity activity = getUnityCurrentActivity();
        NetworkInfo activeNetInfo = ((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as not connected.
        return (activeNetInfo != null ? activeNetInfo.isConnected() : false);
    }
	public static boolean isAppInstalled(String packageName) {
		boolean ret = false;

		try {
			Activity ca = getUnityCurrentActivity();
			PackageManager pm = ca.getPackageManager();
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// so reaching the next line means it is installed.
			pm.getApplicationInfo(packageName, 0);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	public static boolean isMannerMode() {
		boolean ret = false;
		AudioManager am = (AudioManager)getUnityCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getRingerMode();
		// Silent and vibrate both count as manner mode; only normal ringing returns false.
		if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
			ret = true;
		}

		return ret;
	}

	/**
	 * サブアカウントか判定する
	 * @return true: サブアカウント
	 */
	public static boolean isSubAccount() {

		// JELLY_BEAN_MR2未満はサブアカウントではないとみなす
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}

		// 内部メモリフォルダパスを比較する
		File file = android.os.Environment.getExternalStorageDirectory();

		// Any storage path other than the fixed primary path counts as a sub account; for example
		// "/storage/emulated/10" differs from "/storage/emulated/0" and gives true.
		return !INTERNAL_MEMORY_DIRECTORY.equals(file.toString());
	}

	/**
	 * root化の有無を判定します
	 * @param name 結果を通知するUnityのオブジェクト名
	 * @param functionName 結果を通知するメソッド名
	 */
	public static void isRooted(final String name, final String functionName) {
		final Activity activity = getUnityCurrentActivity();
		// This method returns nothing itself; the activity, target object name and method name are
		// handed to RootChecker.asyncRootCheck.
		RootChecker rc = new RootChecker(activity);
		rc.asyncRootCheck(name, functionName);
	}

	/**
	 * ポップアップ表示する
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonText ボタンの文言
	 * @param name 結果を通知するUnityのオブジェクト名
	 * @param functionName 結果を通知するメソッド名
	 */
	public static void showAlert(String title, String message, String buttonText, final String name, final String functionName) {
		final Activity activity = getUnityCurrentActivity();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// Not cancelable, so only the button closes the dialog and Unity always gets a message.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Unity receives the fixed string "showAlert" when the single button is pressed.
				UnityPlayer.UnitySendMessage(name, functionName, "showAlert");
			}
		});

		activity.runOnUiThread(new Runnable() {

			public void run() {
				// The builder is configured on the calling thread, but the dialog is created and
				// shown on the UI thread.
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * 2ボタンのポップアップ表示する
	 * @param title タイトル
	 * @param message メッセージ
	 * @param negativeButtonText ネガティブボタンの文言
	 * @param positiveButtonText ポジティブボタンの文言
	 * @param name 結果を通知するUnityのオブジェクト名
	 * @param functionName 結果を通知するメソッド名
	 */
	public static void showAlert(String title, String message, String negativeButtonText, String positiveButtonText, final String name, final String functionName) {
		final Activity activity = getUnityCurrentActivity();

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Both buttons call the same Unity object and method and are told apart by the
				// message string.
				UnityPlayer.UnitySendMessage(name, functionName, "showAlertPositive");
			}
		});
		alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage(name, functionName, "showAlertNegative");
			}
		});

		activity.runOnUiThread(new Runnable() {

			public void run() {
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});
	}
	/**
	 * ネイティブのActivityインスタンスを返す。
	 * @return ネイティブのActivityインスタンス
	 */
	private static Activity getUnityCurrentActivity() {
		// Every Activity-based helper reads this static field at call time and acts on whichever
		// Activity it holds then.
		return UnityPlayer.currentActivity;
	}

	private static long getAvailableStorageSize(String directory) {
		StatFs statFs = new StatFs(directory);
		long ret = 0;
		// API 18 and later report available bytes directly; earlier releases multiply available
		// blocks by block size as longs, so a product such as 3,000,000 × 4096 = 12,288,000,000
		// does not overflow an int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ret = statFs.getAvailableBytes();
		} else {
			@SuppressWarnings("deprecation")
			long avail = (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize();
			ret = avail;
		}
		return ret;
	}
}
