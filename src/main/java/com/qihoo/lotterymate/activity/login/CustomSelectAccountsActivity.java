/*
 * Account picker for the SSO login flow. When the user picks a cached account, the picker attaches
 * it to the shared account manager under this app's package, marks the session logged in and
 * closes with RESULT_OK. The register and login actions instead open
 * CustomAddAccountsForSsoActivity for a result. Whatever that child screen returns, this picker
 * also closes, and it passes RESULT_OK on only when the child succeeded.
 */
package com.qihoo.lotterymate.activity.login;

import android.content.Intent;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.ui.a.SelectAccountActivity;
import com.qihoo360.utils.CommonUtil;

public class CustomSelectAccountsActivity extends SelectAccountActivity {

    @Override
    protected void handleAccountSelected(QihooAccount selectedAccount) {
        // If the shared manager is null, only the attach step is skipped; the session login, toast
        // and RESULT_OK still happen.
        QihooAccountManager am = AccountManagerController.getInstance().getAm();
        if (am != null) {
            am.attachAccount(selectedAccount, getApplicationContext().getPackageName());
        }
        UserSessionManager.getInstance().loginSuccess(selectedAccount);
        CommonUtil.showToast("登录成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void handle2register() {
        // 65280 is the register-first type and 255 the login-first type. The request code tells
        // the two flows apart when the result comes back.
        Intent intent = new Intent(CustomSelectAccountsActivity.this, CustomAddAccountsForSsoActivity.class);
        //注册页优先
        initIntent(intent, 65280, "");
        startActivityForResult(intent, Constant.DEFAULT_REQUESTCODE_REGISTACT);

    }

    @Override
    public final void handle2Login() {
        Intent intent = new Intent(CustomSelectAccountsActivity.this, CustomAddAccountsForSsoActivity.class);
        //登录页优先
        initIntent(intent, 255, "");
        startActivityForResult(intent, Constant.DEFAULT_REQUESTCODE_LOGINACT);
    }

    /**
     * Puts the same extras, with the same values, as QihooLoginActivity.initIntent, so a change to
     * the keys has to be made in both places.
     */
    private void initIntent(Intent intent, int addType, String initUser) {
        intent.putExtra("add_type", addType);
        intent.putExtra("init_user", initUser);
        intent.putExtra("add_email_type", AccountManagerController.ACCOUNT_REGISTER_EMAIL_ACTIVE);
        intent.putExtra("add_email", AccountManagerController.ACCOUNT_REGISTER_NEED_EMAIL);
        intent.putExtra("add_mobile_type", AccountManagerController.ACCOUNT_REGISTER_MOBILE_TYPE);

        intent.putExtra("client_auth_from", Constant.FROM_ANDROID);
        intent.putExtra("client_auth_sign_key", "YOUR_SIGN_KEY");
        intent.putExtra("client_auth_crypt_key", "YOUR_CRYPT_KEY");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any other result code this activity sets no result, so its caller gets Android's
        // default RESULT_CANCELED. The picker finishes either way, so the user never lands back on
        // it.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        finish();
    }

}
