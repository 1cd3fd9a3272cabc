/*
 * Holds the SKU and developer payload of one older-flow purchase, fixed when the object is
 * constructed.
 */
package jp.co.jalmevik.android.purchaseV3;

/**
 * 旧課金フローの購入情報.
 */
public class PurchaseOld {

	private String mSku;
	private String mDeveloperPayload;

	public PurchaseOld(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
