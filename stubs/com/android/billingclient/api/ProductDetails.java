/* Stand-in for Google Play Billing (the store is not reachable here): see BillingClient. */
package com.android.billingclient.api;

public final class ProductDetails {

	private final String mProductId;
	private final String mProductType;

	ProductDetails(String productId, String productType) {
		mProductId = productId;
		mProductType = productType;
	}

	public String getProductId() {
		return mProductId;
	}

	@Override
	public String toString() {
		return "ProductDetails{" + mProductId + ", " + mProductType + "}";
	}
}
