/*
 * Callbacks for one request: its result, a failure, or each redirect's Location URL.
 */
package jp.co.jalmevik.android.plugin.net;

public interface HttpResponseListener<T> {
	void onSuccess(T result);
	void onError();
	void onRedirect(String redirectUrl);
}
