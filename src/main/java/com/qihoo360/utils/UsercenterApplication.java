/*
 * Holds one process-wide Context in a static field, set by setContext and read by the toast and
 * screen-size helpers.
 */
package com.qihoo360.utils;

import android.content.Context;

public class UsercenterApplication {
	static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	public static final void setContext(Context context) {
		sContext = context;
	}
}
