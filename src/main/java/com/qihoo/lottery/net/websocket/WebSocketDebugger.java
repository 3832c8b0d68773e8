package com.qihoo.lottery.net.websocket;

import android.util.Log;

/**
 * 长链接日志开关: open() 之后 d() 才输出日志
 */
public class WebSocketDebugger {

	private static volatile boolean opened = false;

	public static void open() {
		opened = true;
	}

	public static void close() {
		opened = false;
	}

	public static void d(String tag, String msg) {
		if (opened) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
