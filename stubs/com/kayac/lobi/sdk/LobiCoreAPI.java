package com.kayac.lobi.sdk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Lobi SDK's account API (the Lobi service cannot be reached here): each call is
 * logged with its arguments and answered with {@link #NO_SERVICE}.
 */
public class LobiCoreAPI {

	public static final int NO_SERVICE = -1;

	public interface APICallback {
		void onResult(int code, JSONObject response);
	}

	public static void signupWithBaseName(String baseName, String externalId, String imageUrl, APICallback callback) {
		Log.d(LobiCore.TAG, "signupWithBaseName " + baseName + " " + externalId + " " + imageUrl);
		callback.onResult(NO_SERVICE, null);
	}
}
