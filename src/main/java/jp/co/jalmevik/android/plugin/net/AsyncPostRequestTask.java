/*
 * Runs one POST inside AsyncRequestTask. params[0] is the URL and params[1] the form-encoded body,
 * which is sent with a fixed length. onBeforeExecete runs just before sending, and onAfterExecute
 * runs only after a 200 response, so subclasses such as HttpService.postAuth can add headers or
 * read cookies. A non-200 status cancels the task and returns null; success returns the body as
 * UTF-8 text.
 */
package jp.co.jalmevik.android.plugin.net;

import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * POSTリクエスト
 *
 * @param <RestClass>
 */
public class AsyncPostRequestTask<RestClass> extends AsyncRequestTask<String, Void, RestClass> {

	public AsyncPostRequestTask(HttpResponseListener<RestClass> listener, Class<RestClass> clazz, CookieStore store, String userAgent) {
		super(listener, clazz, store, userAgent);
	}

	@Override
	protected String doTask(DefaultHttpClient client, final String... params) throws Exception {
		String url = params[0];
		HttpPost post = new HttpPost(url);

		// Both the URL and the body must be passed; a single argument throws
		// ArrayIndexOutOfBoundsException.
		String entity = params[1];
		
		LogUtil.d(AsyncPostRequestTask.class, "http Post start url: " + url + " entity: " + entity);
		
		// The body must already be URL-encoded; StringEntity(String) encodes its characters as
		// ISO-8859-1.
		StringEntity httpent = new StringEntity(entity);		
		httpent.setChunked(false);
		httpent.setContentType("application/x-www-form-urlencoded");		
		post.setEntity(httpent);


		// An exception from this hook propagates out of doTask, and the request is never sent.
		onBeforeExecete(post, url);

	    try{
			// ユーザーエージェントを設定を変更
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, MainActivity.mUserAgent);
	    } catch(Exception e){
	    	LogUtil.e(this, "UserAgent Error: " + e.getMessage());
	    }

		HttpResponse response = client.execute(post);

	    int statusCode = response.getStatusLine().getStatusCode();
		
		LogUtil.d(AsyncPostRequestTask.class, "http Post end url: " + url + " entity: " + entity + " status: " + statusCode);
		
	    if (statusCode != HttpStatus.SC_OK) {
	    	LogUtil.e(this, "POSTリクエスト失敗！ url: " + url + " entity: " + entity + "status: " + statusCode);
			this.cancel(true);
	    	return null;
	    }
	    
	    // Reached only on a 200 response, so this hook never sees cookies from a failed response.
	    onAfterExecute(client);

		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

}
