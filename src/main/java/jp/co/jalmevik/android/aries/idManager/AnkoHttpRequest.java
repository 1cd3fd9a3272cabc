/*
 * Sends one HTTP GET per request call on an AsyncTask background thread and reports the result to
 * the listener given at construction. The user agent is built once in the constructor. A static
 * cookie store, shared by all instances, keeps the cookies from the last 200 response. A later
 * call that passes false for the save flag reuses that store and clears it. Listener callbacks run
 * on the background thread, not on the UI thread.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * サーバにHTTPリクエストを送信するクラス
 *<pre><code>
 * 【使い方】
 * AnkoHttpRequest ankoHttpRequest = new AnkoHttpRequest(this, this.getApplicationContext());
 * ankoHttpRequest.request(url, true);
 *</code></pre>
 */
public class AnkoHttpRequest {
	
	/** リクエスト毎にcookieをセットさせるための静的変数 */
	private static CookieStore mCookieStore = null;

	/** HTTPリクエストイベントリスナーハンドラ */
	HttpRequestHandleListener mListener;
	
	/** User Agentの文字列 */
    private String mUserAgent;
    
    /**
     * コンストラクタ
     * @param listener イベントリスナー
     */
    public AnkoHttpRequest(HttpRequestHandleListener listener, Context context) {
        mListener         = listener;
        mUserAgent        = AppValues.createDefaultUserAgentString(context);
    }
	
    /**
     * HTTPのGETリクエストを送信する
     * @param url htpクライアントが送信する url
     * @param saveCookieStroe CookieStoreの保存指定(保存済みの状態でfalseを指定すると前回のセッション値を使う)
     * @throws Exception 例外
     */
	public void request(final String url, final boolean saveCookieStroe) throws Exception {
    	
        AsyncTask<Void, Void, Void> request = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }
            
            @Override
            protected Void doInBackground(Void... _not_use) {
        		LogUtil.d(this, "get : url = " + url);
        	    try {
        	    	HttpGet httpget = new HttpGet(url);
    	  
        	        // HttpClient インスタンスを作成
        	        DefaultHttpClient client = new DefaultHttpClient();
        	        // "http.useragent" is the HttpClient parameter behind the User-Agent header,
        	        // so every request from this client sends mUserAgent.
        	        client.getParams().setParameter("http.useragent", mUserAgent);
        	        
        	        // 再利用の場合、退避しておいておいた CookieStore を再セットする
    	    		if(!saveCookieStroe && (mCookieStore != null) ) {
    	    			// 前回の書き込み値がある時だけ
    	    			// 前回書き込み値をセット
    	    			client.setCookieStore(mCookieStore);
    	    			
    	    			// ここで退避データを破棄
    	    			mCookieStore = null;
    	    		}
        	        
        	        // HttpGet リクエストに対する HttpResponse を取得
        	        HttpResponse response = client.execute(httpget);
        	        // Only exactly 200 counts as success; a 204 or 302, for example, goes to
        	        // failedResponse with the message "http status is 204".
        	        final int status = response.getStatusLine().getStatusCode();
            		LogUtil.d(this, "get : status = " + status);
        	        if(status == HttpStatus.SC_OK) {
        	        	// 取得できたCookieの内容を一時保存
        	        	mCookieStore = client.getCookieStore();
        	            // Whatever the save flag, a 200 replaces the saved store with this
        	            // client's store, which holds any cookies reused above plus the new ones.
        	            mListener.succeedResponse(response);
        	        } else {
        	            mListener.failedResponse(response, "http status is " + status);
        	        }
        	        
        	    }catch(Exception e) { 
                	LogUtil.d(this, "get doInBackground Exception : " + e.getMessage() );
        	    	// Catches failures from building or executing the request, and also any
        	    	// exception thrown by the listener's own callbacks above.
        	    	mListener.failedResponse(e);  
        	    }
				return null;
            }
            
            @Override
            protected void onPostExecute(Void _not_use) {
            }
        };
        // Returns at once; the outcome arrives later through mListener, and a fresh AsyncTask is
        // created on each call so execute runs only once per task.
        request.execute();
    }
}
