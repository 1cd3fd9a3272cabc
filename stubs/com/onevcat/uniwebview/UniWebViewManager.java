package com.onevcat.uniwebview;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for UniWebView's dialog registry (a Unity plug-in that is not part of this project).
 * The host registers each web view dialog under its Unity object name; the plug-ins look it up.
 */
public class UniWebViewManager {

	private static final UniWebViewManager sInstance = new UniWebViewManager();

	private final Map<String, UniWebViewDialog> mDialogs = new HashMap<String, UniWebViewDialog>();

	public static UniWebViewManager Instance() {
		return sInstance;
	}

	public synchronized void setUniWebViewDialog(String name, UniWebViewDialog dialog) {
		mDialogs.put(name, dialog);
	}

	public synchronized UniWebViewDialog getUniWebViewDialog(String name) {
		return mDialogs.get(name);
	}
}
