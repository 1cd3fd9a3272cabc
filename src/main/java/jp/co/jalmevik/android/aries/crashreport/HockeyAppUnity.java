/*
 * Starts crash reporting from Unity by registering the crash manager with the given app ID against
 * Unity's current activity.
 */
package jp.co.jalmevik.android.aries.crashreport;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import net.hockeyapp.android.CrashManager;

/**
 * Unity向けエントリポイントクラス
 *
 */
public class HockeyAppUnity {
	/**
	 * UIスレッド上でHockeyAppのマネージャを開始する
	 *
	 * @param aHockeyAppId String HockeyAppのアプリ固有のID
	 * @param aHockeyAppSecret String HockeyAppのアプリ固有の秘密鍵
	 */
	public static void startHockeyAppManager(final String aHockeyAppId, final String aHockeyAppSecret) {
		final Activity currentActivity = UnityPlayer.currentActivity;
		// The registration is posted to the activity's UI thread, so this method returns before it
		// has run.
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CrashManager.register(currentActivity, aHockeyAppId);
			}
		});
	}
}
