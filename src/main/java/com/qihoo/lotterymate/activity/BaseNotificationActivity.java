/*
 * Base for screens that can be opened from a notification: a flag read from the launching intent,
 * or restored from saved state after recreation, decides how back behaves. When the flag is set,
 * the back key goes through onBack, which reopens MainActivity in a new cleared task if it is not
 * running and then finishes this screen.
 */
package com.qihoo.lotterymate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.AppUtils;

public class BaseNotificationActivity extends BaseActivity {
    public static final String KEY_FROM_NOTIFICATION = "KEY_FROM_NOTIFICATION";
    protected boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotification = getIntent().getBooleanExtra(KEY_FROM_NOTIFICATION, false);
        // A restored bundle overrides the intent extra, keeping the value saved in
        // onSaveInstanceState.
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
    public void onClick(View v) {

    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fromNotification) {
            onBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    protected void onBack() {
        if (fromNotification && !AppUtils.isActivityRunning(this, MainActivity.class)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Zero animations make the switch to MainActivity show no transition.
            overridePendingTransition(0, 0);
        }
        // Guards against finishing twice when onBack runs while the activity is already finishing.
        if (!this.isFinishing()) {
            finish();
        }
    }

    public boolean isFromNotification() {
        return fromNotification;
    }
}
