package com.qihoo360.accounts.ui.model;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.qihoo360.accounts.R;

/**
 * Stand-in for the 360 account SDK's form helpers (com.qihoo360.accounts.ui.model.AddAccountsUtils):
 * input checks that tell the user what is wrong, the error toast of each step, the resend countdown
 * of an SMS code button and hiding the keyboard.
 */
public class AddAccountsUtils {

    private static final int CODE_TIMER_SECONDS = 60;

    public static boolean isPhoneNumberValid(Context context, String phone) {
        return check(context, phone != null && phone.matches("1\\d{10}"), R.string.qihoo_accounts_phone_invalid);
    }

    public static boolean isEmailValid(Context context, String email) {
        return check(context, email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), R.string.qihoo_accounts_email_invalid);
    }

    public static boolean isSmsCodeValid(Context context, String code) {
        return check(context, code != null && code.matches("\\d{4,8}"), R.string.qihoo_accounts_sms_code_invalid);
    }

    public static boolean isPasswordValid(Context context, String password) {
        return check(context, password != null && password.length() >= 6 && password.length() <= 20,
                R.string.qihoo_accounts_password_invalid);
    }

    public static boolean isCaptchaValid(Context context, String captcha) {
        return check(context, !TextUtils.isEmpty(captcha), R.string.qihoo_accounts_captcha_invalid);
    }

    /**
     * @param step 1 login, 2 register, 3 send SMS code, 4 send it again, 5 find password
     */
    public static void showErrorToast(Context context, int step, int type, int code, String msg) {
        int title;
        switch (step) {
            case 1:
                title = R.string.qihoo_accounts_error_login;
                break;
            case 2:
                title = R.string.qihoo_accounts_error_register;
                break;
            case 5:
                title = R.string.qihoo_accounts_error_find_pwd;
                break;
            default:
                title = R.string.qihoo_accounts_error_send_sms;
                break;
        }
        String text = TextUtils.isEmpty(msg) ? context.getString(title) : msg;
        Toast.makeText(context, context.getString(R.string.qihoo_accounts_error_format, text, code), Toast.LENGTH_SHORT).show();
    }

    /**
     * Disables the button and counts down until the code may be sent again.
     */
    public static void startCodeTimer(final Context context, final Button button) {
        final CharSequence text = button.getText();
        button.setEnabled(false);
        new CountDownTimer(CODE_TIMER_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(context.getString(R.string.qihoo_accounts_resend_countdown, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static boolean check(Context context, boolean valid, int message) {
        if (!valid) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
