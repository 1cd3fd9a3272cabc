/*
 * Activity that hosts the Unity player and prepares the app's native services in onCreate. It sets
 * up file paths, local notifications and an HttpRequestService that uses the WebView's default
 * user agent and HTTPRequest's cookie store, and it registers for push when DO_GCM is set. The
 * static mUserAgent, mIsforeground and mIsOnPause fields give other classes the user agent and
 * lifecycle state without holding a reference to the Activity. onDestroy unbinds the service that
 * onCreate created.
 */
package jp.co.jalmevik.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.common.FileUtil;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.net.HTTPRequest;
import jp.co.jalmevik.android.plugin.net.HttpRequestService;
import jp.co.jalmevik.android.plugin.usersetting.LocalNotificationManager;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * Unity を載せるメインActivity.
 * 起動時にファイルパス、ローカル通知、HTTPサービスを準備する。
 */
public class MainActivity extends Activity {

	/** WebViewと同じユーザーエージェント */
	public static String mUserAgent;
	/** 前面に表示中か */
	public static boolean mIsforeground;
	/** 一時停止中か */
	public static boolean mIsOnPause;

	protected UnityPlayer mUnityPlayer;

	private HttpRequestService mHttpRequestService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(this, "MainActivity.onCreate");
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);

		// The user agent is read before the HTTP service is built, because setUserAgent below uses
		// it.
		mUserAgent = WebSettings.getDefaultUserAgent(this);

		FileUtil.init(this);
		LocalNotificationManager.init(this, new Handler());

		// HTTPRequest and HttpService share one cookie store from the start.
		HTTPRequest.store = new BasicCookieStore();
		mHttpRequestService = new HttpRequestService(this);
		mHttpRequestService.setUserAgent(mUserAgent);
		mHttpRequestService.setCookieStore(HTTPRequest.store);

		// Registers this device for push; GCMIntentService.onRegistered reports the id to the server.
		if (AppValues.DO_GCM) GCMRegistrar.register(this, AppValues.SENDER_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both flags are false until the first onResume. After that, onResume and onPause always
		// leave them opposite to each other.
		mIsforeground = true;
		mIsOnPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsforeground = false;
		mIsOnPause = true;
	}

	@Override
	protected void onDestroy() {
		// unbind is called before super.onDestroy, while the Activity is still a valid context for
		// releasing the binding that onCreate made.
		mHttpRequestService.unbind();
		super.onDestroy();
	}

	/**
	 * ランチャーActivityからアプリを起動し直す.
	 */
	public void restartApp() {
		Intent intent = new Intent(this, CheckPermission.class);
		// CLEAR_TOP with NEW_TASK starts CheckPermission as the first screen again. finish then
		// closes this Activity, so the permission check runs before a new MainActivity is created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
