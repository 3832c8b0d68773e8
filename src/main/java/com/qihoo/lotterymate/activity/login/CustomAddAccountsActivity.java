/*
 * Add-account screen on top of BaseAddAccountActivity. On login or registration it shows a toast,
 * logs the account in debug builds and hands the account to UserSessionManager. Unlike the SSO
 * variant, its success handlers neither set a result nor finish the activity.
 */
package com.qihoo.lotterymate.activity.login;

import android.os.Bundle;

import com.qihoo.lotterymate.activity.FindAccountActivity;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.utils.CommonUtil;

/**
 * This activity is we implement our logic for add accounts.
 *
 */
public class CustomAddAccountsActivity extends BaseAddAccountActivity {

    protected long mRequestId;

    @Override
    protected void onFinished() {
        super.onFinished();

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
        // An empty bundle means no initial parameters are given to the parent.
        return new Bundle();
    }

    @Override
    public void handleLoginSuccess(UserTokenInfo info) {
        AppToastUtil.showToast("登录成功");
        // Account details are written to the log only in debug builds.
        if (DebugSwitch.IS_DEBUG) {
            Log.d(getClass(), "handleLoginSuccess: " + info.toQihooAccount().toString());
        }
        UserSessionManager.getInstance().loginSuccess(info.toQihooAccount());
    }

    @Override
    public void handleRegisterSuccess(UserTokenInfo info) {
        CommonUtil.showToast("注册成功");
        if (DebugSwitch.IS_DEBUG) {
            Log.d(getClass(), "handleRegisterSuccess: " + info);
        }
        UserSessionManager.getInstance().loginSuccess(info.toQihooAccount());
    }


    @Override
    public void onClickForgetAccount() {
        // The forgotten-account link opens FindAccountActivity.
        FindAccountActivity.launch(this);
    }

}
