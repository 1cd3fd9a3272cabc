package jp.co.jalmevik.android.plugin.media;

import android.net.Uri;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.common.LogUtil;

/**
 * メディア再生関係
 */
public class MediaManager {
        /**
         * Name of the Unity GameObject that receives every message; it is fixed in the
         * constructor.
         */
        private String mUnityObject;
        /**
         * Set only by playTrasitionSe, and true whenever that method gets past the URI parse.
         */
        private boolean isSeRequested;

        public MediaManager(String obj) {
                mUnityObject = obj;
        }

        /**
         * トランジションSEチェック
         * @param url
         */
        public void playTrasitionSe(final String url) {
           // トランジションSE再生リクエスト確認
           String seParam = null;
           try {
               // Android's getQueryParameter throws UnsupportedOperationException for a
               // non-hierarchical URI such as "mailto:a", so nothing is sent in that case.
               seParam = Uri.parse(url).getQueryParameter("se");
           } catch (UnsupportedOperationException e) {
               LogUtil.i(this, "uri parse error : " + url);
               return;
           }
           
           // 確認結果フラグセット
           if (seParam != null) {
               // トランジションSE鳴らすパラメータがセットされている
               isSeRequested = true;
               // 当該URLでトランジションSE鳴らす
               playSound(url);
           } else {
               // トランジションSE鳴らすパラメータがセットされていない
               isSeRequested = false;
           }

           // トランジション音を鳴らすリクエストが無かった場合にトランジション音を鳴らす
           if(isSeRequested == true) {
               // playSound has already forwarded the "se" URL with its whole query, so the default
               // sound must not play as well.
               return;
           }
           
           UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://playSound?se=1");
           // SE再生する画面が無かったとしてもリクエスト済みとする
           isSeRequested = true; 

        }

        /**
         * SE再生通知
         * @param url
         */
        public void playSound(final String url) {
                String param = getQueryParameters(url);
                if (!TextUtils.isEmpty(param)) {
                        UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://playSound?" + param);
                }
        }
        
        /**
         * ボイス再生通知
         * @param url
         */
        public void playVoice(final String url) {
                String param = getQueryParameters(url);
                if (!TextUtils.isEmpty(param)) {
                        UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://playVoice?" + param);
                }
        }
        
        /**
         * ムービー再生通知
         * @param url
         */
        public void playMovie(final String url) {
                String param = getQueryParameters(url);
                if (!TextUtils.isEmpty(param)) {
                        UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://playMovie?" + param);
                }
        }
        
        /**
         * BGM再生再開通知
         */
        public void startBGMPlayer() {
                UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://startBGMPlayer");
        }

        /**
         * BGM一時停止通知
         */
        public void pauseBGMPlayer() {
                UnityPlayer.UnitySendMessage(mUnityObject, "ReceivedMessage", "uniwebview://pauseBGMPlayer");
        }
        
        /**
         * URLからクエリパラメータ取得
         * @param url
         * @return
         */
        private String getQueryParameters(final String url) {
                if (!TextUtils.isEmpty(url)) {
                        // Limit 2 keeps any later '?' inside the query: "a?b?c" gives "b?c", and
                        // "a?" gives "", which callers treat as no command.
                        String[] path= url.split("\\?", 2);
                        if (path.length == 2) {
                                return path[1];
                        }
                        LogUtil.d(this, "getQueryParameters parameter error : " + url);
                }
                return "";
        }
}
