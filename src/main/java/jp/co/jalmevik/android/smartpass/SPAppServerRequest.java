/*
 * Sends the purchase requests to the app server and turns each reply into a message for the
 * handler that ALMLManager supplies. Each public method builds a listener, starts an
 * SPHttpPostAsync with a URL and form body, and returns at once. The listener later parses the
 * JSON reply and calls sendMessageToHandler with an ALMLManager message code and the
 * SPBillingAsyncResult. The social id is read once at construction and sent with every request.
 */
package jp.co.jalmevik.android.smartpass;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.NumberFormat;

import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.common.UserID;
import jp.co.jalmevik.android.plugin.json.JsonControler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represent the http access class to the app server.
 * 
 */
public class SPAppServerRequest {

	/**
	 * Social ID of user.
	 */
	private String mSocialId;
	
	/**
	 * Handler owned by ALMLManager; every result is delivered through it rather than returned.
	 */
	private Handler mHandler;
	
	/**
	 * Constructor.
	 * 
	 * @param context The activity context.
	 */
	public SPAppServerRequest(Context context, Handler handler) {
		mSocialId = UserID.getUUID(context);
		mHandler = handler;
	}

	public void loadProductList() {
		
		SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult> listener = new SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult>() {

			@Override
			public void onSuccess(SPBillingAsyncResult result) {
				try {
					// The reply must be a JSON array. Any parse or format failure in this block
					// sends MSG_PRODUCTLIST_NG.
					JSONArray array = new JSONArray(result.getResponse());
					JSONObject obj;
					NumberFormat nf = NumberFormat.getCurrencyInstance();
					nf.setMaximumFractionDigits(0);
					for (int i = 0; i < array.length(); i++) {
						obj = JsonControler.getJSONObject(array, i);
						
						obj.put("Identifier", JsonControler.getString(obj, "product_id"));
						obj.put("Title", JsonControler.getString(obj, "title"));
						// Copies the raw price into price2 before price is overwritten. Swapping
						// these two lines would copy the formatted text instead.
						obj.put("price2", JsonControler.getString(obj, "price"));
						// price must be a whole-number string: Long.valueOf rejects "12.5", and
						// the whole list then fails. With a US default locale, "1200" becomes
						// "$1,200".
						obj.put("price", nf.format(Long.valueOf(JsonControler.getString(obj, "price"))));
					}
					result.setProductList(array.toString());
					
					sendMessageToHandler(ALMLManager.MSG_PRODUCTLIST_OK, result);
				} catch (Exception e) {
					sendMessageToHandler(ALMLManager.MSG_PRODUCTLIST_NG, result);
				}
			}

			@Override
			public void onFail(SPBillingAsyncResult result) {
				sendMessageToHandler(ALMLManager.MSG_PRODUCTLIST_NG, result);
			}
		};
		
		SPHttpPostAsync httpPost = new SPHttpPostAsync(listener);
		String url = AppValues.TOP_URL + "/purchase_au/menu_list";
		String post = "market=3&social_id=" + mSocialId;
		httpPost.execute(url, post);
	}
	
	/**
	 * Send to server fits commodity id from the social id.
	 * 
	 * @param receipt Object of receipt information.
	 */
	public void getCommodityIDFromServer(final Receipt receipt) {

		SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult> listener = new SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult>() {

			@Override
			public void onSuccess(SPBillingAsyncResult result) {
				JSONObject respObj;
				try {
					respObj = new JSONObject(result.getResponse());
				} catch (Exception e) {
					// JSON object cannot be created.
					sendMessageToHandler(ALMLManager.MSG_COMMODITYID_NG, result);
					return;
				}

				String commodityId = "";
				String type = "";
				type = JsonControler.getString(respObj, "Type"); 
				// Only a reply whose Type is "typeSn" yields an id. Any other type, or an empty
				// Vals, reports MSG_COMMODITYID_NG with no receipt attached.
				if ("typeSn".equals(type)) {
					commodityId = JsonControler.getString(respObj, "Vals");
				}

				if (TextUtils.isEmpty(commodityId)) {
					sendMessageToHandler(ALMLManager.MSG_COMMODITYID_NG, result);
					return;
				}
				
				// The receipt is attached only on success, since the OK handler passes it to
				// issueReceipt.
				receipt.setDeveloperCommodityId(commodityId);
				result.setReceipt(receipt);
				
				sendMessageToHandler(ALMLManager.MSG_COMMODITYID_OK, result);
			}

			@Override
			public void onFail(SPBillingAsyncResult result) {
				sendMessageToHandler(ALMLManager.MSG_COMMODITYID_NG, result);
			}
		};
		
		SPHttpPostAsync httpPost = new SPHttpPostAsync(listener);
		String url = AppValues.TOP_SSL_URL + "/purchase_au/andutl";
		String post = "social_id=" + mSocialId + "&utl=1";
		httpPost.execute(url, post);
	}
	
	/**
	 * Send to server the purchase complete.
	 * 
	 * @param receipt Object of receipt information.
	 */
	public void applyEffectToServer(final Receipt receipt) {
		
		String originalReceipt = "";
		String signature = "";		
		try {
			// If either value cannot be encoded, the method returns before any request, so no
			// message reaches the handler.
			originalReceipt = URLEncoder.encode(receipt.getOriginalReceipt(), "UTF-8");
			signature = URLEncoder.encode(receipt.getSignature(), "UTF-8");
		} catch (Exception e) {
			return;
		}
		
		SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult> listener = new SPHttpPostAsync.SPBillingAsyncListener<SPBillingAsyncResult>() {

			@Override
			public void onSuccess(SPBillingAsyncResult result) {
				JSONObject respObj;
				try {
					respObj = new JSONObject(result.getResponse());
				} catch (Exception e) {
					// JSON object cannot be created.
					result.setReceipt(receipt);
					sendMessageToHandler(ALMLManager.MSG_APPLYEFFECT_NG, result);
					return;
				}

				String vals = "";
				vals = JsonControler.getString(respObj, "Vals"); 
				// The receipt is attached on every outcome because both the success and the error
				// dialog take it.
				result.setReceipt(receipt);
				// Only the exact value "exception" counts as failure; any other Vals, including an
				// empty one, is treated as success.
				if ("exception".equals(vals)) {
					sendMessageToHandler(ALMLManager.MSG_APPLYEFFECT_NG, result);
				} else {
					sendMessageToHandler(ALMLManager.MSG_APPLYEFFECT_OK, result);
				}
			}

			@Override
			public void onFail(SPBillingAsyncResult result) {
				result.setReceipt(receipt);
				sendMessageToHandler(ALMLManager.MSG_APPLYEFFECT_NG, result);
			}
		};
		
		SPHttpPostAsync httpPost = new SPHttpPostAsync(listener);
		String url = AppValues.TOP_SSL_URL  + "/purchase_au/andutl";
		String post = "social_id=" + mSocialId + "&utl=3&receipt=" + originalReceipt + "&signature=" + signature;
		httpPost.execute(url, post);
		
	}
	
	private void sendMessageToHandler(int what, SPBillingAsyncResult result) {
		// obtainMessage takes a pooled message with what and obj set, and sendMessage queues it
		// for the handler's thread.
		Message msg = mHandler.obtainMessage(what, result);
		mHandler.sendMessage(msg);
	}
}
