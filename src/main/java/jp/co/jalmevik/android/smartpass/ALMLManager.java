/*
 * Drives an in-app purchase through the market client library and the app server, and reports
 * progress to a web page shown in a web view dialog. A purchase runs as a chain: loading the
 * product list leads to a receipt confirmation. If the market reports no receipt yet, a commodity
 * id is fetched from the server and a receipt is issued. An issued or confirmed receipt is posted
 * to the server, whose result is shown in a dialog, and invalidateItem closes the purchase. Market
 * results arrive through IItemReceiptCallback and server results as messages on mHandler, and both
 * paths share the Receipt carried along and the binding state.
 */
package jp.co.jalmevik.android.smartpass;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.kddi.market.alml.lib.ALMLClient;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;
import jp.co.jalmevik.android.plugin.view.DialogView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ALMLManager {
	/**
	 * Message code from handler. Get commodity id from server is completed.
	 */
	public static final int MSG_COMMODITYID_OK = 1;
	
	/**
	 * Message code from handler. Get commodity id from server is failed.
	 */
	public static final int MSG_COMMODITYID_NG = 2;
	
	/**
	 * Message code from handler. Apply effect to server is completed.
	 */
	public static final int MSG_APPLYEFFECT_OK = 3;
	
	/**
	 * Message code from handler. Apply effect to server is failed.
	 */
	public static final int MSG_APPLYEFFECT_NG = 4;
	
	/**
	 * Message code from handler. Get product list from server is completed.
	 */
	public static final int MSG_PRODUCTLIST_OK = 5;
	
	/**
	 * Message code from handler. Get product list from server is failed.
	 */
	public static final int MSG_PRODUCTLIST_NG = 6;
	
	private Context mContext;
	
	/**
	 * Whether acknowledged to the purchase.
	 */
	private boolean mIsPurchaseConfirmed = false;
	
	/**
	 * Handler(Callback) uses the looper of the thread that builds the manager, so server results
	 * and the delayed dialogs run on that thread. Messages from SPAppServerRequest carry an
	 * SPBillingAsyncResult as obj.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			SPBillingAsyncResult result = (SPBillingAsyncResult) msg.obj;
			switch (msg.what) {
			case MSG_COMMODITYID_OK:
				// The commodity id step attached the receipt with its developer commodity id set,
				// and issueReceipt needs that id.
				issueReceipt(result.getReceipt());
				break;
			case MSG_COMMODITYID_NG:
				DialogView.getInstance(mContext).showGetCommodityIDErrorDialog();
				break;
			case MSG_APPLYEFFECT_OK:
				DialogView.getInstance(mContext).showAuMarketPurchaseSuccessDialog(ALMLManager.this, result.getReceipt());
				break;
			case MSG_APPLYEFFECT_NG:
				DialogView.getInstance(mContext).showApplyEffectErrorDialog(ALMLManager.this, result.getReceipt());
				break;
			case MSG_PRODUCTLIST_OK:
				// Shows the products first, then asks the market for an existing receipt, which
				// starts the confirm or issue chain.
				continueLoadProductList(result.getProductList());
				confirmReceipt();
				break;
			case MSG_PRODUCTLIST_NG:
				// A failed product list load is dropped without a dialog.
				break;
			}
			
			return true;
		}
	});
	
	/**
	 * The client for accessing au market.
	 */
	private ALMLClient mALMLClient;
	
	/**
	 * Whether connecting au market.
	 */
	private boolean mIsBinded;
	
	/**
	 * The http access class to the app server.
	 */
	private SPAppServerRequest mSPAppServerRequest;
	
	/**
	 * Name under which loadUrlUniWebView looks up the web view dialog. It must be set before
	 * product or purchase results arrive so their scripts reach the page.
	 */
	private String mUnityObject;
	
	/**
	 * Constructor.
	 * 
	 * @param context Activity context.
	 */
	public ALMLManager(Context context) {
		mContext = context;
		mALMLClient = new ALMLClient();
		mIsBinded = false;
		
		// The server request shares mHandler, so its results come back through handleMessage
		// above.
		mSPAppServerRequest = new SPAppServerRequest(mContext, mHandler);
	}
	
	public void setUnityObject(String obj) {
		mUnityObject = obj;
	}
	
	/**
	 * Connects to au market.<br>
	 * When you access to au market, you must first call this method.
	 */
	public boolean bind() {
		
		// Processing when access is already in progress.
		if (mIsBinded) {
			// Drops any existing connection so each bind starts a fresh one. Both confirmReceipt
			// overloads call bind on every attempt.
			unbind();
		}
		
		int resBind = mALMLClient.bind(mContext);
		
		String errorMessage = "";
		
		// Only 0 counts as connected. Every other code leaves errorMessage non-empty, which clears
		// mIsBinded below; for example -2 logs "ALML_PERMISSION_ERROR(-2)".
		switch (resBind) {
			case 0:
				mIsBinded = true;
				break;
			case -2:
				errorMessage = "ALML_PERMISSION_ERROR(" + resBind + ")";
				break;
			case -99:
				errorMessage = "ALML_APPLICATION_ERROR(" + resBind + ")";	
				break;
			case -1:
				errorMessage = "ALML_MARKET_APP_NOTHING(" + resBind + ")";
				break;
			default:
				errorMessage = "unknown result(" + resBind + ")";
				break;
		}
		
		if (errorMessage.length() > 0) {
			mIsBinded = false;
			LogUtil.e(this, "Failed to bind au Market application:" + errorMessage);
		}
		
		return mIsBinded;
	}
	
	/**
	 * Confirming receipt.
	 */
	public void confirmReceipt() {
		
		if (!this.bind()) {
			
			// The not-supported dialog is posted to the handler and shown 500 ms later, not right
			// away.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DialogView.getInstance(mContext).showAuMarketNotSupportedDialog();
				}
			}, 500);
			
			return;
		}
		
		// An empty item id asks the market about this package without naming an item. When
		// confirmation succeeds, an id parsed from the returned receipt may replace it.
		Receipt emptyReceipt = new Receipt();
		emptyReceipt.setItemId("");
		
		// The result arrives in setConfirmReceiptResult through the callback, which keeps this
		// receipt for the rest of the purchase.
		mALMLClient.confirmReceipt(mContext.getPackageName(), new IItemReceiptCallback(emptyReceipt), "", "", "", 1);
	}
	
	/**
	 * Confirmation of receipt.
	 * 
	 * @param itemId Commodity id to be confirmed. 
	 */
	public void confirmReceipt(String itemId) {
		
		if (!this.bind()) {
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DialogView.getInstance(mContext).showAuMarketNotSupportedDialog();
				}
			}, 500);
			
			return;
		}
		
		// Unlike the no-argument overload, an empty id stops here without contacting the market,
		// while the connection made by bind stays open.
		if (TextUtils.isEmpty(itemId)) {
			LogUtil.e(this, "Item id is empty.");
			return;
		}
		
		Receipt emptyReceipt = new Receipt();
		emptyReceipt.setItemId(itemId);
		mALMLClient.confirmReceipt(mContext.getPackageName(), new IItemReceiptCallback(emptyReceipt), "", "", "", 1);
	}

	/**
	 * Issue the receipt.
	 * 
	 * @param receipt Object of receipt information.
	 */
	private void issueReceipt(Receipt receipt) {
		
		// True while an issue request is pending; each branch of setIssueReceiptResult sets it
		// back to false.
		mIsPurchaseConfirmed = true;
		
		// Needs the item id and the developer commodity id fetched from the server. The result
		// goes to setIssueReceiptResult.
		mALMLClient.issueReceipt(mContext.getPackageName(),
								 new IItemReceiptCallback(receipt),
								 receipt.getItemId(),
								 receipt.getDeveloperCommodityId(),
								 "");
	}
	
	/**
	 * Get commodity id from server.<br>
	 * 
	 * @param receipt Object of the receipt.
	 */
	private void getCommodityIDFromServer(final Receipt receipt) {
		mSPAppServerRequest.getCommodityIDFromServer(receipt);
	}
	
	/**
	 * Apply effect to server.
	 * 
	 * @param receipt Object of the receipt.
	 */
	public void applyEffectToServer(final Receipt receipt) {
		mSPAppServerRequest.applyEffectToServer(receipt);
	}
	
	/**
	 * Invalidate item.<br>
	 * Final process of the purchase.<br>
	 * 
	 * @param receipt Object of receipt information.
	 */
	public void invalidateItem(final Receipt receipt) {
		// The outcome goes to setInvalidateItemResult. On success it either restarts confirmation
		// for a restored item, or it unbinds and tells the page the purchase completed.
		mALMLClient.invalidateItem(mContext.getPackageName(), new IItemReceiptCallback(receipt), receipt.getItemId(), "", "");
	}
	
	/**
	 * Switching off connecting for au market.
	 */
	public void unbind() {
		// Does nothing when not bound, so repeated calls leave the client untouched.
		if (mIsBinded) {
			mALMLClient.unbind();
			mIsBinded = false;
		}
	}
	
	public void loadProductList(final WebView web) {
		mSPAppServerRequest.loadProductList();
	}
	
	private void continueLoadProductList(String results) {
		// results is the JSON array text of the products, and the extra brackets pass it to the
		// page's handler as a single argument. For example, "[{...}]" becomes
		// trigger('shopitemlist', [[{...}]]).
		loadUrlUniWebView("javascript:jQuery('#shop-item-list').trigger('shopitemlist', [" + results + "]);");
	}
	
	private void loadUrlUniWebView(String url) {
		
		UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(mUnityObject);
		// When no dialog is registered under mUnityObject, the script is dropped without an error.
		if (dialog != null) {
			dialog.load(url);
		}
	}
	
	/**
	 * One instance is made per market call. It holds the Receipt that the result handlers update
	 * and hand to the next step.
	 */
	private class IItemReceiptCallback implements ALMLClient.IItemReceiptCallback {
		
		private Receipt mReceipt;
		
		public IItemReceiptCallback(Receipt receipt) {
			mReceipt = receipt;
		}

		@Override
		public void onIssueReceiptResult(int resultCode, final String originalReceipt, final String signature, final Map<String, Object> resultInfo) {
			setIssueReceiptResult(resultCode, originalReceipt, signature, resultInfo);
		}

		@Override
		public void onConfirmReceiptResult(int resultCode, String originalReceipt, String signature, final Map<String, Object> resultInfo) {
			setConfirmReceiptResult(resultCode, originalReceipt, signature, resultInfo);
		}

		@Override
		public void onUpdateReceiptResult(int resultCode, String originalReceipt, String signature, Map<String, Object> resultInfo) {
			// Dummy method.
		}
		
		@Override
		public void onInvalidateItemResult(int resultCode, final Map<String, Object> resultInfo) {
			setInvalidateItemResult(resultCode, resultInfo);
		}
		
		private void setConfirmReceiptResult(int resultCode, String originalReceipt, String signature, final Map<String, Object> resultInfo) {
			// Error codes in the first group show the error dialog with that code. The other cases
			// hand control to a market intent, start a new purchase, or continue with the returned
			// receipt.
			switch (resultCode) {
				case -99:
				case -98:
				case -5:
				case -2:
				case -1:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogView.getInstance(mContext).showAuMarketErrorDialog(resultCode);
						}
					}, 500);
				}
					break;
				
				// Redirect with the intent given by au market.
				case -93:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// resultInfo may carry the intent under "intent". The context must be
							// a MainActivity for the cast to hold, and a missing intent does
							// nothing.
							Intent intentToPurchase = (Intent)resultInfo.get("intent");
							if (intentToPurchase != null) {
								((MainActivity) mContext).startActivity(intentToPurchase);
							}
						}
					}, 500);
				}
					break;
				
				// No receipt yet, so start a new purchase.
				case -24:
				{
					// The receipt goes to the server for a commodity id, and MSG_COMMODITYID_OK
					// then calls issueReceipt.
					getCommodityIDFromServer(mReceipt);
				}
					break;
				case 0:
				{
					String itemId = "";

					try {
						
						// A parse failure is only logged and leaves itemId empty.
						itemId = getItemIdFromOriginalReceipt(originalReceipt);
						
					} catch (XmlPullParserException e) {
						LogUtil.e(this, "xml pull exception" + e.getMessage());
					} catch (IOException e) {
						LogUtil.e(this, "xml ioexception" + e.getMessage());
					}
					
					// Only a found id overwrites, so a receipt started with "" by confirmReceipt()
					// takes its id from the market's receipt.
					if (!itemId.isEmpty()) {
						mReceipt.setItemId(itemId);
					}
					
					// Stores the raw receipt and signature, which applyEffectToServer URL-encodes
					// and posts. Its result returns as MSG_APPLYEFFECT_OK or MSG_APPLYEFFECT_NG.
					setReceipt(mReceipt, originalReceipt, signature, false);
					applyEffectToServer(mReceipt);
				}
					break;
				default:
				{
					LogUtil.e(this, "Failed to confirm receipt.[resultCode: " + resultCode + "]");
				}
					break;
			}
		}
		
		private void setIssueReceiptResult(int resultCode, String originalReceipt, String signature, final Map<String, Object> resultInfo) {
			
			// Every branch clears mIsPurchaseConfirmed, ending the pending state set by
			// issueReceipt.
			switch (resultCode) {
				case -99:
				case -98:
				case -91:
				case -90:
				case -5:
				case -2:
				case -1:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogView.getInstance(mContext).showAuMarketErrorDialog(resultCode);
						}
					}, 500);
					
					mIsPurchaseConfirmed = false;
				}
					break;
				
				// Redirect with the intent given by au market.
				case -93:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intentToPurchase = (Intent)resultInfo.get("intent");
							if (intentToPurchase != null) {
								((MainActivity) mContext).startActivity(intentToPurchase);
							}
						}
					}, 500);
					
					mIsPurchaseConfirmed = false;
				}
					break;
				case 0:
				{
					setReceipt(mReceipt, originalReceipt, signature, false);
					applyEffectToServer(mReceipt);
					mIsPurchaseConfirmed = false;
				}
					break;
				// Purchase cancelled.
				case -20:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Tells the page the purchase was cancelled.
							loadUrlUniWebView("javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'cancelled');");
						}
					}, 500);
					
					mIsPurchaseConfirmed = false;
				}
					break;
				default:
					LogUtil.e(this, "Failed to issue receipt.[resultCode: " + resultCode + "]");
					mIsPurchaseConfirmed = false;
					break;
			}
		}
		
		private void setInvalidateItemResult(int resultCode, final Map<String, Object> resultInfo) {
			
			// Codes -99 and -1 get a dialog that receives this manager and the receipt, while -98,
			// -5 and -2 get the plain error dialog with the code.
			switch (resultCode) {
				case -98:
				case -5:
				case -2:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogView.getInstance(mContext).showAuMarketErrorDialog(resultCode);
						}
					}, 500);
				}
					break;
				
				case -99:
				case -1:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							DialogView.getInstance(mContext).showInvalidateItemErrorDialog(ALMLManager.this, mReceipt);
						}
					}, 500);
				}
				break;
				
				case 0:
				{
					// A restored item loops back to confirmation with its id, so the next receipt
					// runs through the same chain. A normal purchase ends here with the connection
					// closed.
					if (mReceipt.getIsRestore()) {
						confirmReceipt(mReceipt.getItemId());
					} else {
						unbind();
						
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loadUrlUniWebView("javascript:jQuery('#shop-item-list').trigger('purchase-finished', 'completed');");
							}
						}, 500);
						
					}
					
					// Clears the receipt after a successful invalidation; both branches above have
					// already read it.
					mReceipt = null;
				}
					break;
					
				// Redirect with the intent given by au market.
				case -93:
				{
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Intent intentToPurchase = (Intent) resultInfo.get("intent");
							if (intentToPurchase != null) {
								((MainActivity) mContext).startActivity(intentToPurchase);
							}
						}
					}, 500);
				}
					break;
				
				default:
					LogUtil.e(this, "Failed to invalidate receipt.[resultCode: " + resultCode + "]");
					break;
			}
			
		}
		
		/**
		 * Both callers in this class pass false, so a receipt that finishes issue or confirmation
		 * is marked as a normal purchase.
		 */
		private void setReceipt(Receipt receipt, String originalReceipt, String signature, boolean isRestore) {
			receipt.setOriginalReceipt(originalReceipt);
			receipt.setSignature(signature);
			receipt.setIsRestore(isRestore);
		}
		
		/**
		 * Returns the text of the first "item_id" element, or "" if there is none.
		 */
		private String getItemIdFromOriginalReceipt(String originalReceipt) throws XmlPullParserException, IOException {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(originalReceipt));
			int event = parser.getEventType();
			String name = null;

			while (event != XmlPullParser.END_DOCUMENT) {
				LogUtil.d(this, "eventType : " + event);
				// name holds the last opened tag and is cleared at any end tag, so text after a
				// closing tag is never matched. Example: "<r><item_id>A1</item_id></r>" returns "A1".
				if (event == XmlPullParser.TEXT) {
					String value = parser.getText();
					if ("item_id".equals(name)) {
						LogUtil.d(this, "itemId : " + value);
						return value;
					}
				} else if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				}
				event = parser.next();
			}
			return "";
		}
	}
}
