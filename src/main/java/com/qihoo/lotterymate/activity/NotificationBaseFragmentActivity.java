/*
 * Base for screens that can be opened from a notification. It keeps the intent's
 * KEY_FROM_NOTIFICATION flag across recreation, and for such screens it turns the back key into
 * onBack. onBack starts the main screen when it is not running, then finishes.
 */
package com.qihoo.lotterymate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;

public abstract class NotificationBaseFragmentActivity extends BaseActivity {

	public static final String KEY_FROM_NOTIFICATION = "KEY_FROM_NOTIFICATION";
	private boolean fromNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromNotification = getIntent().getBooleanExtra(KEY_FROM_NOTIFICATION, false);
		// After recreation, the saved value replaces the one read from the intent.
		if (savedInstanceState != null) {
			fromNotification = savedInstanceState.getBoolean(KEY_FROM_NOTIFICATION);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(NotificationBaseFragmentActivity.class, "onNewIntent");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed only for notification launches; other keys and normal launches get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && fromNotification) {
			onBack();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	protected void onBack() {
		if (fromNotification) {
			// 从通知进入且主界面未运行时，先启动主界面
			if (!CommonUtils.isActivityRunning(this, MainActivity.class)) {
				Intent intent = new Intent(this, MainActivity.class);
				// Starts the main screen with NEW_TASK and CLEAR_TOP and no transition animation,
				// and then this screen finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}

		// Skips finish when the screen is already finishing.
		if (!isFinishing()) {
			finish();
		}
	}
}
