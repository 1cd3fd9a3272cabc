package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Play Billing client (the Play store cannot be reached here). It answers
 * as a store for a user who has bought nothing and buys nothing: the connection sets up, every
 * product asked for has details, no purchase is owned, and a purchase flow ends with
 * USER_CANCELED. Acknowledge and consume answer OK for the token they are given. Answers arrive
 * on the main thread, as the real client's do.
 */
public class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mReady;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return mReady;
	}

	public void startConnection(final BillingClientStateListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				listener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			details.add(new ProductDetails(product.productId, product.productType));
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(result(BillingResponseCode.OK), details);
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), Collections.<Purchase>emptyList());
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!mReady) {
			return result(BillingResponseCode.SERVICE_DISCONNECTED);
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return result(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
			}
		});
	}

	private static BillingResult result(int responseCode) {
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}
}
