/*
 * Schedules local notifications through AlarmManager and shows them when the alarms fire. Each
 * entry has a string id, a title, a body and one or more times in milliseconds. Entries are kept
 * in a static in-memory map that is mirrored to shared preferences as JSON after every change, so
 * they can be re-armed after a reboot. init must run first: it sets the static context, handler
 * and system services, reloads saved entries through onReceive, and registers a receiver for the
 * alarm action. Public set and remove calls post their work to the handler, and a fired alarm
 * reaches onReceive, which posts a notification whose ID is the scheduled time in seconds.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.appInfo.NotificationInfo;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.json.JsonControler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves two roles: on the boot-completed action it re-arms saved alarms, and on the
 * alarm action NOTIFY_ACTION it posts a notification.
 */
public class LocalNotificationManager extends BroadcastReceiver {

    /** ローカル通知のActionName */
    static private final String NOTIFY_ACTION = "jp.jalmevik.samukin.intent.LocalNotificationAlarm";

    /** ローカル通知を設定の情報を保存するプリファレンスKey. */
    private static final String PREF_LOCALNOTIFY = "local_notification";

    /** 通知タイトル */
    private static final String NOTIFY_TITLE     = "NotifyTitle";
    /** 通知内容 */
    private static final String NOTIFY_MSG       = "NotifyMessage";
    /** 通知日付 */
    private static final String NOTIFY_WHEN      = "NotifyWhen";
    /** LEDインジケータ設定 */
    private static final String NOTIFY_SHOWLIGHT = "NotifyShowLight";
    /** バイブレーション設定 */
    private static final String NOTIFY_VIBRATE   = "NotifyVibrate";
    /** イベントカウント */
    private static final String NOTIFY_EVENTCNT = "NotifyEventCnt";

    /** 通知を送るインテントのオプション */
    private static final int INTENT_DEFAULT_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;

	/** 通知を一覧管理保持 id -> NotificationObj */
	private static HashMap<String, NotificationInfo> mNotificationIdMap = null;

	/** 通知管理用 */
	private static NotificationManager mNotificationManager = null;
	/** 通知管理用 */
	private static AlarmManager mAlarmManager = null;

    /**
     * Replaced by the context of every onReceive call, so after any broadcast, later calls use the
     * receiver's context instead of the one given to init.
     */
    private static Context mContext = null;
    /**
     * Handler that runs all set and remove work, so changes to the map and to the saved preference
     * happen in posting order on its thread.
     */
    private static Handler mHandler = null;

	/**
	 * Constracter.
	 */
	public LocalNotificationManager() {
	}

    /**
     * Must run before any set or remove call. It fills the in-memory map again from the saved
     * preferences, as after a reboot, so entries saved by an earlier process can be removed and
     * are kept by the next save.
     */
    public static void init(Context context, Handler handler) {

        mContext = context;
        mHandler = handler;

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mNotificationIdMap = new HashMap<String, NotificationInfo>();
        // Going through the boot branch also re-arms each saved time that is still in the future,
        // and every entry added back triggers a full save.
        new LocalNotificationManager().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));

        final IntentFilter filter = new IntentFilter(NOTIFY_ACTION);
        // Registered on the application context, so the receiver does not depend on the lifetime
        // of the context passed in; fired alarms carrying NOTIFY_ACTION arrive at this instance.
        mContext.getApplicationContext().registerReceiver(new LocalNotificationManager(), filter);
    }

    /**
     * ローカル通知を削除する<br>
     * @param id
     *            the notification ID
     */
    public static synchronized void removeNotification(final String id) {
        // Null or empty ids are ignored. synchronized covers only the posting; the removal itself
        // runs later on the handler's thread.
        if (TextUtils.isEmpty(id)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeNotificationAlarm(id);
            }
        });
    }

    public static synchronized void setNotification(final String arg) {
        if (TextUtils.isEmpty(arg)) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parsing happens on the handler's thread, and an entry whose parsed id is empty
                // is dropped.
                NotificationInfo info = NotificationInfo.parse(arg);
                if (info.id.isEmpty()) return;
                // Removing first cancels every time of an existing entry with this id, so a new
                // set replaces the old times instead of adding to them.
                removeNotificationAlarm(info.id);
                setLocalNotificationAlarm(info);
            }
        });
    }

    public static synchronized void setNotification(final NotificationInfo info) {
        // Unlike the string overload, this checks the id on the caller's thread, before posting.
        if (info.id.isEmpty()) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeNotificationAlarm(info.id);
                setLocalNotificationAlarm(info);
            }
        });
    }

    /**
     * Returns null for an unknown id or if building the JSON fails. For id "a" with times [1000,
     * 2000], the "notifications" array holds two objects; each has the id, title and body, with
     * time 1000 and 2000 respectively. This text is what saveNotificationToPreference stores and
     * the boot path reads back.
     */
    public static JSONObject getNotification(final String id) {
        if (!isIdExist(id)) return null;
        JSONObject ret = new JSONObject();
        JSONArray notifications = new JSONArray();
        try {
            NotificationInfo info = mNotificationIdMap.get(id);
            final String   title  = info.title;
            final String   body   = info.body;
            ArrayList<Long> when = info.when;
            final int size = when.size();
            for (int i = 0; i < size; i++) {
                JSONObject notification = new JSONObject();
                notification.put("id",       id);
                notification.put("title",    title);
                notification.put("body",     body);
                notification.put("time",     when.get(i));
                notifications.put(notification);
            }
            ret.put("notifications", notifications);
            LogUtil.d("LocalNotificationManager", "getNotification : " + notifications.toString());
            return ret;
        } catch (Exception e) {
            LogUtil.e("LocalNotificationManager", "getNotification Exception : " + e.toString());
        }
        return null;
    }

	/**
	 * ローカルに保存してある通知を削除する.
	 */
	public static void removeNotificationAlarm(final String id) {
        // Unknown ids return without touching alarms or preferences.
        if (!isIdExist(id)) return;
        final NotificationInfo info = mNotificationIdMap.get(id);
        final ArrayList<Long> when = info.when;
        final int size = when.size();
        for (int i = 0; i < size; i++) {

            final Long whenLong = when.get(i);
            // The seconds value serves as both the PendingIntent request code and the notification
            // ID; for 1700000000500 ms it is 1700000000. The round trip through String to int
            // throws NumberFormatException, rather than truncating, if the seconds exceed the int
            // range.
            final Long whenSec = TimeUnit.MILLISECONDS.toSeconds(whenLong);
            final int whenSecInt = Integer.valueOf(String.valueOf(whenSec));

            final Bundle bundle = new Bundle();
            final Intent localNotifyIntent = new Intent(NOTIFY_ACTION);
            bundle.putString(NOTIFY_WHEN, String.valueOf(whenLong));
            bundle.putString(NOTIFY_TITLE, info.title);
            bundle.putString(NOTIFY_MSG, info.body);
            bundle.putBoolean(NOTIFY_SHOWLIGHT, false);
            bundle.putBoolean(NOTIFY_VIBRATE, false);
            bundle.putInt(NOTIFY_EVENTCNT, 1);

            localNotifyIntent.putExtras(bundle);
            // Rebuilt with the same action and request code as in setLocalNotificationAlarm.
            // PendingIntent matching compares the action and request code but not the extras, so
            // this finds the armed alarm.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, whenSecInt,
                    localNotifyIntent, INTENT_DEFAULT_FLAGS);

            // Cancelling the notification ID as well removes any notification already shown for
            // that time.
            mNotificationManager.cancel(whenSecInt);
            mAlarmManager.cancel(pendingIntent);

            LogUtil.d("LocalNotificationManager", "removeNotificationAlarm, id : " + id + " when : " + whenSecInt);
        }

        // The entry leaves the map only after all its times are cancelled, and the save then
        // rewrites the whole preference from the remaining map.
        mNotificationIdMap.remove(id);

        saveNotificationToPreference();
	}

    /**
     * OSに登録してある時限式通知を全て削除する.
     * 削除対象はプリファレンスに保存された通知情報から求める
     */
    public static void removeAllNotification() {

        LogUtil.d("LocalNotificationManager", "removeAllNotification");

        try {
            // Works from the saved preference rather than the map, so it also cancels entries that
            // were saved but never loaded into this process.
            final SharedPreferences mPref = mContext.getSharedPreferences(AppValues.PREFERENCES_KEY, Context.MODE_PRIVATE);
            final String preferenceData = mPref.getString(PREF_LOCALNOTIFY, "");
            if (!preferenceData.equals("")) {
                final JSONObject jsonObject = new JSONObject(preferenceData);
                final Iterator<?> keyValueList = jsonObject.keys();
                while (keyValueList.hasNext()) {
                    final String json = jsonObject.get(keyValueList.next().toString()).toString();

                    final JSONArray jsonArray = JsonControler.getJSONArray(new JSONObject(json), "notifications");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        final Long time = JsonControler.getLong(jsonObj, "time");
                        final Long whenSec = TimeUnit.MILLISECONDS.toSeconds(time);
                        final int  whenSecInt = Integer.valueOf(String.valueOf(whenSec));

                        final Bundle bundle = new Bundle();
                        final Intent localNotifyIntent = new Intent(NOTIFY_ACTION);
                        // Only the time extra is set; because matching ignores extras, this still
                        // cancels an alarm that was armed with the full set.
                        bundle.putString(NOTIFY_WHEN, String.valueOf(time));
                        localNotifyIntent.putExtras(bundle);
                        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, whenSecInt,
                                localNotifyIntent, INTENT_DEFAULT_FLAGS);

                        mNotificationManager.cancel(whenSecInt);
                        mAlarmManager.cancel(pendingIntent);

                        LogUtil.d("LocalNotificationManager", "removeAllNotification whenSecInt : " + whenSecInt);
                    }
                }
            }
        } catch (Exception e) {
            // An error stops the loop, but the map is still cleared and the empty value is saved
            // below.
            LogUtil.e("LocalNotificationManager", "removeAllNotification Exception : " + e.toString());
        }
        // The null check covers a call made before the map exists; in either case the save stores
        // an empty string.
        if (mNotificationIdMap != null) mNotificationIdMap.clear();
        saveNotificationToPreference();
    }

	/**
	 * ローカル通知を設定する.
	 *
	 * @param info      NotificationObjを設定
	 */
	public static void setLocalNotificationAlarm(final NotificationInfo info) {
        // info.when must be non-null. An empty list arms nothing, but the id is still stored and
        // saved.
        final ArrayList<Long> when = info.when;

        final int size = when.size();
        for (int i = 0; i < size; i++) {
            final Bundle bundle = new Bundle();
            final Intent localNotifyIntent = new Intent(NOTIFY_ACTION);
            final Long whenLong = when.get(i);
            final Long whenSec = TimeUnit.MILLISECONDS.toSeconds(whenLong);
            bundle.putString(NOTIFY_WHEN, String.valueOf(whenLong));
            bundle.putString(NOTIFY_TITLE, info.title);
            bundle.putString(NOTIFY_MSG, info.body);
            bundle.putBoolean(NOTIFY_SHOWLIGHT, false);
            bundle.putBoolean(NOTIFY_VIBRATE, false);
            bundle.putInt(NOTIFY_EVENTCNT, 1);

            localNotifyIntent.putExtras(bundle);
            // The request code is the time in seconds, as in removeNotificationAlarm and
            // onReceive, so all three build matching PendingIntents.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                    Integer.valueOf(String.valueOf(whenSec)), localNotifyIntent, INTENT_DEFAULT_FLAGS);

            // Times already past are not armed, but they stay in info.when and are saved, so
            // getNotification still lists them and a later reboot skips them again.
            if (System.currentTimeMillis() < whenLong) mAlarmManager.set(AlarmManager.RTC_WAKEUP, whenLong, pendingIntent);

            LogUtil.d("LocalNotificationManager", "setLocalNotificationAlarm, set whenSec : " + whenSec);
        }

        // put replaces any entry with the same id; setNotification removes the old entry first so
        // that its alarms are cancelled too.
        mNotificationIdMap.put(info.id, info);
        saveNotificationToPreference();
	}

	/**
	 * ローカル通知を生成する.
     *
	 * @param when              通知アラートの表示時間(ミリ秒)
	 * @param title             通知のタイトル
	 * @param body              通知の内容
	 * @param newEventCount     イベントカウント
     * @param showLightIndicator LED表示フラグ（未使用）
     * @param vibrate           バイブレータ利用フラグ（未使用）
     * @param intent            通知タップ時の PendingIntent
     *
	 * @return 生成した通知
	 */
    public static Notification createLocalNotification(final Long when, final String title, final String body,
            final int newEventCount,
            final boolean showLightIndicator, final boolean vibrate,
            final PendingIntent intent) {

		// カラインディケータの設定（カラー, 発光間隔, 消灯間隔）
        final int alpha = 255;
        // The channels pack into 0xFF00FFFF: alpha 255 in bits 24 to 31, red 0, green 255 in bits
        // 8 to 15 and blue 255 in bits 0 to 7.
        final int red = 0;
        final int green = 255;
        final int blue = 255;
        // 合成
        final int color = (alpha << 24) | (red << 16) | (green << 8) | blue;

        // The time shown is the moment of building, not the when argument. The vibration array
        // alternates wait and vibrate durations in milliseconds, starting with a 100 ms wait.
        final Notification.Builder builder = new Notification.Builder(mContext)
                .setContentIntent(intent)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(body)
                .setWhen(System.currentTimeMillis())
                .setNumber(newEventCount)
                .setLights(color, 500, 500)
                .setVibrate(new long[]{100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200, })
                .setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);
        return builder.build();
    }

    private static boolean isIdExist(final String id) {
        // Needs the map to exist, which init or onReceive ensures; otherwise this throws.
        if (mNotificationIdMap.containsKey(id)) return true;
        return false;
    }

    //通知情報をIDごとのJSON文字列にまとめて保存する
    private static void saveNotificationToPreference() {
        // Stored as a JSON object of id to getNotification's text, for example
        // {"a":"{\"notifications\":[...]}"}, so any id reads back as a name. An empty map stores "",
        // which both readers treat as nothing saved.
        final SharedPreferences mPref = mContext.getSharedPreferences(AppValues.PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = mPref.edit();
        if (mNotificationIdMap != null && !mNotificationIdMap.isEmpty()) {
            HashMap<String, String> notificationJsonMap = new HashMap<String, String>();
            for (Map.Entry<String, NotificationInfo> entry : mNotificationIdMap.entrySet()) {
                final String key = entry.getKey();
                // Each key comes from the map, so getNotification finds it and returns non-null
                // unless building the JSON fails.
                JSONObject json = getNotification(key);
                notificationJsonMap.put(key, json.toString());
            }
            LogUtil.d("LocalNotificationManager", "saveNotificationToPreference, notificationJsonMap : " + notificationJsonMap.toString());
            // The map of id to JSON text becomes one JSON object, so each entry's value is a
            // string that readers must parse a second time.
            editor.putString(PREF_LOCALNOTIFY, new JSONObject(notificationJsonMap).toString());
        } else {
            LogUtil.d("LocalNotificationManager", "saveNotificationToPreference, notificationJsonMap : nothing");
            editor.putString(PREF_LOCALNOTIFY, "");
        }
        // commit writes synchronously, so the preference is up to date when this returns.
        editor.commit();
    }

	/**
	 * ブロードキャスト受信時の処理
	 * 1.端末起動時は保存してある通知を再登録する
	 * 2.ローカル通知を受信したらシステム通知を実行する
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		LogUtil.d(this,"LocalNotificationManager onReceive intent.getAction() = " + intent.getAction());
        // The static fields are filled lazily, so a broadcast handled in a process where init
        // never ran still has a context, services and a map.
        mContext = context;
        if (mNotificationManager == null) mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mAlarmManager == null) mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (mNotificationIdMap == null) mNotificationIdMap = new HashMap<String, NotificationInfo>();

		try {
            // 端末リブートインテントを判別
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Boot path: each saved id is rebuilt into a NotificationInfo and re-armed.
                SharedPreferences mPref = mContext.getSharedPreferences(AppValues.PREFERENCES_KEY, Context.MODE_PRIVATE);
                String preferenceData = mPref.getString(PREF_LOCALNOTIFY, "");
                if (!preferenceData.equals("")) {
                    JSONObject jsonObject = new JSONObject(preferenceData);
                    Iterator<?> keyValueList = jsonObject.keys();
                    while (keyValueList.hasNext()) {
                        final String id = keyValueList.next().toString();
                        final String json = jsonObject.get(id).toString();

                        final JSONObject jsonData = new JSONObject(json);
                        final JSONArray jsonArray = JsonControler.getJSONArray(jsonData, "notifications");
                        // Title and body come from the first entry only. An empty array gives
                        // none, and the id is kept with no times.
                        JSONObject firstJsonObj = jsonArray.optJSONObject(0);
                        NotificationInfo info = new NotificationInfo();
                        info.id = id;
                        info.title = JsonControler.getString(firstJsonObj, "title");
                        info.body = JsonControler.getString(firstJsonObj, "body");
                        info.when = new ArrayList<Long>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject)jsonArray.get(i);
                            // All times are restored, including past ones, which
                            // setLocalNotificationAlarm then skips when arming.
                            info.when.add(JsonControler.getLong(jsonObj, "time"));
                        }
                        // Each call puts the id in the map and saves the whole map, so by the last
                        // id the preference again holds every entry.
                        LocalNotificationManager.setLocalNotificationAlarm(info);
                    }
                }
            // ローカル通知アラームが実行されたので通知イベントを発生させる
            // 実行した時には必ずアラームの実行イベント無効にするPendingIntentを生成するようにする
			} else if (intent.getAction().equals(NOTIFY_ACTION)) {
				final Bundle b = intent.getExtras();
				// 通知IDには秒単位の時刻を使う
				final Long whenNotify = Long.valueOf(b.getString(NOTIFY_WHEN));
				final int  whenSecInt = Integer.valueOf(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(whenNotify)));
				final String title  = b.getString(NOTIFY_TITLE);
				final String msg    = b.getString(NOTIFY_MSG);
				final int newEvent  = b.getInt(NOTIFY_EVENTCNT);
				final boolean showLight = b.getBoolean(NOTIFY_SHOWLIGHT);
				final boolean vibrate   = b.getBoolean(NOTIFY_VIBRATE);

				// 通知エリアにアイコンを表示
				final PendingIntent contentIntent = PendingIntent.getActivity(mContext,
						0, new Intent(mContext, MainActivity.class), INTENT_DEFAULT_FLAGS);
                final Notification notification = createLocalNotification(whenNotify, title, msg, newEvent,
                        showLight, vibrate, contentIntent);
				// Posted under the seconds ID so that removeNotificationAlarm can cancel it later;
				// tapping it opens MainActivity through a request-code-0 PendingIntent.
				mNotificationManager.notify(whenSecInt, notification);

				// 受信した通知予約を取り消す
				final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, whenSecInt, intent, INTENT_DEFAULT_FLAGS);
				mAlarmManager.cancel(pendingIntent);
			}
		} catch (Exception e) {
			// Any failure, including a missing or malformed time extra, is logged, and the
			// broadcast is otherwise ignored.
			LogUtil.e(this,"LocalNotificationRecieve Exception = " + e.toString());
		}

	}

}
