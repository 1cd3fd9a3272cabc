package com.kayac.lobi.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Lobi SDK's core (the Lobi service cannot be reached here). Each call is logged
 * under the tag "Lobi" with its arguments; setup is remembered, and nobody is ever signed in.
 */
public class LobiCore {

	static final String TAG = "Lobi";

	private static boolean sSetup;

	public static void setup(Context context) {
		Log.d(TAG, "setup");
		sSetup = true;
	}

	public static void setup(Context context, String applicationId, String appApiKey) {
		Log.d(TAG, "setup " + applicationId + " " + appApiKey);
		sSetup = true;
	}

	public static boolean isSetup() {
		return sSetup;
	}

	public static boolean isSignedIn() {
		return false;
	}

	public static void prepareExternalId(String externalId, String name, String imageUrl) {
		Log.d(TAG, "prepareExternalId " + externalId + " " + name + " " + imageUrl);
	}
}
