package com.qihoo.lotterymate.widgets.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.DensityUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Toast 显示管理类
 * 
 */
public class ToastManager extends Handler {

	/**
	 * private constructor
	 */
	private ToastManager() {
		super();
	}

	/**
	 * AppToast queue
	 */

	private Queue<AppToast> msgQueue = new LinkedList<AppToast>();

	/**
	 * Lazily created singleton. As a Handler, it runs on the looper of the thread that first calls
	 * this.
	 */
	public synchronized static ToastManager getInstance() {
		if (mInstance == null) {
			mInstance = new ToastManager();
		}
		return mInstance;
	}

	/**
	 * add AppToast
	 * 
	 * @param appMsg
	 *            msg to be added
	 */
	void add(AppToast appMsg) {
		this.msgQueue.add(appMsg);
		displayMsg();
	}

	/**
	 * clear msg
	 * 
	 * @param appMsg
	 *            msg to be cleared
	 */
	void clearMsg(AppToast appMsg) {
		// Does nothing if the toast is not queued. It removes every pending MESSAGE_REMOVE, not
		// only this toast's.
		if (msgQueue.contains(appMsg)) {
			this.removeMessages(MESSAGE_REMOVE);
			this.msgQueue.remove(appMsg);
			removeMsg(appMsg);
		}
	}

	/**
	 * clear all msg
	 */
	void clearAllMsg() {
		while (!msgQueue.isEmpty()) {
			removeMsg(msgQueue.poll());
		}
		if (msgQueue != null) {
			msgQueue.clear();
		}

		// Drop pending display, add and remove messages so a cleared toast is not shown or removed
		// again later.
		this.removeMessages(MESSAGE_DISPLAY);
		this.removeMessages(MESSAGE_ADD_VIEW);
		this.removeMessages(MESSAGE_REMOVE);
	}

	/**
	 * display msg
	 */
	private void displayMsg() {
		// if msgQueue not empty
		if (!msgQueue.isEmpty()) {
			// get first msg
			AppToast appMsg = msgQueue.peek();
			// clear msg if context has been destroyed
			if (appMsg.getContext() == null) {
				msgQueue.poll();
				displayMsg();
				return;
			}

			// if msg is not showing yet
			if (!appMsg.isShowing()) {
				// display msg
				Message msg = this.obtainMessage(MESSAGE_ADD_VIEW);
				msg.obj = appMsg;
				this.sendMessage(msg);
			} else {
				// wait for the msg duration, then try again to display msg
				Message msg = this.obtainMessage(MESSAGE_DISPLAY);
				this.sendMessageDelayed(msg, appMsg.getDuration());
			}
		}
	}

	/**
	 * remove msg
	 * 
	 * @param appMsg
	 *            Msg needed to be removed
	 */
	private void removeMsg(AppToast appMsg) {

		try {
			final WindowManager parent = (WindowManager) appMsg.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if (parent != null) {

				// Non-floating views are hidden and left attached; floating views are removed from
				// the window.
				if (!appMsg.isFloating()) {
					appMsg.getView().setVisibility(View.GONE);
				}
				// the msg to remove
				msgQueue.remove(appMsg);
				if (appMsg.isFloating()) {
					parent.removeView(appMsg.getView());
				} else {
					appMsg.getView().setVisibility(View.INVISIBLE);
				}

				// try to display next msg
				Message msg = this.obtainMessage(MESSAGE_DISPLAY);
				this.sendMessage(msg);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * show Msg
	 * 
	 * @param appMsg
	 */
	private void addMsgToView(AppToast appMsg) {
		View view = appMsg.getView();
		// add view if not attached yet
		if (view.getParent() == null) {
			addWindowView(appMsg.getContext(), view, appMsg.getLayoutParams());
		}
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		// delay remove msg
		Message msg = this.obtainMessage(MESSAGE_REMOVE);
		msg.obj = appMsg;
		this.sendMessageDelayed(msg, appMsg.getDuration());
	}

	public void addWindowView(Context context, View view,
			ViewGroup.LayoutParams layoutParams) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		// Toast window type. NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input pass
		// through to the app.
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.gravity = Gravity.TOP;
		params.windowAnimations = R.style.AppToast;
		params.alpha = 50;
		params.setTitle("Toast");

		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// Offset from the top edge, scaled from 50 units by DensityUtil.
		params.y = DensityUtil.getScaledSize(50);

		windowManager.addView(view, params);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_DISPLAY:
			displayMsg();
			break;
		case MESSAGE_ADD_VIEW:
			AppToast appMsg = (AppToast) msg.obj;
			addMsgToView(appMsg);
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

	private static ToastManager mInstance;
	private static final int MESSAGE_DISPLAY = 794631;
	private static final int MESSAGE_ADD_VIEW = -1040157475;
	private static final int MESSAGE_REMOVE = -1040155167;
}
