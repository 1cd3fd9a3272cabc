package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project).
 * Constructing it makes the hosting activity {@link #currentActivity}, as the engine does, and
 * every message the plug-ins send to Unity is kept in order in {@link #messages} as
 * {object, method, text}, where the host (the start example or a test) reads it.
 */
public class UnityPlayer extends FrameLayout {

	public static Activity currentActivity;

	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] {gameObject, method, message});
	}
}
