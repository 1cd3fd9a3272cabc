/*
 * Logs under a tag taken from the first argument: a Class gives its simple name, any other object
 * its class's simple name, and null gives "(null)". d logs only in debug builds; e logs every
 * time.
 */
package jp.co.jalmevik.android.aries.idManager;

import android.util.Log;

/**
 * idManager用のログ出力クラス. dはAppValues.IS_DEBUGがtrueの時だけ出力する。
 */
final class LogUtil {

	static void d(Object target, String message) {
		if (AppValues.IS_DEBUG) {
			// String.valueOf writes a null message as the text "null" instead of passing null to
			// Log.
			Log.d(tag(target), String.valueOf(message));
		}
	}

	static void e(Object target, String message) {
		Log.e(tag(target), String.valueOf(message));
	}

	private static String tag(Object target) {
		if (target instanceof Class) {
			return ((Class<?>) target).getSimpleName();
		}
		return (target == null) ? "(null)" : target.getClass().getSimpleName();
	}
}
