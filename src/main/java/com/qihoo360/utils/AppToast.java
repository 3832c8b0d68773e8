package com.qihoo360.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.accounts.R;

/**
 * A toast of our own look, shown by ToastManager in a window of its own at the top of the screen,
 * one at a time, each for getDuration() milliseconds.
 */
public class AppToast {

	/**
	 * The one style: white text in a dark box.
	 */
	public static final int STYLE_ALERT = 0;

	private static final int DURATION = 2000;

	private Context mContext;
	private TextView mView;
	private ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	protected AppToast(Context context) {
		mContext = context;
		mView = (TextView) LayoutInflater.from(context).inflate(R.layout.app_toast, null);
	}

	public static AppToast makeText(Context context, CharSequence text, int style) {
		AppToast toast = new AppToast(context);
		toast.setText(text);
		return toast;
	}

	/**
	 * Takes every queued or showing toast off the screen.
	 */
	public static void cancelAll() {
		ToastManager.getInstance().clearAllMsg();
	}

	public void show() {
		ToastManager.getInstance().add(this);
	}

	public void setText(int resId) {
		setText(mContext.getText(resId));
	}

	public void setText(CharSequence text) {
		mView.setText(text);
	}

	public Context getContext() {
		return mContext;
	}

	public View getView() {
		return mView;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		return mLayoutParams;
	}

	public int getDuration() {
		return DURATION;
	}

	/**
	 * Attached to its window and visible.
	 */
	public boolean isShowing() {
		return mView.getParent() != null && mView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The view is taken out of its window after each showing.
	 */
	public boolean isFloating() {
		return true;
	}
}
