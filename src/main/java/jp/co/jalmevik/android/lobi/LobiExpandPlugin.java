/*
 * Passes the current Unity activity, the application id and the API key to LobiCore.setup, then
 * writes a debug log of the call.
 */
package jp.co.jalmevik.android.lobi;

import com.kayac.lobi.sdk.LobiCore;
import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.common.LogUtil;

public class LobiExpandPlugin {

	/**
	 * Setup Lobi Expand Plugin plugin.
	 * 
	 * @param applicationId
	 * @param appApiKey
	 */
	public static void Setup(String applicationId, String appApiKey) {
		LobiCore.setup(UnityPlayer.currentActivity, applicationId, appApiKey);
		LogUtil.d(LobiExpandPlugin.class.getName(), "Setup Called..."
				+ applicationId + " : " + appApiKey);
	}
}
