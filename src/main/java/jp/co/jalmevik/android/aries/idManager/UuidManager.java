/*
 * Obtains a uuid and ttid from the Anko-web server in two chained HTTP steps and caches them
 * encrypted in SharedPreferences. requestServer stores the listener and starts step ① on the UI
 * thread. Step ①'s reply supplies a nonce, kept in the static mNonce, and a public key written
 * through PublicKeyManager; only then does step ② run. Step ② sends a signed, key-encrypted
 * payload plus a padded random UUID, decrypts the reply with the same key, caches both values and
 * reports them to the listener. getCachedUuid and getCachedTtid read that cache back, and most
 * failures reach the listener as a message with a numeric code prefix.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.UUID;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UuidManager {
    private String mPreferenceName;
    private Context mContext;
    /**
     * Set by requestServer and called from every success and failure path of both steps, so it
     * must be set before either step runs.
     */
    private AnkoRequestHandleListener mListener;
    /**
     * Static, so a single nonce is shared by all instances; step ① sets it and getValue2 reads it
     * during step ②, so overlapping requests overwrite each other's nonce.
     */
    public static String mNonce;

    private PublicKeyManager mPublicKeyManager;

    /**
     * context must be an Activity for requestServer and requestCreateUuid, which cast it to post
     * work onto the UI thread; the same context also opens the preferences and the key file.
     */
    public UuidManager(Context context, String preferenceName){
        mContext = context;
        mPreferenceName = preferenceName;
        mPublicKeyManager = new PublicKeyManager(mContext);
    }
    public String getCachedUuid(){
        SharedPreferences pref = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        String eUuid = pref.getString("uuid", "");
        // An empty stored value means nothing is cached and gives null; otherwise the text is
        // decrypted with the key from Encryption.getKey, the same key step ② uses when storing it.
        if (!"".equals(eUuid)){
            return Encryption.decryptString(eUuid, "", Encryption.getKey(mContext), false);
        }else{
            return null;
        }
    }
    public String getCachedTtid(){
        SharedPreferences pref = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        String eTtid = pref.getString("ttid", "");
        // Same as getCachedUuid, but for the "ttid" entry.
        if (!"".equals(eTtid)){
            return Encryption.decryptString(eTtid, "", Encryption.getKey(mContext), false);
        }else{
            return null;
        }
    }

    /**
     * Anko-webにUUIDを問い合わせる
     * @param listener 結果の通知先
     */
    public void requestServer(AnkoRequestHandleListener listener){

        // Overwriting the field means a second call sends the results of any still-running request
        // to the new listener.
        this.mListener = listener;

        // UIスレッドでリクエスト発行
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // UUIDの初期化を行う
                requestInitializeUuid();
            }

        });
    }

    /**
     * ① uuid 取得・公開鍵取得
     */
    private void requestInitializeUuid(){

        try {

            new AnkoHttpRequest(new HttpRequestHandleListener() {

                @Override
                public void succeedResponse(HttpResponse response) {

                    // レスポンス結果を取得、nonceをセット
                    try {
                        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                        // The nonce and public key are stored before requestCreateUuid runs
                        // because getValue2 signs this nonce and encrypts with this key.
                        mNonce = json.getString("nonce");
                        mPublicKeyManager.createPublicKeyFile(json.getString("public_key"));
                        LogUtil.d(this, "mNonce ... " + mNonce);
                        // UUIDの生成をリクエストする
                        requestCreateUuid();
                    } catch (Exception e) {
                        LogUtil.e(this, e.getStackTrace().toString());
                        // Step ① codes: 100 for an unreadable reply body or an exception from the
                        // request, 101 for a failed HTTP response.
                        mListener.failedResponse("100," + e.getMessage());
                    }
                }

                @Override
                public void failedResponse(Exception exception) {
                    LogUtil.e(this, exception.getStackTrace().toString());
                    mListener.failedResponse("100," + exception.getMessage());
                }

                @Override
                public void failedResponse(HttpResponse response, String message) {
                    mListener.failedResponse("101," + message);
                }



            }, mContext).request(AppValues.ANKO_INIT_URL, true);

        }catch(Exception e){
            LogUtil.e(this, e.getStackTrace().toString());
            // Unlike every other failure path, this message carries no code prefix.
            mListener.failedResponse( e.getMessage());
        }
    }

    /**
     * ② uuid生成
     */
    private void requestCreateUuid(){

        // The app's versionName from the package info is sent as the "ver" parameter.
        try {

            // パッケージ情報取得
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            // UrlEncoderでan文字列エンコード
            String eValue2 = URLEncoder.encode(getValue2(), "UTF-8");
            // Both values are URL-encoded so characters such as '+', '/', '&' or '=' cannot split
            // or alter the query string.
            String eValue3 = URLEncoder.encode(getValue3(), "UTF-8");

            // 200文字まで０詰め
            for (int i = eValue3.length(); i < 200; i++) {
                // Pads with '0' to exactly 200 characters: a random UUID string is 36 characters
                // and URL encoding leaves it unchanged, so 164 zeros are appended. A value already
                // 200 or longer is left as it is.
                eValue3 += "0";
            }

            // Anko-webのURL生成
            final String requestUrl = AppValues.ANKO_CREATE_UUID_URL + "/?app_id=" + AppValues.APP_ID + "&"
                    + "ver=" + packageInfo.versionName + "&" + "value1=" + eValue3 + "&value2=" + eValue2;

            // The padded random UUID goes out as value1 and the encrypted payload as value2.
            LogUtil.d(this, "requestUrl is ... " + requestUrl);

            // UIスレッドでリクエスト発行
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        new AnkoHttpRequest(new HttpRequestHandleListener() {

                            @Override
                            public void succeedResponse(HttpResponse response) {
                                // レスポンス結果を取得
                                try {
                                    // レスポンス結果を復号化　
                                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                                    // A false "succeeded" flag is reported with code 101 and
                                    // nothing is cached.
                                    if (json.getBoolean("succeeded")) {
                                        // The Base64-decoded "value" is passed to
                                        // encryptWithPublicKey in DECRYPT_MODE with the key stored
                                        // in step ①; a null result counts as a failed response.
                                        byte[] decrypted_bytes = CommonIDUtils.encryptWithPublicKey(Cipher.DECRYPT_MODE, Base64.decode(json.getString("value").getBytes(), Base64.DEFAULT),mPublicKeyManager);
                                        if(decrypted_bytes == null){
                                            LogUtil.e(this, "failed response ... " + json.toString());
                                            mListener.failedResponse("101," + "failed response");
                                            return;
                                        }
                                        // Bytes become text with the platform default charset; the
                                        // JSON must hold "u" and "t", or getString throws and the
                                        // code 200 path runs.
                                        String decrypted_json = new String(decrypted_bytes);
                                        JSONObject tmp = new JSONObject(decrypted_json);
                                        String uuid = tmp.getString("u");
                                        String ttid = tmp.getString("t");

                                        // 暗号化してキャッシュ(key:uuid, ttid)
                                        String eUuid = Encryption.encryptString(uuid, "",Encryption.getKey(mContext), false);
                                        String eTtid = Encryption.encryptString(ttid, "",Encryption.getKey(mContext), false);
                                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE).edit();
                                        editor.putString("uuid", eUuid);
                                        editor.putString("ttid", eTtid);
                                        // commit writes synchronously before the listener is told,
                                        // so a listener that calls getCachedUuid already sees the
                                        // new values.
                                        editor.commit();

                                        mListener.succeedResponse(uuid, ttid);

                                    } else {
                                        LogUtil.e(this, "failed response ... " + json.toString());
                                        mListener.failedResponse("101," + "failed response");
                                    }

                                } catch(Exception e) {
                                    LogUtil.e(this, e.getStackTrace().toString());
                                    // Step ② codes: 200 for reply parsing or decryption errors,
                                    // 101 for request or HTTP failures, 100 for errors while
                                    // building or posting the request.
                                    mListener.failedResponse("200," + e.getMessage());
                                }
                            }

                            @Override
                            public void failedResponse(Exception exception) {
                                LogUtil.e(this, exception.getStackTrace().toString());
                                mListener.failedResponse("101," + exception.getMessage());
                            }

                            @Override
                            public void failedResponse(HttpResponse response, String message) {
                                mListener.failedResponse("101," + message);
                            }



                        }, mContext).request(requestUrl, false);

                    }catch(Exception e){
                        LogUtil.e(this, e.getStackTrace().toString());
                        mListener.failedResponse("100," + e.getMessage());
                    }
                }

            });

        } catch (Exception e) {
            LogUtil.e(this, e.getStackTrace().toString());
            mListener.failedResponse("100," + e.getMessage());
        }
    }


    // 暗号化共通クラスを生成
    private String getValue2(){
        // Builds JSON holding the CommonIdentification public key as "p" and its result of regist
        // on the nonce as "s", encrypts it with the stored key and encodes it. Any exception or a
        // null encryption result returns "", and step ② still sends the request with that empty
        // value.
        String ret_str = "";
        try {
            JSONObject json = new JSONObject();
            CommonIdentification ci = new CommonIdentification(mContext);
            LogUtil.d(this, "mNonce is ... " + mNonce);
            String signature = ci.regist(mNonce);
            json.put("p", ci.getBase64PublicKey());
            json.put("s", signature);
            byte[] encrypted_bytes = CommonIDUtils.encryptWithPublicKey(Cipher.ENCRYPT_MODE, json.toString().getBytes(), mPublicKeyManager);
            if(encrypted_bytes != null){
                ret_str = CommonIDUtils.encodeBase64(encrypted_bytes);
            }
        } catch (Exception e){
            LogUtil.d(this, "getValue2 Exception : " + e.getMessage());
        }
        return ret_str;
    }

    private String getValue3(){
        // A fresh random UUID on each call, 36 characters in canonical form.
        String ret_str = UUID.randomUUID().toString();
        LogUtil.d(this, "value3 : " + ret_str);
        return ret_str;
    }


}
