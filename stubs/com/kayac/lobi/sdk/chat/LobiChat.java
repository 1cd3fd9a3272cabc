package com.kayac.lobi.sdk.chat;

import android.util.Log;

import com.kayac.lobi.sdk.LobiCoreAPI;

/**
 * Stand-in for the Lobi SDK's chat (the Lobi service cannot be reached here): each call is logged
 * under the tag "Lobi" with its arguments, and API calls are answered with LobiCoreAPI.NO_SERVICE.
 */
public class LobiChat {

	private static final String TAG = "Lobi";

	public enum GroupListType {
		Public, Private
	}

	public static void presentGroupList() {
		Log.d(TAG, "presentGroupList");
	}

	public static void presentGroupListWithGroupListType(GroupListType type) {
		Log.d(TAG, "presentGroupList " + type);
	}

	public static void openChatWithGroupExternalId(String groupExternalId, String password) {
		Log.d(TAG, "openChatWithGroupExternalId " + groupExternalId + " " + password);
	}

	public static void create1on1GroupWithUserExternalId(String userExternalId, LobiCoreAPI.APICallback callback) {
		Log.d(TAG, "create1on1GroupWithUserExternalId " + userExternalId);
		callback.onResult(LobiCoreAPI.NO_SERVICE, null);
	}
}
