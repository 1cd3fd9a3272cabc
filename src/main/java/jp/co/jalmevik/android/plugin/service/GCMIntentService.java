/*
 * Reports this device's push registration ID to the app server, withdraws it on unregistration,
 * and turns incoming push messages into a status-bar notification. The push library's base class
 * calls onRegistered, onUnregistered, onError and onMessage. The two registration callbacks send
 * the same kind of authorized form POST, share one static cookie store, and only log the outcome.
 * onMessage checks the "notification" preference that the settings dialog writes, then hands the
 * message's extras to RemoteNotification.
 */
package jp.co.jalmevik.android.plugin.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URI;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.OAuth;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.common.UserID;
import jp.co.jalmevik.android.plugin.usersetting.RemoteNotification;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * GCM の登録・解除をサーバーへ通知し、受信したメッセージを通知として表示するサービス
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Cookie store handed to each new HTTP client in the two registration callbacks, so both
     * requests send whatever cookies it holds at that moment.
     */
    static CookieStore store;

    /** コンストラクタ
     *
     */
    public GCMIntentService() {
        // The base class is given the sender ID whose registration events and messages this
        // service handles.
        super("YOUR_GCM_SENDER_ID");
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    public void onRegistered(final Context context, final String registrationId) {
        // The server ties the registration to the user through this ID, which is sent as
        // social_id.
        final String uuid = UserID.getUUID(context);
        final ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) return;

        // A null active network means there is no connection, so the request is skipped and only
        // logged; this method does not retry.
        if (cManager.getActiveNetworkInfo() != null) {
            try {
                final URI uri = new URI(AppValues.TOP_SSL_URL + "/login/registnotify");
                final String params = "social_id=" + uuid + "&registration=" + registrationId;
                final HttpPost request = new HttpPost(uri);
                final DefaultHttpClient httpClient = new DefaultHttpClient();
                final StringEntity strEntity = new StringEntity(params);
                strEntity.setChunked(false);
                strEntity.setContentType("application/x-www-form-urlencoded");
                request.setEntity(strEntity);
                httpClient.setCookieStore(GCMIntentService.store);
                // The Authorization header is computed from the request URI's path, so it has to
                // be set after the request exists; here it signs /login/registnotify.
                request.setHeader("Authorization", OAuth.oAuthorizationHeader(request.getURI().getPath()));
                final HttpResponse response = httpClient.execute(request);
                final int returnCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 is only logged with its code, and no exception reaches
                // the base class.
                if (returnCode == HttpStatus.SC_OK) {
                    LogUtil.d(this,"Get Wild DECADE RUN");
                }else{
                    LogUtil.e(this,"Get Wild " + returnCode);
                }
            }catch (Exception e) {
                LogUtil.e(this,"金曜日の " + e.getMessage());
            }
        }else{
            LogUtil.e(this, "TM Network Error");
        }
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
     */
    @Override
    public void onUnregistered(final Context context, final String registrationId) {
        final String uuid = UserID.getUUID(context);
        final ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) return;

        // Same request flow as onRegistered, but it posts to the unregister path and puts only
        // social_id in the body; the registration ID argument is not sent.
        if (cManager.getActiveNetworkInfo() != null) {
            try {
                final URI uri = new URI(AppValues.TOP_SSL_URL + "/login/unregistnotify");
                final String params = "social_id=" + uuid;
                final HttpPost request = new HttpPost(uri);
                final DefaultHttpClient httpClient = new DefaultHttpClient();
                final StringEntity strEntity = new StringEntity(params);
                strEntity.setChunked(false);
                strEntity.setContentType("application/x-www-form-urlencoded");
                request.setEntity(strEntity);
                httpClient.setCookieStore(GCMIntentService.store);
                request.setHeader("Authorization", OAuth.oAuthorizationHeader(request.getURI().getPath()));
                final HttpResponse response = httpClient.execute(request);
                final int returnCode = response.getStatusLine().getStatusCode();
                if (returnCode == HttpStatus.SC_OK) {
                    LogUtil.d(this,"Get Wild DECADE RUN");
                }else{
                    LogUtil.e(this,"Get Wild " + returnCode);
                }
            }catch (Exception e) {
                LogUtil.e(this,"金曜日の " + e.getMessage());
            }
        }else{
            LogUtil.e(this, "TM Network Error");
        }
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(final Context context, final String errorId) {
        // Errors are only logged; nothing is reported to the server.
        LogUtil.e(this, "GCM ErrorCode : " + errorId);
    }

    /* (非 Javadoc)
     * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
     */
    @Override
    public void onMessage(final Context context, final Intent intent) {
        if (intent == null) return;

        // While the main screen is in the foreground, no notification is shown and the message is
        // dropped.
        if (MainActivity.mIsforeground) return;

        final SharedPreferences sharedPreferences = context.getSharedPreferences(AppValues.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // The default is true, so notifications are shown until the settings dialog saves the
        // notification switch as off.
        final boolean notification = sharedPreferences.getBoolean("notification", true);
        if (!notification) return;

        final Bundle b = intent.getExtras();
        if (b != null) {
            // The casts assume the three extras are strings; a missing key gives null, which is
            // passed on unchanged.
            final String title   = (String) b.get("title");
            final String ticker  = (String) b.get("ticker");
            final String message = (String) b.get("message");
            LogUtil.d(this,"Notification Start");
            LogUtil.d(this,"ticker : " + ticker);
            LogUtil.d(this,"title : " + title);
            LogUtil.d(this,"message : " + message);
            // The event count is always 1, and RemoteNotification posts under one fixed ID, so
            // each new message replaces the one before it.
            RemoteNotification.sendNotification(context, MainActivity.class, title, message, ticker, 1, false, false);
        }else {
            LogUtil.e(this, "extra not found. so Hanako becomes very angry!!");
        }
    }
}
