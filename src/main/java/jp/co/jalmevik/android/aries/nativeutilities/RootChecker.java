/*
 * Checks whether the device looks rooted and sends the answer to a Unity object as "1" for rooted
 * or "0". Each asyncRootCheck call starts its own thread, which runs isRooted and then sends one
 * UnitySendMessage. isRooted stops at the first sign it finds, so the order of its checks only
 * affects how much work it does. The Activity passed in is kept for its PackageManager.
 */
package jp.co.jalmevik.android.aries.nativeutilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * root化の有無をUIスレッド外で判定し、結果をUnityへ "1"(root化あり) か "0" で通知する。
 */
public class RootChecker {

	/** suコマンドが置かれる代表的な場所 */
	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
		"/su/bin/su", "/system/app/Superuser.apk"
	};

	/** root管理アプリのパッケージ名 */
	private static final String[] ROOT_PACKAGES = {
		"com.noshufou.android.su", "eu.chainfire.supersu", "com.topjohnwu.magisk"
	};

	private Activity mActivity;

	public RootChecker(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param name 結果を通知するUnityのオブジェクト名
	 * @param functionName 結果を通知するメソッド名
	 */
	public void asyncRootCheck(final String name, final String functionName) {
		// A new thread is started on every call, so each call gets exactly one answer, even when
		// calls overlap.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(name, functionName, isRooted() ? "1" : "0");
			}
		}).start();
	}

	private boolean isRooted() {
		String tags = Build.TAGS;
		// Build.TAGS can be null, so it is checked before contains. A build signed with test keys
		// counts as rooted without checking any files.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		for (String packageName : ROOT_PACKAGES) {
			try {
				// getPackageInfo returns only when the package is installed and throws
				// NameNotFoundException otherwise. The catch below moves on to the next package
				// name, and the method returns false only after every name has failed.
				mActivity.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// 未インストール
			}
		}
		return false;
	}
}
