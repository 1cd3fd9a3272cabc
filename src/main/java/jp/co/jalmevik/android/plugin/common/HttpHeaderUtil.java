/*
 * Acts on custom response headers: it sets the server time offset, a history flag, triggers sound
 * playback and schedules local notifications. init must run first to store the Unity object name
 * and the Handler used for sound. Each header value is URL-decoded as UTF-8 before use.
 */
package jp.co.jalmevik.android.plugin.common;

import android.os.Handler;

import java.net.URLDecoder;

import jp.co.jalmevik.android.plugin.appInfo.NotificationInfo;
import jp.co.jalmevik.android.plugin.media.MediaManager;
import jp.co.jalmevik.android.plugin.usersetting.LocalNotificationManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class HttpHeaderUtil {
	/**
	 * Reset to true at the start of every parse and set to false only by a "no-record" history
	 * header.
	 */
	public static boolean mAddHistroy;
	
	private static String mUnityObject;
	private static Handler mAppHandler;
	
	public static void init(String _unityObject, Handler _handler) {
		mAddHistroy = true;
		
		mUnityObject = _unityObject;
		mAppHandler = _handler;
	}
	
	
	public static void parse(HttpResponse _response, String _url) {
		if (_response == null) {
			return;
		}
		
		Header[] headers = _response.getAllHeaders();
		
		// An exception on one header stops the handling of all headers after it.
		try {
			mAddHistroy = true;
			
			for (int i = 0; i < headers.length; i++) {
				String name = headers[i].getName();
				final String value = URLDecoder.decode(headers[i].getValue(), "UTF-8");
				
				if (name.equals("X-Pokesettings-AccessTime")) {//サーバー時刻取得
					
					TimeUtil.setServerTime(Long.valueOf(value));
					
					String time = String.valueOf(TimeUtil.ServerTime);
					LogUtil.d(HttpHeaderUtil.class, "parse　ServerTime : " + time);
					
				} else if (name.equals("X-Pokecmd-History")) {//履歴保存の制御
					
					if (value.equals("no-record")) {//履歴に残さない場合
						mAddHistroy = false;
					}
					
				} else if (name.equals("X-Pokecmd-Sound")) {//サウンド制御
					
					// Playback is posted so it runs on the handler's thread; value is final so the
					// Runnable can capture it.
					mAppHandler.post(new Runnable() {
						@Override
						public void run() {
							new MediaManager(mUnityObject).playSound(value);
						}
					});
					
				} else if (name.startsWith("X-Pokecmd-Notification")) {
					
					// Matched by prefix, so several suffixed notification headers each schedule
					// one; a failed parse still passes on an info with id "".
					JSONObject jObj = new JSONObject(value);
					final NotificationInfo info = NotificationInfo.parse(jObj);
					LocalNotificationManager.setNotification(info);
				}
				
			}
		} catch (Exception e) {
			String error = String.valueOf(e);
			LogUtil.e(HttpHeaderUtil.class, "parse Exception : " + error);
		}
		
		
	}
}
