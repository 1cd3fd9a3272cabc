/*
 * Runs one HTTP request on a background thread with a fresh DefaultHttpClient that is given the
 * shared cookie store and user agent when they are not null. A subclass's doTask does the actual
 * request. doInBackground turns the returned text into a Result, and the UI thread then hands that
 * Result to the listener. Any exception inside doInBackground sets mFailed, so onPostExecute calls
 * onError instead of onSuccess. When the task is cancelled, AsyncTask calls onCancelled instead of
 * onPostExecute, which also calls onError.
 */
package jp.co.jalmevik.android.plugin.net;

import android.os.AsyncTask;

import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONObject;

/**
 * HTTPリクエストの非同期タスク基底クラス.
 * doTaskが返したテキストをResultに変換してリスナーへ渡す。restClassがnullならテキストのまま、
 * そうでなければそのクラスの static parse(JSONObject) の結果を渡す。
 * 失敗・キャンセル時はonErrorを一度だけ呼ぶ。
 */
public abstract class AsyncRequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected HttpResponseListener<Result> mListener;

	private Class<Result> mRestClass;
	private CookieStore mStore;
	private String mUserAgent;
	/**
	 * Written in doInBackground and read in onPostExecute. It is the only way the UI thread learns
	 * that an exception occurred, because a null result can also mean success.
	 */
	private boolean mFailed = false;

	public AsyncRequestTask(HttpResponseListener<Result> listener, Class<Result> clazz, CookieStore store, String userAgent) {
		mListener = listener;
		mRestClass = clazz;
		mStore = store;
		mUserAgent = userAgent;
	}

	/**
	 * リクエストを実行してレスポンスのテキストを返す. 失敗時はキャンセルしてnullを返す。
	 */
	protected abstract String doTask(DefaultHttpClient client, Params... params) throws Exception;

	/**
	 * POST送信前のフック
	 */
	protected void onBeforeExecete(HttpPost httpPost, String url) throws Exception {
	}

	/**
	 * 200応答後のフック
	 */
	protected void onAfterExecute(DefaultHttpClient client) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Result doInBackground(Params... params) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// Only the shared store is set on the new client, so cookies received by one task are
			// sent by the next.
			if (mStore != null) {
				client.setCookieStore(mStore);
			}
			if (mUserAgent != null) {
				client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
			}
			String text = doTask(client, params);
			// A null text, such as doTask returns after cancelling, is passed through without
			// parsing. When mRestClass is null, Result is expected to be String and the raw text
			// is the result.
			if (text == null || mRestClass == null) {
				return (Result) text;
			}
			// Calls the static parse(JSONObject) of mRestClass through reflection, with null as
			// the receiver. Invalid JSON, a class without that method, or an exception thrown by
			// parse all end in the catch below.
			return (Result) mRestClass.getMethod("parse", JSONObject.class).invoke(null, new JSONObject(text));
		} catch (Exception e) {
			LogUtil.e(this, "request Exception : " + e);
			// The exception is logged and not rethrown. The listener hears about the failure only
			// through onError.
			mFailed = true;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (mFailed) {
			mListener.onError();
		} else {
			mListener.onSuccess(result);
		}
	}

	@Override
	protected void onCancelled(Result result) {
		// AsyncTask runs this instead of onPostExecute once the task is cancelled, so a cancelled
		// request still ends in exactly one onError.
		mListener.onError();
	}
}
