package jp.co.jalmevik.android.smartpass;

import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.jalmevik.android.plugin.net.HTTPRequest;

/**
 * Implementation of "AsyncTask" for HTTP-POST communication.
 *
 */
public class SPHttpPostAsync extends AsyncTask<Object, Void, String> {

	/**
	 * Listener of asynchronous HTTP-POST communication, and the results return.
	 */
	private SPBillingAsyncListener<SPBillingAsyncResult> mListener;
	
	/**
	 * Object of HTTP request.
	 */
	private HTTPRequest mHttpRequest;
	
	/**
	 * Constructor.
	 * 
	 * @param listener Declaration of the listener has been passed in the argument.
	 */
	public SPHttpPostAsync(SPBillingAsyncListener<SPBillingAsyncResult> listener) {
		mListener = listener;
		mHttpRequest = new HTTPRequest();
	}

	@Override
	protected String doInBackground(Object... args) {
		if (args == null) {
			return null;
		}
		String cgi = args.length > 0 ? (String) args[0] : "";
		String post = args.length > 1 ? (String) args[1] : "";
		return mHttpRequest.post(cgi, post);
	}

	@Override
	protected void onPostExecute(String response) {
		SPBillingAsyncResult result = new SPBillingAsyncResult();
		
		result.setResponse(response);
		
		// A null or empty response goes to onFail; any other text, whatever its content, goes to
		// onSuccess.
		if (TextUtils.isEmpty(response)) {
			mListener.onFail(result);
		} else {
			mListener.onSuccess(result);
		}
		
	}
	
	/**
	 * Interface that defines the listener of asynchronous HTTP-POST communication.<br>
	 * The processing of asynchronous implementation depending on the result of the HTTP-POST communication, this listener will be called.
	 *
	 * @param <T> Unbounded format parameter.
	 */
	public interface SPBillingAsyncListener<T> {
		/**
		 * transfer completion handler.
		 * 
		 * @param result Result holding the response.
		 */
		void onSuccess(T result);
		
		/**
		 * Transfer failure handler.
		 * 
		 * @param result Result holding the empty response.
		 */
		void onFail(T result);
	}

}
