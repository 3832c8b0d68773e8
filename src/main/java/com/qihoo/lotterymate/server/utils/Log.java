/*
 * Static logging helpers over android.util.Log. Only the d overloads check the debug flag, and all
 * of them end in d(String, Object); every other method logs without a check. crashLog writes to
 * logcat first and then appends to a file, so the logcat copy remains even when the file cannot be
 * written.
 */
package com.qihoo.lotterymate.server.utils;

import com.qihoo.lotterymate.server.ServerApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log wrapper for the app: debug lines go to logcat only in debug mode, errors always; crash
 * stacks are also appended to crash.log under ServerApplication's log path.
 */
public class Log {
	private static final String TAG = "lotterymate";
	private static final String PUSH_TAG = "push";

	public static void d(Object msg) {
		d(TAG, msg);
	}

	/**
	 * Uses the class's simple name as the tag, for example NetUtils.
	 */
	public static void d(Class<?> cls, Object msg) {
		d(cls.getSimpleName(), msg);
	}

	public static void d(String tag, Object msg) {
		if (ServerApplication.getInstance().isDebug()) {
			// String.valueOf turns a null message into "null" instead of failing.
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void wPushInfo(String msg) {
		android.util.Log.w(PUSH_TAG, String.valueOf(msg));
	}

	public static void crashLog(String stack) {
		android.util.Log.e(TAG, String.valueOf(stack));
		String path = ServerApplication.getInstance().getLogPath();
		// With no log path, the crash goes to logcat only.
		if (path == null || path.length() == 0) {
			return;
		}
		File dir = new File(path);
		// mkdirs returns false when the folder already exists; its result is ignored, and a real
		// failure shows up as an IOException from the writer.
		dir.mkdirs();
		// Opened in append mode, so each crash adds one entry: the epoch milliseconds on one line,
		// then the stack.
		try (FileWriter writer = new FileWriter(new File(dir, "crash.log"), true)) {
			writer.write(System.currentTimeMillis() + "\n" + stack + "\n");
		} catch (IOException e) {
			android.util.Log.e(TAG, "crash log not written", e);
		}
	}
}
