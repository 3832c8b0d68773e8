/*
 * Add-account screen that, besides starting the app session, attaches each newly logged-in or
 * registered account to the account manager held by AccountManagerController when that manager is
 * ready. Both success handlers then show a toast, log details in debug builds, set RESULT_OK and
 * finish.
 */
package com.qihoo.lotterymate.activity.login;

import android.os.Bundle;

import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.utils.CommonUtil;

/**
 * This activity is we implement our logic for add accounts.
 *
 */
public class CustomAddAccountsForSsoActivity extends BaseAddAccountActivity {

    protected long mRequestId;
    private AccountManagerController mControl = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The controller is fetched before super.onCreate, so mControl is already set during any
        // setup the base classes run.
        mControl = AccountManagerController.getInstance();
        Log.d(getClass(), "am=" + mControl.getAm());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFinished() {
        super.onFinished();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void closeDialogs() {
        super.closeDialogs();
    }

    @Override
    protected void showCustomDialog(String title, String msg) {
        super.showCustomDialog(title, msg);
    }

    @Override
    protected Bundle getInitParam() {
        return new Bundle();
    }

    @Override
    public void onClickForgetAccount() {

    }

    @Override
    public void handleLoginSuccess(UserTokenInfo info) {

        // Attaching is skipped when the controller is missing, not ready, or has no manager; the
        // session login below runs in every case.
        if (null != mControl
                && mControl.getAMReady()
                && null != mControl.getAm()) {

            // The account is attached under this app's package name.
            mControl.getAm().attachAccount(info.toQihooAccount(), getApplicationContext().getPackageName());

        }
        UserSessionManager.getInstance().loginSuccess(info.toQihooAccount());
        CommonUtil.showToast("登录成功");
        if (DebugSwitch.IS_DEBUG) {
            Log.d(getClass(), "handleLoginSuccess: [info] " + info);
            Log.d(getClass(), "handleLoginSuccess:[QihooAccount] " + info.toQihooAccount());
        }
        // Unlike CustomAddAccountsActivity, a successful login ends this screen with RESULT_OK for
        // the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo info) {

        if (null != mControl
                && mControl.getAMReady()
                && null != mControl.getAm()) {

            mControl.getAm().attachAccount(info.toQihooAccount(), getApplicationContext().getPackageName());

        }
        UserSessionManager.getInstance().loginSuccess(info.toQihooAccount());
        CommonUtil.showToast("注册成功");
        if (DebugSwitch.IS_DEBUG) {
            Log.d(getClass(), "handleRegisterSuccess: [info] " + info);
            Log.d(getClass(), "handleRegisterSuccess:[QihooAccount] " + info.toQihooAccount());
        }
        setResult(RESULT_OK);
        finish();
    }
}
