/*
 * Shows short alert messages through one shared AppToast, created lazily from the application
 * context and reused on every call; each show first cancels all queued toasts so only the newest
 * text appears.
 */
package com.qihoo360.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

public class CommonUtil {
	private static AppToast sToast = null;

	public static void showToast(int resId) {
		if (sToast == null) {
			sToast = AppToast.makeText(UsercenterApplication.getContext(), "",
					AppToast.STYLE_ALERT);
		}
		AppToast.cancelAll();
		sToast.setText(resId);
		sToast.show();
	}

	public static void showToast(String str) {
		// Empty strings are dropped, and nothing shows unless the top task belongs to this app;
		// the resource-id overload above has no such check.
		if (!TextUtils.isEmpty(str) && isRunningForeground()) {
			if (sToast == null) {
				sToast = AppToast.makeText(UsercenterApplication.getContext(),
						"", AppToast.STYLE_ALERT);
			}
			AppToast.cancelAll();
			sToast.setText(str);
			sToast.show();
		}
	}

	private static boolean isRunningForeground() {
		Context context = UsercenterApplication.getContext();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		return !TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName());
	}
}
