package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

/**
 * Part of the stand-in for the 360 account SDK's registration views (com.qihoo360.accounts.ui.v):
 * an account field, a password field, the licence checkbox and the register button, registering
 * through the AddAccountActivity that holds the view.
 */
abstract class RegisterView extends LinearLayout {

    private final int accountId;
    private final int passwordId;
    private final int licenseCheckId;

    RegisterView(Context context, AttributeSet attrs, int layout, int accountId, int passwordId,
            int licenseCheckId, int clickId) {
        super(context, attrs);
        this.accountId = accountId;
        this.passwordId = passwordId;
        this.licenseCheckId = licenseCheckId;
        setOrientation(VERTICAL);
        inflate(context, layout, this);
        findViewById(clickId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommandReg();
            }
        });
    }

    public void doCommandReg() {
        Context context = getContext();
        if (!((CheckBox) findViewById(licenseCheckId)).isChecked()) {
            Toast.makeText(context, R.string.qihoo_accounts_read_license_first, Toast.LENGTH_SHORT).show();
            return;
        }
        String account = text(accountId);
        String password = text(passwordId);
        if (!isAccountValid(context, account) || !AddAccountsUtils.isPasswordValid(context, password)
                || !isExtraInputValid(context)) {
            return;
        }
        AddAccountsUtils.hideSoftInput(context, this);
        activity().register(account, password, smsCode());
    }

    abstract boolean isAccountValid(Context context, String account);

    boolean isExtraInputValid(Context context) {
        return true;
    }

    String smsCode() {
        return null;
    }

    String text(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    AddAccountActivity activity() {
        Context context = getContext();
        while (!(context instanceof AddAccountActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (AddAccountActivity) context;
    }
}
