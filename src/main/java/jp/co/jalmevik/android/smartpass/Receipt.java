package jp.co.jalmevik.android.smartpass;

/**
 * Class to hold the receipt information.
 *
 */
public class Receipt {
	
	/**
	 * Item id of receipt.
	 */
	private String mItemId;
	
	/**
	 * DeveloperCommodityId of receipt.
	 */
	private String mDeveloperCommodityId;
	
	/**
	 * OriginalReceipt of receipt.
	 */
	private String mOriginalReceipt;
	
	/**
	 * Signature of receipt.
	 */
	private String mSignature;
	
	/**
	 * Whether restoring not restored items.
	 * 
	 * true  ... restore item.
	 * false ... purchased normally.
	 */
	private boolean mIsRestore;

	/**
	 * Get itemId.
	 * 
	 * @return itemId. 
	 */
	public String getItemId() {
		// Null until setItemId is called; a general confirm sets it to "".
		return mItemId;
	}

	/**
	 * Set itemId.
	 * @param itemId to set.
	 */
	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	/**
	 * Get developerCommodityId.
	 * 
	 * @return developerCommodityId. 
	 */
	public String getDeveloperCommodityId() {
		// Null until the app server returns a commodity id; issueReceipt passes it to the market.
		return mDeveloperCommodityId;
	}

	/**
	 * Set developerCommodityId.
	 * 
	 * @param developerCommodityId to set.
	 */
	public void setDeveloperCommodityId(String developerCommodityId) {
		mDeveloperCommodityId = developerCommodityId;
	}

	/**
	 * Get originalReceipt.
	 * 
	 * @return originalReceipt. 
	 */
	public String getOriginalReceipt() {
		// Null until a market result of 0; applyEffectToServer URL-encodes it and returns without
		// sending if encoding throws.
		return mOriginalReceipt;
	}

	/**
	 * Set originalReceipt.
	 * 
	 * @param originalReceipt to set.
	 */
	public void setOriginalReceipt(String originalReceipt) {
		mOriginalReceipt = originalReceipt;
	}

	/**
	 * Get signature.
	 * 
	 * @return signature. 
	 */
	public String getSignature() {
		return mSignature;
	}

	/**
	 * Set signature.
	 * 
	 * @param signature to set.
	 */
	public void setSignature(String signature) {
		mSignature = signature;
	}
	
	/**
	 * Get isRestore.
	 * 
	 * @return isRestore. 
	 */
	public boolean getIsRestore() {
		// False unless set; every path in ALMLManager passes false.
		return mIsRestore;
	}
	
	/**
	 * Set isRestore.
	 * 
	 * @param isRestore to set.
	 */
	public void setIsRestore(boolean isRestore) {
		mIsRestore = isRestore;
	}
}
