/*
 * Looks up a resource ID by name and type in the package of Unity's current activity;
 * getIdentifier returns 0 if none matches.
 */
package jp.co.jalmevik.android.plugin.common;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ResourceUtil {
	public static int getResourcesId (String _name, String _defType) {
		return getCurrentActivity().getResources().getIdentifier(_name, _defType, getCurrentActivity().getPackageName());
	}
	private static Activity getCurrentActivity () {
		return UnityPlayer.currentActivity;
	}
}
