package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

/**
 * Stand-in for the 360 account SDK's e-mail registration view (com.qihoo360.accounts.ui.v):
 * registers an e-mail address with a password.
 */
public class RegisterEmailView extends RegisterView {

    public RegisterEmailView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.qihoo_accounts_register_email, R.id.register_email_account,
                R.id.register_email_password, R.id.register_email_auto_read_lisence, R.id.register_email_click);
    }

    @Override
    boolean isAccountValid(Context context, String account) {
        return AddAccountsUtils.isEmailValid(context, account);
    }
}
