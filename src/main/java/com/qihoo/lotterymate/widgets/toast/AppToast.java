package com.qihoo.lotterymate.widgets.toast;

import android.content.Context;

/**
 * The app's toast: the same toast as com.qihoo360.utils.AppToast, queued by this package's
 * ToastManager.
 */
public class AppToast extends com.qihoo360.utils.AppToast {

	protected AppToast(Context context) {
		super(context);
	}

	public static AppToast makeText(Context context, CharSequence text, int style) {
		AppToast toast = new AppToast(context);
		toast.setText(text);
		return toast;
	}

	public static void cancelAll() {
		ToastManager.getInstance().clearAllMsg();
	}

	@Override
	public void show() {
		ToastManager.getInstance().add(this);
	}
}
