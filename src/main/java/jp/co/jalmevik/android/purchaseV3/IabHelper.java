/*
 * Keeps only the activity-result hook of the older billing flow, plus the listener types its
 * callers compile against. handleActivityResult accepts only Consts.RC_REQUEST, logs the result
 * code when debug logging is on, and reports the result as handled. flagEndAsync and dispose have
 * no state to clear.
 */
package jp.co.jalmevik.android.purchaseV3;

import android.content.Context;
import android.content.Intent;

import jp.co.jalmevik.android.plugin.common.LogUtil;

/**
 * 旧課金フロー(IAB v3)のヘルパー.
 * 購入は PurchaseBillingClient で行うため、ここでは購入Activityの結果の受け取りだけを扱う。
 * 非同期処理を持たないので、flagEndAsync と dispose で片付ける状態はない。
 */
public class IabHelper {

	/**
	 * Off by default. enableDebugLogging controls whether handleActivityResult writes the result
	 * code to the log.
	 */
	private boolean mDebugLog = false;

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, PurchaseOld purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(PurchaseOld purchase, IabResult result);
	}

	public IabHelper(Context context) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * 購入Activityの結果を処理する. Consts.RC_REQUEST 以外は扱わずfalseを返す。
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller pass results for other request codes to other handlers.
		if (requestCode != Consts.RC_REQUEST) {
			return false;
		}
		if (mDebugLog) {
			LogUtil.d(this, "handleActivityResult resultCode : " + resultCode);
		}
		// Called before returning true, so a handled purchase result always goes through the
		// end-of-async hook.
		flagEndAsync();
		return true;
	}

	public void flagEndAsync() {
	}

	public void dispose() {
	}
}
