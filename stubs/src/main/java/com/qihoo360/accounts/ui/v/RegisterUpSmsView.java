package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

/**
 * Stand-in for the 360 account SDK's uplink-SMS registration view (com.qihoo360.accounts.ui.v):
 * registers the phone number with a password; the local sign-in needs no SMS from the phone.
 */
public class RegisterUpSmsView extends RegisterView {

    public RegisterUpSmsView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.qihoo_accounts_register_up_sms, R.id.register_up_sms_phone,
                R.id.register_up_sms_password, R.id.register_up_sms_auto_read_lisence, R.id.register_up_sms_click);
    }

    @Override
    boolean isAccountValid(Context context, String account) {
        return AddAccountsUtils.isPhoneNumberValid(context, account);
    }
}
