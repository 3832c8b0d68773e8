/*
 * Wraps android.util.Log, prefixing each message with the method name and a colon.
 */
package com.qihoo.smart.player.utils;

import android.util.Log;

public class QihooLog {

	public static void debug(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(tag, method + ": " + msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}

	public static void error(String tag, String method, Throwable tr) {
		// With only a throwable, the method name itself is the message, without the colon.
		Log.e(tag, method, tr);
	}

	public static void error(String tag, String method, String msg, Throwable tr) {
		Log.e(tag, method + ": " + msg, tr);
	}
}
