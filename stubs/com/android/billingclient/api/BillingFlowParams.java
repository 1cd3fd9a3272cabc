/* Stand-in for Google Play Billing (the store is not reachable here): see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Builders here keep whatever they are given, so build() accepts a missing product list or missing
 * ProductDetails, where Play Billing throws IllegalArgumentException.
 */
public final class BillingFlowParams {

	final List<ProductDetailsParams> productDetailsParamsList;
	final String obfuscatedAccountId;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList, String obfuscatedAccountId) {
		this.productDetailsParamsList = productDetailsParamsList;
		this.obfuscatedAccountId = obfuscatedAccountId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mProductDetailsParamsList;
		private String mObfuscatedAccountId;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
			mProductDetailsParamsList = productDetailsParamsList;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			mObfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mProductDetailsParamsList, mObfuscatedAccountId);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mProductDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}
}
