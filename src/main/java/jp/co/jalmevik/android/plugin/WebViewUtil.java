/*
 * Turns on remote debugging of WebView contents on API 19 (KitKat) and later; on earlier versions
 * it does nothing.
 */
package jp.co.jalmevik.android.plugin;

import android.os.Build;
import android.webkit.WebView;

public class WebViewUtil {
	public static void setWebContentsDebuggingEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        WebView.setWebContentsDebuggingEnabled(true);
	    }
    }

}
