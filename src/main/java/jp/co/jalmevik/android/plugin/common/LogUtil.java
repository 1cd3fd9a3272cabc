/*
 * Wraps android.util.Log, using the simple class name of the target object or class as the tag and
 * "(null)" for a null target or message. d, v, i and w log nothing unless AppValues.IS_DEBUG_MODE
 * is true, while e always logs.
 */
package jp.co.jalmevik.android.plugin.common;

import android.util.Log;

import jp.co.jalmevik.android.plugin.AppValues;

public final class LogUtil {
	
	/**
	 * Overloads are chosen at compile time: a Class whose static type is Object lands here and is
	 * tagged "Class", not with its own name.
	 */
	public static void d (Object _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 = (_message == null) ? "(null)" : _message;
		Log.d(str1, str2);
	}
	/**
	 * Takes the class directly, so static code can pass SomeType.class and get "SomeType" as the
	 * tag.
	 */
	public static void d (Class<?> _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.d(str1, str2);
	}
	
	public static void v (Object _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.v(str1, str2);
	}
	public static void v (Class<?> _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.v(str1, str2);
	}
	
	public static void i (Object _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.i(str1, str2);
	}
	public static void i (Class<?> _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.i(str1, str2);
	}
	
	public static void w (Object _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.w(str1, str2);
	}
	public static void w (Class<?> _target, String _message) {
		if (!AppValues.IS_DEBUG_MODE)
			return;
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.w(str1, str2);
	}
	
	/**
	 * Not gated by debug mode, so error messages are logged in release builds too.
	 */
	public static void e (Object _target, String _message) {
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.e(str1, str2);
	}
	public static void e (Class<?> _target, String _message) {
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.e(str1, str2);
	}
	/**
	 * Passing the Throwable makes Log.e append its stack trace after the message.
	 */
	public static void e (Object _target, String _message, Throwable _tr) {
		String str1 = (_target == null) ? "(null)" : _target.getClass().getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.e(str1, str2, _tr);
	}
	public static void e (Class<?> _target, String _message, Throwable _tr) {
		String str1 = (_target == null) ? "(null)" : _target.getSimpleName();
		String str2 =(_message == null) ? "(null)" : _message;
		Log.e(str1, str2, _tr);
	}
}
