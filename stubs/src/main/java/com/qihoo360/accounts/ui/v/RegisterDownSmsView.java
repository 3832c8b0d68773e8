package com.qihoo360.accounts.ui.v;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

/**
 * Stand-in for the 360 account SDK's downlink-SMS registration view (com.qihoo360.accounts.ui.v):
 * sends an SMS code to the phone number, then registers the number with the code and a password.
 */
public class RegisterDownSmsView extends RegisterView {

    public RegisterDownSmsView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.qihoo_accounts_register_down_sms, R.id.register_down_sms_phone,
                R.id.register_down_sms_password, R.id.register_down_sms_auto_read_lisence, R.id.register_down_sms_reg);
        findViewById(R.id.register_down_sms_send_code).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = text(R.id.register_down_sms_phone);
                if (AddAccountsUtils.isPhoneNumberValid(getContext(), phone)) {
                    activity().sendSmsCode(phone, (Button) v, null);
                }
            }
        });
    }

    @Override
    boolean isAccountValid(Context context, String account) {
        return AddAccountsUtils.isPhoneNumberValid(context, account);
    }

    @Override
    boolean isExtraInputValid(Context context) {
        return AddAccountsUtils.isSmsCodeValid(context, smsCode());
    }

    @Override
    String smsCode() {
        return text(R.id.register_down_sms_code);
    }
}
