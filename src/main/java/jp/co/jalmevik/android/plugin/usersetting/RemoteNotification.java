/*
 * Posts one status-bar notification that opens the given activity when tapped. Every call uses the
 * same notification ID, so a new notification replaces the one still shown.
 */
package jp.co.jalmevik.android.plugin.usersetting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 通知関連処理
 *
 */
public class RemoteNotification {
    /**
     * Fixed ID shared by all remote notifications.
     */
    private static final int NOTIFY_1 = 0x1001;
    /**
     * リモート通知を送信（タイトル付き）
     * @param context
     *            the context
     * @param clazz
     *            通知タップ時に起動するクラス
     * @param title
     *            the title
     * @param message
     *            the message
     * @param ticker
     *            the ticker
     * @param eventCount
     *            イベントカウント
     * @param vibrate
     *            未使用
     * @param sound
     *            未使用
     */
    public static void sendNotification(final Context context,
            final Class<?> clazz,
            final String title,
            final String message,
            final String ticker,
            final int eventCount,
            final boolean vibrate,
            final boolean sound) {
        final Notification.Builder builder = new Notification.Builder(context);
        final Intent intent = new Intent(context,clazz);
        int flags = 0;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there; older versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 and an intent that carries only the target class, so calls for the same
        // class match one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setNumber(eventCount);
        // カラインディケータの色
        // フルカラー (アルファ, 赤, 緑, 青)
        int alpha = 255;    // 不透明
        // Packs to 0xFF00FFFF, the same cyan that LocalNotificationManager uses, and the light
        // then blinks 500 ms on and 500 ms off.
        int red = 0;
        int green = 255;
        int blue = 255;
        // 合成
        int color = (alpha << 24) | (red << 16) | (green << 8) | blue;

        builder.setLights(color, 500, 500);
        // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms wait.
        builder.setVibrate(new long[]{100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200, });
        int defaults = Notification.DEFAULT_LIGHTS;
        defaults |= Notification.DEFAULT_SOUND;
        defaults |= Notification.DEFAULT_VIBRATE;
        builder.setDefaults(defaults);

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        Notification n = builder.build();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an ID that is already shown updates that notification instead of adding
        // another.
        notificationManager.notify(NOTIFY_1, n);
    }
}
