/*
 * Wraps the Google Play Billing client for in-app products. initialize builds and connects the
 * client, queries details for a fixed list of nine product IDs, stores them, starts a query of
 * owned purchases and reports readiness to the caller. billing finds a product among the stored
 * details and launches the purchase flow; its result arrives in purchasesUpdatedListener and goes
 * to the PurchaseFinishListener. Owned purchases found at setup pass through handlePurchase, which
 * acknowledges or consumes them and reports through AcknowledgeFinishListener or
 * ConsumeFinishListener. initialize must succeed before billing or consumeAsync, and dispose drops
 * the client so initialize must run again.
 */
package jp.co.jalmevik.android.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.plugin.MainActivity;
import jp.co.jalmevik.android.plugin.common.LogUtil;

import org.json.JSONObject;

public class PurchaseBillingClient {
	private static final String TAG = "PurchaseBillingClient";

	/**
	 * Every message gets the same prefix and is logged through LogUtil with this instance as the
	 * source.
	 */
	private void logForce(String msg){
		LogUtil.d(this, "[SK-Android]: " + msg);
	}

	//購入処理完了通知
	public interface PurchaseFinishListener {
		/**
		 * Receives the non-null purchase list when the flow returns OK.
		 */
		void OnFinishPurchase(List<Purchase> purchases);
		/**
		 * Receives the response code for any other outcome, including OK with a null list.
		 */
		void OnFailPurchase(int responseCode);
	}
	/**
	 * Called only after a successful acknowledgement; a failure is only logged.
	 */
	public interface AcknowledgeFinishListener {
		void OnAcknowledgeFinished(Purchase purchase);
	}

	//消費完了通知インターフェース
	public interface ConsumeFinishListener {
		/**
		 * Called after every consume attempt, successful or not, with the purchase that was passed
		 * to consumeAsync.
		 */
		void onConsumeFinished(int responseCode, Purchase purchase);
	}

	//初期化完了通知インターフェース
	public interface InitializeFinishListener {
		/**
		 * True only after product details load; false on a setup failure, a failed detail query or
		 * a disconnect.
		 */
		void InitializeFinished(boolean result);
	}

	/**
	 * Null until initialize and again after dispose; billing, consumeAsync and handlePurchase
	 * dereference it without a null check.
	 */
	private BillingClient mBillingClient = null;
	/**
	 * A weak reference does not keep the Activity from being collected; billing passes whatever
	 * get() returns to launchBillingFlow.
	 */
	private WeakReference<Activity> mActivity = null;

	/**
	 * The purchase and acknowledge listeners may be null because their callbacks are null-checked;
	 * the consume listener is called without a check.
	 */
	public PurchaseBillingClient(PurchaseFinishListener listenerPurchaseFinish, ConsumeFinishListener listenerConsumeFinish, AcknowledgeFinishListener acknowledgeFinishListener) {
		mListenerPurchaseFinish  = listenerPurchaseFinish;
		mListenerConsumeFinish = listenerConsumeFinish;
		mAcknowledgeFinishListener = acknowledgeFinishListener;
	}

	private String mProductId = null;
	/**
	 * Set by the detail query in initialize; billing iterates it, so it must be loaded first.
	 */
	private List<ProductDetails> mProductDetailsList;

	/**
	 * Set only when the detail query returns OK; dispose resets it.
	 */
	private boolean mSetupDone = false;
	private MainActivity mainActivity = null;
	//ConsumeFinishListenerインスタンス
	ConsumeFinishListener mListenerConsumeFinish = null;
	//PurchaseFinishListenerインスタンス
	PurchaseFinishListener mListenerPurchaseFinish = null;
	//AcknowledgeFinishListenerインスタンス
	AcknowledgeFinishListener mAcknowledgeFinishListener;

	//PurchasesUpdatedListener無名クラス
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			// Both conditions must hold: for example a cancelled flow sends USER_CANCELED to
			// OnFailPurchase, and OK with a null list sends OK there too.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				//******************************************************************************
				// 購入処理成功
				//******************************************************************************
				logForce("[PurchasesUpdatedListener] purchases = " + purchases);
				//購入完了通知もどす
				if (mListenerPurchaseFinish != null){
					mListenerPurchaseFinish.OnFinishPurchase(purchases);
				}
			} else {
				//******************************************************************************
				// 購入処理失敗
				//******************************************************************************
				//購入完了通知もどす
				if (mListenerPurchaseFinish != null){
					mListenerPurchaseFinish.OnFailPurchase(billingResult.getResponseCode());
				}
			}
		}
	};

	private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
			// Answers the owned-purchase query started at setup; any non-OK result is ignored with
			// no callback.
			if( ( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) && ( purchases != null ) ){
				logForce("[purchasesResponseListener] purchases = " + purchases);

				for( int i = 0 ; i < purchases.size() ; i++ ){
					final Purchase purchase = purchases.get(i);

					//ステータス確認
					final int purchaseState = purchase.getPurchaseState();
					logForce("[purchasesResponseListener] purchase state = " + purchaseState);
					// Pending and other states are skipped, so only completed purchases are
					// acknowledged or consumed here.
					if( purchaseState !=  Purchase.PurchaseState.PURCHASED ){
						//購入済み以外は何もしない（pendingなど）
						continue;
					}
					handlePurchase(purchase);
				}
			}
		}
	};


	//確認処理用インスタンス
	Purchase purchaseForAcknowledge = null;
	/**
	 * The response carries only a BillingResult, so the callback reads the purchase from
	 * purchaseForAcknowledge, set in handlePurchase before the request.
	 */
	private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
			logForce("[AcknowledgePurchaseResponseListener] getResponseCode = " + billingResult.getResponseCode());
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
				if (mAcknowledgeFinishListener != null){
					logForce("[AcknowledgePurchaseResponseListener] success callback");
					mAcknowledgeFinishListener.OnAcknowledgeFinished(purchaseForAcknowledge);
				}
			}else{
				//失敗
				logForce("[AcknowledgePurchaseResponseListener] failed");
			}
			// Cleared after both success and failure.
			purchaseForAcknowledge = null;
		}
	};

	/**
	 * 処理分岐
	 * @param purchase
	 */
	public void handlePurchase(Purchase purchase) {
		logForce("[handlePurchase] purchase = " + purchase);
		// An unacknowledged purchase is only acknowledged on this pass; this method does not
		// consume it afterwards.
		if (purchase.isAcknowledged()){
			//確認済アイテムは消費処理
			consumeAsync(purchase);
		}else{
			//未確認アイテムは確認処理
			purchaseForAcknowledge = purchase;
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
		}
	}

	/**
	 * 初期化処理
	 *
	 * @param activity
	 * @param listener
	 */
	public void initialize(final MainActivity activity, final InitializeFinishListener listener) {
		logForce("billing client initialize.");

		// Each call replaces any earlier client and Activity reference.
		mActivity = new WeakReference<Activity>(activity);
		mBillingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
		mainActivity = activity;
		// If the new client already reports ready, the method returns without connecting, without
		// calling the listener and without loading product details.
		if (mBillingClient.isReady()) {
			return;
		}

		logForce("mBillingClient::startConnection()");

		//ビリング接続
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode = billingResult.getResponseCode();

				logForce("mBillingClient::onBillingSetupFinished responseCode = " + responseCode);

				// Any non-OK setup code goes to the else branch and reports false.
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					//商品IDを設定
					List<String> productIdList = new ArrayList<>();
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2a");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2b");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2c");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2d");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2e");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2f");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2g");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2h");
					productIdList.add("jp.co.jalmevik.android.samuraikingdom.2i");

					// 課金する商品を準備
					logForce("mBillingClient >> make product list.");

					List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

					// 設定した商品情報をループ処理
					for (int i = 0; i < productIdList.size(); i++) {
						// 商品を設定
						String item = productIdList.get(i);
						logForce("mBillingClient >> add list start in " + item + ".");
						// Every ID is queried as a one-time in-app product, not a subscription.
						productList.add(QueryProductDetailsParams.Product.newBuilder()
								.setProductId(item)
								.setProductType(BillingClient.ProductType.INAPP)
								.build());
					}

					// 商品情報のパラメータ作成
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(productList)
									.build();

					logForce("mBillingClient::queryProductDetailsAsync");

					//商品非同期参照開始
					mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult,
															 List<ProductDetails> productDetailsList) {
							// On OK the stored list replaces any earlier one; it can hold fewer
							// entries than were requested.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								mProductDetailsList = productDetailsList;

								logForce("mProductDetailsList = " + mProductDetailsList);

								//既存商品情報チェック
								mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), purchasesResponseListener);

								// Readiness is reported right after the owned-purchase query
								// starts, before its results arrive.
								mSetupDone = true;
								listener.InitializeFinished(true);
							} else {
								logForce("Failed to queryProductDetailsAsync, responseCode = "+ billingResult.getResponseCode());
								listener.InitializeFinished(false);
							}
						}
					});
				} else {
					logForce("Failed to onBillingSetupFinished, responseCode = " + responseCode);
					listener.InitializeFinished(false);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Can fire after a successful setup, so the listener may receive true and later
				// false.
				listener.InitializeFinished(false);
				logForce("課金承認失敗");
			}
		});
	}

	/**
	 * 課金処理
	 *
	 * @param productId
	 * @return
	 */
	public boolean billing(String productId, String developerPayload) {
		logForce("[billing] : OK1");
		// Fails when initialize has not connected the client or the connection dropped.
		if (!mBillingClient.isReady()) {
			//起動時に処理が失敗したか、未初期化
			logForce("Failed to billing by billingClient not ready");
			return false;
		}
		logForce("[billing] : OK2");

		mProductId = productId;

		// Matching is by exact product ID; an ID not among the loaded details falls through to
		// false.
		for (ProductDetails productDetails : mProductDetailsList) {
			String productDetailId = productDetails.getProductId();
			logForce("[billing] : productDetails has productId = " + productDetailId);
			
			if (mProductId.equals(productDetailId)) {
				logForce("[billing] : OK3 : productId = " + productId + ", developerPayload = " + developerPayload);
				
				List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
				productDetailsParamsList.add(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(productDetails)
								.build()
				);

				// developerPayload goes into the account identifier field, which
				// getDeveloperPayload reads back from the resulting purchase.
				BillingFlowParams billingFlowParams =
						BillingFlowParams.newBuilder()
								.setProductDetailsParamsList(productDetailsParamsList)
								.setObfuscatedAccountId(developerPayload)
								.build();
				// Returns true once the flow is launched; the launch result is not checked, and
				// the outcome arrives later in purchasesUpdatedListener.
				mBillingClient.launchBillingFlow(mActivity.get(), billingFlowParams);
				return true;
			}
		}
		return false;
	}

	/**
	 * 購入情報からプロダクトID取得
	 *
	 * @param purchase
	 * @return
	 */
	public static String getProductId(Purchase purchase) {
		if (purchase == null) {
			return null;
		}
		try {
			// Reads productId from the purchase's raw JSON; a parse error or a missing key returns
			// null instead of throwing.
			return new JSONObject(purchase.getOriginalJson()).getString("productId");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 購入情報からデベロッパーIDを取得
	 *
	 * @param purchase
	 * @return
	 */
	public static String getDeveloperPayload(Purchase purchase) {
		// Returns the account identifier set in billing; the purchase and its identifiers are not
		// null-checked.
		return purchase.getAccountIdentifiers().getObfuscatedAccountId();
	}

	/**
	 * 汎用アイテム消費非同期呼び出し
	 *
	 * @param purchase
	 */
	public void consumeAsync(final Purchase purchase) {
		// When not ready it returns without calling the consume listener, so the caller gets no
		// result.
		if (!mBillingClient.isReady()) {
			//起動時に処理が失敗したか、未初期化
			logForce("Failed to consumeAsync by billingClient not ready");
			return;
		}

		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

		ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				// The purchase captured from the call is passed back, not looked up by the
				// returned token.
				mListenerConsumeFinish.onConsumeFinished(billingResult.getResponseCode(), purchase);
			}
		};

		mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Only drops references and the setup flag; the listener fields stay set, and billing or
	 * consumeAsync needs initialize to run again.
	 */
	public void dispose() {
		mBillingClient = null;
		mActivity = null;
		mSetupDone = false;
	}
}
