package com.qihoo.lotterymate.widgets.toast;

import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;

/**
 * App 的Toast工具类
 * 
 */
public class AppToastUtil {
	/**
	 * One toast instance is shared by all calls and created lazily.
	 */
	private static AppToast sToast = null;

	/**
	 * show Toast by string id
	 * 
	 * @param resId
	 *            resource id of string
	 */
	public static void showToast(int resId) {
		if (null == sToast)
			sToast = AppToast.makeText(App.getContext(), "", AppToast.STYLE_ALERT);
		// Cancelling first makes a new message replace the one on screen instead of waiting behind
		// it.
		AppToast.cancelAll();
		sToast.setText(resId);
		sToast.show();
	}

	/**
	 * show Toast by string
	 * 
	 * @param str
	 */
	public static void showToast(String str) {
		// Blank or whitespace-only strings are skipped. The resource-id overload does no such
		// check.
		if (TextUtils.isEmpty(str) || str.trim().length() == 0) {
			return;
		}
		if (null == sToast)
			sToast = AppToast.makeText(App.getContext(), "", AppToast.STYLE_ALERT);
		AppToast.cancelAll();
		sToast.setText(str);
		sToast.show();
	}
	
	public static void showRequestErrorToast(){
		AppToastUtil.showToast(R.string.tip_request_error);
	}
}
