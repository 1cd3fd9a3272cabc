/*
 * Builds form-encoded POST requests for three server calls: fetching a purchase payload, asking
 * the server to grant content for a completed purchase, and loading the product list. Each call
 * hands its body to an httpPostAsync task with its own listener. When the reply arrives, the
 * listener parses the JSON and fills the shared BillingAsyncResult. It then posts the result
 * through sendMessageToHandler. Every request carries the social id read once in the constructor,
 * and setHandler must be called before any reply comes back.
 */
package jp.co.jalmevik.android.purchaseV3;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import jp.co.jalmevik.android.billing.PurchaseBillingClient;
import jp.co.jalmevik.android.plugin.AppValues;
import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.common.UserID;
import jp.co.jalmevik.android.plugin.json.JsonControler;
import jp.co.jalmevik.android.purchaseV3.BillingAsyncTaskUtil.BillingAsyncListener;
import jp.co.jalmevik.android.purchaseV3.BillingAsyncTaskUtil.BillingAsyncResult;
import jp.co.jalmevik.android.purchaseV3.BillingAsyncTaskUtil.httpPostAsync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends purchase requests to the app server and reports each outcome to the handler as a message
 * with the BillingAsyncResult as obj, using MainIabHelper's MSG_PAYLOAD, MSG_APPLYEFFECT and
 * MSG_PRODUCTLIST codes (OK or NG).
 */
public class AppServerRequest {
	private MainActivity mContext;
	private String mSocialId;
	private Handler mHandler;
	/**
	 * The Vals value that applyEffectToServer treats as a server-side failure; it is reported as
	 * NG and no effect data is filled in.
	 */
	private static final String RESULT_EXCEPTION = "exception";

	// サーバから受け取ったpayloadを保持する
	private static HashSet<String> sKnownPayloads = new HashSet<String>();

	private void logForce( String str )
	{
		LogUtil.d(this, "[SK-Android]: "+str);
	}

	public AppServerRequest(MainActivity context,MainIabHelper mainIabHelper ) {
		super();
		this.mContext = context;
		// Read once here and sent as social_id in every request this instance builds.
		this.mSocialId = UserID.getUUID(mContext);
	}

	/**
	 * Must be set before any request completes, because sendMessageToHandler posts to mHandler
	 * without checking it.
	 */
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/*--------------------------------------------------
	 *サーバから payloadの取得
	--------------------------------------------------*/
	public void getPayloadFromServer()
	{
		LogUtil.d(this, "payload UID : " + mSocialId);

		// Runs after the post finishes; httpPostAsync routes a null or empty reply to onFail, so
		// onSuccess always has a non-empty body to parse.
		BillingAsyncListener<BillingAsyncResult> payloadAsyncListener = new BillingAsyncListener<BillingAsyncResult>() {
			@Override
			public void onSuccess(BillingAsyncResult res)
			{
				String buff = "";
				JSONObject jsondata;
				try{
					jsondata = new JSONObject(res.getResponse());
				}catch(Exception err){
					LogUtil.e(this, "error--can't change string to JSONObject:"+err.getMessage());
					sendMessageToHandler(MainIabHelper.MSG_PAYLOAD_NG,res);
					return;
				}
				String type = JsonControler.getString(jsondata, "Type");
				// Any other Type, or an empty Vals, still reports MSG_PAYLOAD_OK, with an empty payload.
				if ( type.equals("typeSn") ) {
					String vals = JsonControler.getString(jsondata, "Vals");
					if ( !TextUtils.isEmpty(vals) ) {
						// payload用の文字列が送られてきたら知っているペイロードに追加
						sKnownPayloads.add(vals);
						buff = vals;
					}
				}

				logForce( "[getPayloadFromServer][onSuccess] : payload = " + buff );

				// Replaces the empty payload that httpPostAsync put in the result, so the handler
				// sees the server's value or "".
				res.setPayload(buff);
				sendMessageToHandler(MainIabHelper.MSG_PAYLOAD_OK,res);
			}

			@Override
			public void onFail(BillingAsyncResult res) {
				// A failed request carries a null payload, while a successful reply without a
				// typeSn value carries "".
				res.setPayload(null);
				sendMessageToHandler(MainIabHelper.MSG_PAYLOAD_NG,res);
			}

		};
		httpPostAsync hr = new httpPostAsync(payloadAsyncListener);
		// The payload request and the grant request share this endpoint and differ only in utl,
		// which is 1 here and 3 in applyEffectToServer.
		hr.execute(AppValues.TOP_SSL_URL + "/purchase/andutl", "social_id=" + mSocialId + "&utl=1");
	}

	/******************************************
	コンテンツ提供要求
	*******************************************/
	public void applyEffectToServer(Purchase purchase)
	{
		String host = "", params = "";

		logForce( "[applyEffectToServer] : OK1" );

		// A null purchase returns before any request, so the handler receives no message at all.
		if ( purchase == null ) {
			LogUtil.e(this, "Purchase data is null");
			return;
		}
		String signature = "";
		String origJsondata = "";
		String payload = "";
		LogUtil.i(this, "originalJsondata: "+ purchase.getOriginalJson() );
		// The values are URL-encoded as UTF-8 because they are joined into a form body. Any
		// exception here, including a null passed to URLEncoder.encode, returns without a handler
		// message.
		try {
			signature = URLEncoder.encode(purchase.getSignature(), "UTF-8");
			payload = URLEncoder.encode(PurchaseBillingClient.getDeveloperPayload(purchase), "UTF-8");
			origJsondata = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
		} catch (Exception err) {
			LogUtil.d(this, "applyEffectToServer encode error : " + err);
			return;
		}
		LogUtil.e(this, "signature : " + purchase.getSignature());
		LogUtil.e(this, "social_id : " + mSocialId);
		LogUtil.e(this, "encode_signature : " + signature);
		LogUtil.e(this, "payload : " + PurchaseBillingClient.getDeveloperPayload(purchase));
		host = AppValues.TOP_SSL_URL + "/purchase/andutl";
		params = "social_id=" + mSocialId;
		params += "&utl=3";

		params += "&signed_data=" + origJsondata + "&signature=" + signature
				+ "&payload=" + payload;

		// A body that is not a JSON object reports NG. Price and Point are taken out before Vals
		// is checked, and they are attached only on the OK path.
		BillingAsyncListener<BillingAsyncResult> applyEffectAsyncListener = new BillingAsyncListener<BillingAsyncResult>() {
			@Override
			public void onSuccess(BillingAsyncResult res) {
				LogUtil.d(this, "onSuccess result : " + res.getResponse());
				String resultString;
				ArrayList<String> servResult;
				JSONObject jsondata;
				JSONObject onlytransacion_data_data;
				JSONObject onlytransacion_point_data;
				try {
					jsondata = new JSONObject(res.getResponse());
					onlytransacion_data_data = JsonControler.getJSONObject(jsondata,
									"Price");
					onlytransacion_point_data = JsonControler.getJSONObject(jsondata,
									"Point");
				} catch (Exception err) {
					LogUtil.e(this, "error--can't change string to JSONObject:"+ err.getMessage());
					sendMessageToHandler(MainIabHelper.MSG_APPLYEFFECT_NG,res);
					LogUtil.e(this, "error--sent message:MSG_APPLYEFFECT_NG");
					return;
				}
				resultString = JsonControler.getString(jsondata, "Vals");
				if (RESULT_EXCEPTION.equals(resultString)) {
					sendMessageToHandler(MainIabHelper.MSG_APPLYEFFECT_NG,res);
				} else {
					// カンマ区切りで帰ってくるのでバラす
					servResult = makeListFromString(resultString);
					res.setPriceJson(onlytransacion_data_data);
					res.setPointJson(onlytransacion_point_data);
					res.setEffectArray(servResult.toArray(new String[servResult.size()]));
					sendMessageToHandler(MainIabHelper.MSG_APPLYEFFECT_OK,res);
				}
			}

			@Override
			public void onFail(BillingAsyncResult res) {
				sendMessageToHandler(MainIabHelper.MSG_APPLYEFFECT_NG,res);
			}
		};

		httpPostAsync hr = new httpPostAsync(applyEffectAsyncListener);
		// Passing the purchase as the third argument makes httpPostAsync store it in the result,
		// so the handler can read it back with getPurchase.
		hr.execute(host, params,purchase);
	}

	/******************************************
	商品一覧取得要求
	*******************************************/
	public void loadProductList()
	{
		String host = "";
		String params = "";

		host = AppValues.TOP_URL + "/purchase/menu_list";
		params = "market=2";
		params += "&social_id=" + mSocialId;

		BillingAsyncListener<BillingAsyncResult> getProductListListener = new BillingAsyncListener<BillingAsyncResult>() {
			@Override
			public void onSuccess(BillingAsyncResult res) {
				JSONArray jsondata;
				try {
					// The reply must be a JSON array. Each element is changed in place: Identifier
					// and Title copy product_id and title, and price2 keeps the raw price. price
					// is then replaced by a currency string such as "¥480" for "480" under a
					// Japanese default locale.
					jsondata = new JSONArray(res.getResponse());
					// Uses the device's default locale, and rounds to whole units because fraction
					// digits are capped at zero.
					NumberFormat nf = NumberFormat.getCurrencyInstance();
					nf.setMaximumFractionDigits(0);
					for (int i = 0; i < jsondata.length(); i++) {
						JSONObject jsonObject = JsonControler.getJSONObject(jsondata, i);
						jsonObject.put("Identifier",JsonControler.getString(jsonObject, "product_id"));
						jsonObject.put("Title", JsonControler.getString(jsonObject, "title"));
						jsonObject.put("price2", JsonControler.getString(jsonObject, "price"));
						// A price that is not a whole number throws, and the whole list is then
						// reported as MSG_PRODUCTLIST_NG.
						String priceStr = nf.format(Long.valueOf(JsonControler.getString(jsonObject, "price")));
						jsonObject.put("price", priceStr);
					}

					// The changed array is serialized back to a string for the handler.
					res.setProductListString(jsondata.toString());
					sendMessageToHandler(MainIabHelper.MSG_PRODUCTLIST_OK,res);
				} catch (Exception err) {
					LogUtil.e(this, "getProductList NG---");
					sendMessageToHandler(MainIabHelper.MSG_PRODUCTLIST_NG,res);
				}
			}

			@Override
			public void onFail(BillingAsyncResult res) {
				sendMessageToHandler(MainIabHelper.MSG_PRODUCTLIST_NG,res);
			}
		};

		httpPostAsync hr = new httpPostAsync(getProductListListener);
		hr.execute(host, params);
	}

	/**
	 * 区切り文字入りの文字列からArrayListを作成する
	 */

	private ArrayList<String> makeListFromString(String servResult) {
		// Splits the input first into lines and then on commas. StringTokenizer drops empty
		// tokens, so "a,,b" gives [a, b]. If reading fails, the tokens gathered so far are
		// returned.
		ArrayList<String> array = new ArrayList<String>();
		BufferedReader bufReader = new BufferedReader(new StringReader(
				servResult));
		String line = null;
		String delims = ",";
		try {
			while ((line = bufReader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line, delims);
				while (st.hasMoreTokens()) {
					array.add(st.nextToken());
				}
			}
		} catch (Exception err) {
			LogUtil.e(this, " Exception : " + err.getMessage());
		}
		return array;
	}

	/*------------------------------------------------
	 *ハンドラーを送信する
	------------------------------------------------*/
	private void sendMessageToHandler(int what,BillingAsyncResult res)
	{
		// A new Message is made for each call, and it is handled on the thread that owns mHandler.
		Message msg = new Message();
		msg.what = what;
		msg.obj = res;
		mHandler.sendMessage(msg);
	}

}	// class
