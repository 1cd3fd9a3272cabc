/*
 * Runs one GET inside AsyncRequestTask's doTask hook. doTask adds a keep-alive header and
 * 20-second timeouts, sets the client's user agent from MainActivity.mUserAgent, and installs a
 * redirect handler that records each Location header and reports it to the listener. On a 200
 * response, its headers go to HttpHeaderUtil.parse with the final URL and its body is returned as
 * a string. Any other status cancels the task and returns null.
 */
package jp.co.jalmevik.android.plugin.net;

import android.text.TextUtils;

import java.net.URI;

import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.HttpHeaderUtil;
import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * GETリクエスト
 * @param <RestClass>
 */
public class AsyncGetRequestTask<RestClass> extends AsyncRequestTask<String, Void, RestClass> {

	/**
	 * Last Location value seen during this task; when set, it replaces the request URL in the
	 * header parse.
	 */
	private String redirectUrl;

	public AsyncGetRequestTask(HttpResponseListener<RestClass> listener, Class<RestClass> clazz, CookieStore store, String userAgent) {
		super(listener, clazz, store, userAgent);
	}
	
	@Override
	protected String doTask(DefaultHttpClient client, final String... params) throws Exception {
		// Only params[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
		String url = params[0];
		
		LogUtil.d(HttpService.class, "http Get start url: " + url);
		
	    HttpGet get = new HttpGet(url);
        get.setHeader("Connection", "Keep-Alive");
        
	    // TimeOut20秒の設定
	    HttpParams httpParam = new BasicHttpParams();
	    // Both values are milliseconds: 20000 allows 20 seconds to connect and 20 seconds between
	    // reads.
	    HttpConnectionParams.setConnectionTimeout(httpParam, 20000);
	    HttpConnectionParams.setSoTimeout(httpParam, 20000);
	    get.setParams(httpParam);
	    
	    // A failure here is only logged, and the request still goes out with the client's current
	    // user agent.
	    try{
	    	// ユーザーエージェントを設定を変更
	    	client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, MainActivity.mUserAgent);
	    } catch(Exception e){
	    	LogUtil.e(this, "UserAgent Error: " + e.getMessage());
	    }
	    // リダイレクト監視
	    client.setRedirectHandler(new DefaultRedirectHandler() {
	    	// Each redirect hop overwrites redirectUrl, so after A to B to C it holds the last
	    	// Location. When several Location headers arrive, the first is used.
	    	@Override
	    	public URI getLocationURI(HttpResponse response,
	    							  HttpContext context) throws ProtocolException
	    	{
				// 任意のヘッダーを取得（新しい遷移先）
				Header[] locationArray = response.getHeaders("Location");
				if (locationArray.length > 0) {
					redirectUrl = locationArray[0].getValue();
					// 通知
					mListener.onRedirect(redirectUrl);
				}

				// Delegating to the default handler keeps the redirect followed; the override only
				// observes it.
				return super.getLocationURI(response, context);
			}
		});

		HttpResponse response = client.execute(get);

	    int statusCode = response.getStatusLine().getStatusCode();

		LogUtil.d(HttpService.class, "http Get end url: " + url + " status: " + statusCode);
	    
	    // Only exactly 200 counts as success; a 204 or 304 also cancels the task and yields null.
	    if (statusCode != HttpStatus.SC_OK) {
	    	LogUtil.e(this, "GETリクエスト失敗！ url: " + url + " status: " + statusCode);
			this.cancel(true);
	    	return null;
	    }
	    // リダイレクトがある場合、そのURLで判定する。
	    if (TextUtils.isEmpty(redirectUrl)) {
		    HttpHeaderUtil.parse(response, url);
	    } else {
	    	// The raw Location value is used as given, so a relative one reaches the parser
	    	// unresolved.
	    	HttpHeaderUtil.parse(response, redirectUrl);
	    }

		// UTF-8 is the fallback charset, used when the response's Content-Type names none.
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

}
