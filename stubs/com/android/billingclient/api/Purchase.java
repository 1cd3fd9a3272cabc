/* Stand-in for Google Play Billing (the store is not reachable here): see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the store reports it: every field is read from its original JSON. In that JSON
 * "purchaseState" is 0 for purchased and 2 for pending.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getPurchaseToken() {
		return mJson.optString("token", mJson.optString("purchaseToken"));
	}

	public int getPurchaseState() {
		switch (mJson.optInt("purchaseState", 0)) {
		case 0:
			return PurchaseState.PURCHASED;
		case 2:
			return PurchaseState.PENDING;
		default:
			return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public boolean isAcknowledged() {
		return mJson.optBoolean("acknowledged", true);
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		JSONArray ids = mJson.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				skus.add(ids.optString(i));
			}
		} else if (mJson.has("productId")) {
			skus.add(mJson.optString("productId"));
		}
		return skus;
	}

	/** Null when the purchase was made without an obfuscated account id. */
	public AccountIdentifiers getAccountIdentifiers() {
		String accountId = mJson.optString("obfuscatedAccountId", null);
		return accountId == null ? null : new AccountIdentifiers(accountId);
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + mOriginalJson;
	}

	public static final class AccountIdentifiers {
		private final String mObfuscatedAccountId;

		AccountIdentifiers(String obfuscatedAccountId) {
			mObfuscatedAccountId = obfuscatedAccountId;
		}

		public String getObfuscatedAccountId() {
			return mObfuscatedAccountId;
		}
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}
}
