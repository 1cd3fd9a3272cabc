package com.onevcat.uniwebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for UniWebView's web view dialog (a Unity plug-in that is not part of this project):
 * an android WebView that load(url) loads into.
 */
public class UniWebViewDialog {

	private final WebView mWebView;

	public UniWebViewDialog(Context context) {
		mWebView = new WebView(context);
	}

	public void load(String url) {
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}
}
