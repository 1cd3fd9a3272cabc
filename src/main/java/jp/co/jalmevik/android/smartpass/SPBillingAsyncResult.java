/*
 * Carries one HTTP exchange from SPHttpPostAsync to the listeners and on to ALMLManager's handler:
 * the raw response text, the receipt being processed and the reformatted product list JSON.
 */
package jp.co.jalmevik.android.smartpass;

public class SPBillingAsyncResult {

	/**
	 * Object of receipt information.
	 */
	private Receipt mReceipt;
	
	private String mResponse;
	
	private String mProductList;
	
	public Receipt getReceipt() {
		return mReceipt;
	}

	public void setReceipt(Receipt receipt) {
		mReceipt = receipt;
	}
	
	public String getResponse() {
		return mResponse;
	}

	public void setResponse(String response) {
		mResponse = response;
	}
	
	public String getProductList() {
		return mProductList;
	}

	public void setProductList(String productList) {
		mProductList = productList;
	}
}
