/*
 * Serializes AppToast display on one Handler: toasts wait in a queue, and messages move each one
 * through being added to the window, staying visible for its duration, then being removed. add
 * queues a toast and calls displayMsg, which posts ADD_VIEW for the head; addMsgToView posts a
 * delayed REMOVE, and removeMsg posts DISPLAY so the next head is shown. Because the Handler uses
 * the no-argument constructor, it runs on the Looper of the thread that first calls getInstance.
 */
package com.qihoo360.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo360.accounts.R;

import java.util.LinkedList;
import java.util.Queue;

class ToastManager extends Handler {

	private static final int MESSAGE_DISPLAY = 794631;

	private static final int MESSAGE_ADD_VIEW = -1040157475;

	private static final int MESSAGE_REMOVE = -1040155167;

	private static ToastManager mInstance = null;

	/**
	 * The head is the toast being shown or about to be shown; it leaves the queue only in
	 * removeMsg, clearMsg or clearAllMsg, or when its context is null.
	 */
	private Queue<AppToast> msgQueue = new LinkedList<AppToast>();

	private ToastManager() {
	}

	static synchronized ToastManager getInstance() {
		if (null == mInstance) {
			mInstance = new ToastManager();
		}

		return mInstance;
	}

	void add(AppToast appMsg) {
		msgQueue.add(appMsg);
		displayMsg();
	}

	void clearMsg(AppToast appMsg) {
		if (msgQueue.contains(appMsg)) {
			// Cancels every pending removal, not just this toast's, before removing it at once.
			removeMessages(MESSAGE_REMOVE);
			msgQueue.remove(appMsg);
			removeMsg(appMsg);
		}
	}

	void clearAllMsg() {
		// Each toast is polled from the queue head before removeMsg, which moves this loop forward.
		while (!msgQueue.isEmpty()) {
			removeMsg(msgQueue.poll());
		}

		if (null != msgQueue) {
			msgQueue.clear();
		}

		removeMessages(MESSAGE_DISPLAY);
		removeMessages(MESSAGE_ADD_VIEW);
		removeMessages(MESSAGE_REMOVE);
	}

	private void displayMsg() {
		if (!msgQueue.isEmpty()) {
			AppToast appMsg = msgQueue.peek();
			// A toast without a context cannot reach a WindowManager, so it is dropped and the
			// next head is tried.
			if (null == appMsg.getContext()) {
				msgQueue.poll();
				displayMsg();
				return;
			}
			if (!appMsg.isShowing()) {
				Message msg = obtainMessage(MESSAGE_ADD_VIEW);
				msg.obj = appMsg;
				this.sendMessage(msg);
			} else {
				Message msg = obtainMessage(MESSAGE_DISPLAY);
				this.sendMessageDelayed(msg, appMsg.getDuration());
			}
		}
	}

	private void removeMsg(AppToast appMsg) {
		try {
			WindowManager parent = (WindowManager) appMsg.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if (null != parent) {
				// Non-floating views stay attached to the window and are only hidden; floating
				// ones are detached.
				if (!appMsg.isFloating()) {
					appMsg.getView().setVisibility(View.GONE);
				}

				msgQueue.remove(appMsg);
				if (appMsg.isFloating()) {
					parent.removeView(appMsg.getView());
				} else {
					appMsg.getView().setVisibility(View.INVISIBLE);
				}

				// Triggers displayMsg for the new head, moving the queue forward.
				Message msg = obtainMessage(MESSAGE_DISPLAY);
				this.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	private void addMsgToView(AppToast appMsg) {
		View view = appMsg.getView();
		// A view that already has a parent is reused as is and only made visible again.
		if (null == view.getParent()) {
			addWindowView(appMsg.getContext(), view, appMsg.getLayoutParams());
		}

		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		Message msg = obtainMessage(MESSAGE_REMOVE);
		msg.obj = appMsg;
		this.sendMessageDelayed(msg, appMsg.getDuration());
	}

	private void addWindowView(Context context, View view,
			ViewGroup.LayoutParams params) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		WindowManager.LayoutParams wParams = new WindowManager.LayoutParams();
		wParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wParams.format = PixelFormat.TRANSLUCENT;

		wParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		wParams.gravity = Gravity.TOP;

		wParams.windowAnimations = R.style.AppToast;
		wParams.alpha = 50;
		wParams.setTitle("Toast");

		wParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Offset from the top gravity, scaled to the screen size by ViewConfig.
		wParams.y = ViewConfig.getScaledSize(50);

		wm.addView(view, wParams);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_DISPLAY:
			displayMsg();
			break;

		case MESSAGE_ADD_VIEW:
			AppToast addMsg = (AppToast) msg.obj;
			addMsgToView(addMsg);
			break;

		case MESSAGE_REMOVE:
			AppToast removeMsg = (AppToast) msg.obj;
			removeMsg(removeMsg);
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
