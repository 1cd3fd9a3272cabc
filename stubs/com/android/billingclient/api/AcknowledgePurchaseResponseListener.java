/* Stand-in for Google Play Billing (the store is not reachable here): see BillingClient. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
