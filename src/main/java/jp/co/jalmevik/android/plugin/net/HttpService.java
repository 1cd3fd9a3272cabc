/*
 * Bound service that launches the asynchronous request tasks. It keeps a cookie store and a user
 * agent that each task receives when it is created, so a change affects only later requests. get
 * and post build the plain GET and POST tasks. getHtml extends the GET task to point quoted
 * absolute paths in the page at local files when they exist. postAuth extends the POST task to
 * sign the request with OAuth and, after success, adopt the client's cookie store, share it
 * through HTTPRequest.store and copy the domain cookie into the WebView.
 */
package jp.co.jalmevik.android.plugin.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.OAuth;
import jp.co.jalmevik.android.plugin.common.FileUtil;
import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpService extends Service {

    /**
     * Replaced by setCookieStore and by each successful postAuth.
     */
    private CookieStore mStore;
    private String mUserAgent;

	@Override
	public IBinder onBind(Intent intent) {
        // Creates a new Binder for each bind, but every one returns this same service instance.
        return new Binder();
	}

    public class Binder extends android.os.Binder {

        public HttpService getService() {
                return HttpService.this;
        }

    }

    /**
     * ユーザーエージェントを設定
     */
    public void setUserAgent(final String userAgent){
    	mUserAgent = userAgent;
    }
    
    /**
     * クッキーストアを設定
     */
    public void setCookieStore(final CookieStore cookieStore){
    	mStore = cookieStore;
    }

	/**
	 * httpGetリクエスト
	 * @param url
	 * @param listener
	 */
	public void get(final String url, final HttpResponseListener<String> listener) {
		get(url, null, listener);
	}
    
	/**
	 * httpGetリクエスト
	 * @param url
	 * @param listener
	 */
	public <RestClass> void get(final String url, final Class<RestClass> restClass, final HttpResponseListener<RestClass> listener) {
		// Each call creates a new task, and mStore and mUserAgent are read at this moment.
		new AsyncGetRequestTask<RestClass>(listener, restClass, mStore, mUserAgent).execute(url);
	}

	/**
     * httpGetリクエスト
     * html取得し、ローカルに存在するファイルのパスをfile://形式に書き換えて渡す
     * @param url
     * @param listener
     */
    public void getHtml(final String url, final HttpResponseListener<String> listener) {
        new AsyncGetRequestTask<String>(listener, null, mStore, mUserAgent){
            @Override
            protected String doTask(DefaultHttpClient client, String... params) throws Exception {
            	//super.doTask(client, params)で返ってくるdocumentからパスを拾って
            	String doc = super.doTask(client, params);
            	//ファイルが見つかった場合はfile://〜〜の形で書き換える
            	Pattern p = Pattern.compile("\"(/[^\"]*\\.[^\"]*)\"");
            	// The pattern matches a double-quoted string that starts with '/' and contains a
            	// dot, such as "/img/a.png"; group 1 is the path without the quotes. super returns
            	// null on a non-200 status, and matcher(null) then throws.
            	Matcher m = p.matcher(doc);
            	StringBuffer sb = new StringBuffer();
            	while(m.find()) {
                    File file = FileUtil.getFile(m.group(1));
               	    LogUtil.d(HttpService.this, "match url: " + m.group(1) + " file: " + file.getAbsolutePath() + " exists: "+ file.exists() + " start: " + m.start() + " end: " + m.end());
            	    // A missing file is not replaced here; the next appendReplacement or
            	    // appendTail copies its match unchanged.
            	    if (file.exists()) {
            	        String path = "\"file://" + file.getAbsolutePath() + "\"";
            	        // quoteReplacement stops a '$' or '\' in the path from being read as a
            	        // group reference.
            	        m.appendReplacement(sb, Matcher.quoteReplacement(path));
            	        LogUtil.d(HttpService.this, "match replace " + path);
            	    }
            	}
            	// Copies everything after the last replacement, including any unreplaced matches.
            	m.appendTail(sb);
            	return sb.toString();
            }
        }.execute(url);
	}

	/**
	 * httpPostリクエスト
	 * @param url
	 * @param params
	 * @param listener
	 */
	public void post(final String url, final String params, final HttpResponseListener<String> listener) {
		post(url, params, null, listener);
	}

	/**
	 * httpPostリクエスト
	 * @param url
	 * @param params
	 * @param listener
	 */
	public <RestClass> void post(final String url, final String params, final Class<RestClass> restClass, final HttpResponseListener<RestClass> listener) {
		// params is the already-encoded form body, sent as the POST entity.
		new AsyncPostRequestTask<RestClass>(listener, restClass, mStore, mUserAgent).execute(url, params);
	}
	
	/**
	 * httpPostRequest(onBeforeExecuteで認証情報設定用)
	 * @param url
	 * @param params
	 * @param listener
	 */
	public void postAuth(final String url, final String params, final HttpResponseListener<String> listener) {
		postAuth(url, params, null, listener);
	}

    /**
     * httpPostRequest(onBeforeExecuteで認証情報設定用)
     * @param url
     * @param params
     * @param restClass
     * @param listener
     */
    public <RestClass> void postAuth(final String url, final String params, final Class<RestClass> restClass, final HttpResponseListener<RestClass> listener) {

        new AsyncPostRequestTask<RestClass>(listener, restClass, mStore, mUserAgent) {
            @Override
            protected void onBeforeExecete(HttpPost httpPost, String url)
                    throws Exception {

                // 次は認証付き通信
                String auth = OAuth.oAuthorizationHeader(url);
                // The header is derived from the URL only, not from the body.
                httpPost.setHeader("Authorization", auth);
            }

            @Override
            protected void onAfterExecute(DefaultHttpClient client) {

                // インスタンス取得
                CookieManager cm = CookieManager.getInstance();

                // セッションIDストア
                HttpService.this.mStore = client.getCookieStore();
                // Shares this session with the synchronous HTTPRequest helper.
                HTTPRequest.store = HttpService.this.mStore;

                List<Cookie> cookies = HttpService.this.mStore.getCookies();
                for (Cookie cookie : cookies) {
                    // Only the first cookie whose domain exactly equals AppValues.DOMAIN is
                    // copied, as "name=value".
                    if (AppValues.DOMAIN.equals(cookie.getDomain())) {
                        cm.setCookie(AppValues.DOMAIN, cookie.getName() + "=" + cookie.getValue());
                        CookieSyncManager.getInstance().sync();
                        break;
                    }
                }

            }
        }.execute(url, params);
    }

}
