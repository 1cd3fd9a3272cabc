/*
 * Runs a form POST off the main thread through HTTPRequest and gives the outcome to a listener.
 * httpPostAsync takes a URL, a parameter string and an optional Purchase as its execute arguments.
 * onPostExecute packs the response, the URL with its parameters, the payload and the purchase into
 * a BillingAsyncResult. It then calls onFail when the response is null or empty, and onSuccess
 * otherwise. Listeners may add a payload, an effect array, price and point JSON or a product list
 * string before passing the result on.
 */
package jp.co.jalmevik.android.purchaseV3;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import jp.co.jalmevik.android.plugin.net.HTTPRequest;

import org.json.JSONObject;

public class BillingAsyncTaskUtil {
	/*-------------------------------------------------------------------
	 *インタフェース
	-------------------------------------------------------------------*/
	public interface BillingAsyncListener<T> {
		/**
		 * onPostExecute calls exactly one of these per task, on the main thread, with that task's
		 * result object.
		 */
		void onFail(BillingAsyncResult result);
		void onSuccess(BillingAsyncResult result);
	}

	/*-------------------------------------------------------------------
	 *http通信に使う
	-------------------------------------------------------------------*/
	public static class httpPostAsync extends AsyncTask<Object, Void, String> {
		private String mUrl;
		private String mParams;
		private Purchase mPurchase;
		private BillingAsyncListener<BillingAsyncResult> mListener;
		private HTTPRequest mHttpRequest;
		private String mPayload;
		private BillingAsyncResult mResult;

		/**
		 * AsyncTask runs only once, so each request needs a new instance, and each instance owns a
		 * new result.
		 */
		public httpPostAsync(
											BillingAsyncListener<BillingAsyncResult> listener)
		{
			mUrl = "";
			mParams = "";
			mListener = listener;
			mHttpRequest = new HTTPRequest();
			mPayload = "";
			mResult = new BillingAsyncResult();
		}

		// WebAPI経由で、サーバからデータを取得する
		// 受け取ったデータをresultとしてonPostExecuteに送る
		@Override
		protected String doInBackground(Object... strings) {
			// Arguments are positional: 0 is the URL, 1 the parameters, 2 a Purchase. Missing ones
			// keep "" or null, a wrong type throws ClassCastException, and a null array returns
			// null, which ends in onFail.
			if ( strings == null )
				return null;

			if ( strings.length > 0 )
				mUrl = (String) strings[0];

			if ( strings.length > 1 ) {
				mParams = (String)strings[1];
			}
			if ( strings.length > 2 ) {
				mPurchase = (Purchase)strings[2];
			}

			return mHttpRequest.post(mUrl,mParams);
		}

		/*---------------------------------------------------
		 *結果をリスナーに通知する
		---------------------------------------------------*/
		@Override
		protected void onPostExecute(String result) {
			mResult.setResponse(result);
			mResult.setPayload(mPayload);
			// Records the request for logging or display, for example
			// "/purchase/menu_list?market=2&social_id=X" after the host.
			mResult.setUrl(mUrl + "?" + mParams);
			mResult.setPurchase(mPurchase);
			// An empty string counts as a failed request just like null.
			if ( TextUtils.isEmpty(result) ) {
				mListener.onFail(mResult);
				return;
			}
			mListener.onSuccess(mResult);
		}

	}	// httpPostAsync

	/*-------------------------------------------------------------------
	 *http通信に使ったので結果受け取りに使う
	-------------------------------------------------------------------*/
	public static class BillingAsyncResult
	{
		boolean mCheckPayload;

		String mPath;
		String mResponse;
		String mUrl;
		String mPayload;
		Purchase mPurchase;
		String[] effectArray;
		String mProductListString;
		JSONObject mPriceJson;
		JSONObject mPointJson;

		public JSONObject getPointJson() {
			return mPointJson;
		}

		public void setPointJson(JSONObject mPointJson) {
			this.mPointJson = mPointJson;
		}

		public JSONObject getPriceJson() {
			return mPriceJson;
		}

		public void setPriceJson(JSONObject mPriceJson) {
			this.mPriceJson = mPriceJson;
		}

		public String getProductListString() {
			return mProductListString;
		}

		public void setProductListString(String mProductListString) {
			this.mProductListString = mProductListString;
		}

		public String[] getEffectArray() {
			return effectArray;
		}

		public void setEffectArray(String[] effectArray) {
			this.effectArray = effectArray;
		}

		public boolean isCheckPayload() {
			return mCheckPayload;
		}

		public void setCheckPayload(boolean mCheckPayload) {
			this.mCheckPayload = mCheckPayload;
		}

		public Purchase getPurchase() {
			return mPurchase;
		}

		public void setPurchase(Purchase mPurchase) {
			this.mPurchase = mPurchase;
		}

		public String getPath() {
			return mPath;
		}

		public void setPath(String mPath) {
			this.mPath = mPath;
		}

		public String getResponse() {
			return mResponse;
		}

		public void setResponse(String mResponse) {
			this.mResponse = mResponse;
		}

		public String getPayload() {
			return mPayload;
		}

		public void setPayload(String mPayload) {
			this.mPayload = mPayload;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String mUrl) {
			this.mUrl = mUrl;
		}

	}

}
