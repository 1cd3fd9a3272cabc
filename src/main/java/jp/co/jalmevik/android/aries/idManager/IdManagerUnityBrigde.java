/*
 * Unity-facing entry points that set up AppValues and then fetch a UUID and tracking ID for a
 * named GameObject, sent as "uuid,ttid" through UnitySendMessage. fetchUuid tries three sources in
 * order: the static in-memory pair, the pair that UuidManager has cached, and finally a server
 * request. initializeApplicationValues must run first, because the UuidManager is built with the
 * preference name read from AppValues.
 */
package jp.co.jalmevik.android.aries.idManager;

import com.unity3d.player.UnityPlayer;

/**
 * Unity向けエントリポイントクラス
 *
 */
public class IdManagerUnityBrigde {
	
	/**
	 * UUIDをキャッシュする静的変数
	 * （キャッシュがあるなら、サーバへのアクセスをしない）
	 */
	private static String mUuid;
	
	/**
	 * TTidをキャッシュする静的変数
	 * （キャッシュがあるなら、サーバへのアクセスをしない）
	 */
	private static String mTrackingId;
	
	public static void initializeApplicationValues(
			final boolean isDebug, final String sharedPreferenceNameUuid, final String ankoInitUrl, final String ankoCreateUuidUrl, final String appId) {
		// These static assignments are read later by UuidManager, AnkoHttpRequest and the logging
		// calls.
		AppValues.IS_DEBUG = isDebug;
		AppValues.SHARED_PREFERENCE_NAME_UUID = sharedPreferenceNameUuid;
		AppValues.ANKO_INIT_URL = ankoInitUrl;
		AppValues.ANKO_CREATE_UUID_URL = ankoCreateUuidUrl;
		AppValues.APP_ID = appId;
		LogUtil.d(IdManagerUnityBrigde.class, "IS DEBUG MODE initializedApplicationValues");
	}
	
	/**
	 * IDの取得を行う。
	 *
	 * @param targetGameObject String 結果を受け取るGameObject名
	 * @param successCallbackName String 成功時に呼ぶメソッド名
	 * @param failCallbackName String 失敗時に呼ぶメソッド名
	 */
	public static void fetchUuid(
			final String targetGameObject, final String successCallbackName, final String failCallbackName) {
		
		LogUtil.d(IdManagerUnityBrigde.class, "this package need api level under 29.");
		
		// 最初はキャッシュに取得を試みる
		if (mUuid != null && mTrackingId != null) {
			UnityPlayer.UnitySendMessage(targetGameObject, successCallbackName, mUuid+","+mTrackingId);
			return;
		}
		
		// 次に、キャッシュがない場合
		// cachedがある場合は、サーバにアクセスせずに、それを使う
		UuidManager uuidManager = new UuidManager(UnityPlayer.currentActivity, AppValues.SHARED_PREFERENCE_NAME_UUID);
		// The statics are overwritten even with null, so a missing pair is looked up again on the
		// next call.
		mUuid = uuidManager.getCachedUuid();
		mTrackingId = uuidManager.getCachedTtid();
		if (mUuid != null && mTrackingId != null) {
			LogUtil.d(IdManagerUnityBrigde.class, "targetGameObject is ... " + targetGameObject);
			UnityPlayer.UnitySendMessage(targetGameObject, successCallbackName, mUuid+","+mTrackingId);
			return;
		}
		
		// The reply arrives asynchronously; success also fills the static pair, so later calls
		// skip the server.
		uuidManager.requestServer(new AnkoRequestHandleListener() {
			@Override
			public void succeedResponse(String aUuid, String aTtid) {
				 mUuid = aUuid;
				 mTrackingId = aTtid;
				 UnityPlayer.UnitySendMessage(targetGameObject, successCallbackName, aUuid+","+aTtid);
			}
			
			@Override
			public void failedResponse(String message) {
				LogUtil.e(this, message);
				// The failure message is passed unchanged as the argument to the Unity failure
				// callback.
				UnityPlayer.UnitySendMessage(targetGameObject, failCallbackName, message);
			}
		});
	}
}
