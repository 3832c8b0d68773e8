/*
 * Second step of password recovery: shows which number the SMS code went to, lets the user resend
 * it, and passes the typed code on to SaveNewPwdActivity. The phone number arrives as an intent
 * extra from the previous step, and without it the screen closes at once. The resend button is
 * driven by AddAccountsUtils.startCodeTimer, which is started on open and again after each
 * successful resend. mSendAgainPending keeps a second resend from starting while one is running.
 * When SaveNewPwdActivity reports RESULT_OK under REQUESTCODE_SAVE, this screen returns RESULT_OK
 * to its caller and finishes.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPwdPhoneVertifyActivity extends BaseActivity {
    private static final String INTENT_KEY_PHONENUM = "phonenum";
    /**
     * Request code for SaveNewPwdActivity. Only a RESULT_OK reply under this code ends this
     * screen, so an error result leaves the user here to try again.
     */
    private static final int REQUESTCODE_SAVE = 122;
    private TextView tvMsg;
    private Button btnSendAgain;
    private ClearableEditText edtCode;
    private String phoneNum;

    /**
     * Set while a resend request is in flight and cleared by both callbacks of
     * mSendSmsCodeListener.
     */
    private boolean mSendAgainPending = false;
    private CustomProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneNum = getIntent().getStringExtra(INTENT_KEY_PHONENUM);
        // An empty or missing number finishes before setContentView, so the view fields stay null.
        // No layout is shown, so no click can reach them.
        if (TextUtils.isEmpty(phoneNum)) {
            AppToastUtil.showToast("手机号码有误");
            finish();
        } else {
            setContentView(R.layout.activity_findpwd_phonevertify);
            initCustomeHeader(R.drawable.navigation_back, "找回密码", "下一步");
            tvMsg = (TextView) findViewById(R.id.tv_msg);
            btnSendAgain = (Button) findViewById(R.id.btn_sendsms_again);
            edtCode = (ClearableEditText) findViewById(R.id.edt_vertify_code);
            btnSendAgain.setOnClickListener(this);
            String msg = ("验证码已发送到您的手机:\n" + phoneNum);
            // Colours the text from the first occurrence of the number to the end of msg. Because
            // the fixed prefix holds no digits, that occurrence is the appended number. With an
            // 11-digit number, start is msg.length() - 11 and end is msg.length().
            int start = msg.indexOf(phoneNum);
            int end = msg.length();
            tvMsg.setText(CommonUtils.setSubStrColor(msg, start, end, getResources().getColor(R.color.green_standard)));
            // The first code was already sent by the previous screen, so the resend timer starts
            // as soon as this screen opens.
            AddAccountsUtils.startCodeTimer(this, btnSendAgain);
            progress = new CustomProgressDialog(this);
        }
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.header_right_menu:
                doCommandCommitCaptcha();
                break;
            case R.id.btn_sendsms_again:
                doCommandSendAgain();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUESTCODE_SAVE&&resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void doCommandCommitCaptcha() {
        AddAccountsUtils.hideSoftInput(this, edtCode);
        String vertifyCode = edtCode.getText().toString();
        // Only the format of the code is checked here. The server sees the code later, together
        // with the new password, in SaveNewPwdActivity.
        if (!AddAccountsUtils.isSmsCodeValid(this, vertifyCode)) {
            return;
        }
        SaveNewPwdActivity.launch(this, phoneNum, vertifyCode, REQUESTCODE_SAVE);

    }

    private void doCommandSendAgain() {
        AddAccountsUtils.hideSoftInput(this, edtCode);
        // Repeated taps while a resend is outstanding are ignored; only mSendSmsCodeListener
        // clears this flag.
        if (mSendAgainPending) {
            return;
        }
        mSendAgainPending = true;
        progress.show();
        ClientAuthKey clientAuthKey = new ClientAuthKey(Constant.FROM_ANDROID, "SIGN_KEY_PLACEHOLDER", "CRYPT_KEY_PLACEHOLDER");
        QucRpc SendSmsCode = new QucRpc(this, clientAuthKey, getMainLooper(), mSendSmsCodeListener);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", phoneNum));
        // Same parameters as the first send, built from the stored number, so the request asks for
        // a fresh recovery code for the same account.
        params.add(new BasicNameValuePair("condition", "1"));
        params.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(this)));

        SendSmsCode.request("CommonAccount.sendSmsCode", params, null, null);

    }

    // 再次发送短信结果
    private final IQucRpcListener mSendSmsCodeListener = new IQucRpcListener() {

        @Override
        public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
            mSendAgainPending = false;
            if (progress != null) {
                progress.dismiss();
            }
            // A successful resend restarts the timer on the resend button instead of moving on.
            AddAccountsUtils.startCodeTimer(FindPwdPhoneVertifyActivity.this, btnSendAgain);
        }

        @Override
        public void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo) {
            mSendAgainPending = false;
            if (progress != null) {
                progress.dismiss();
            }
            handleSendAgainError(type, errorCode, errorDesp);

        }
    };

    /**
     * Shows the server's description unchanged, unlike the first step, which substitutes its own
     * message for two error codes.
     */
    private final void handleSendAgainError(int type, int errorCode, String errorDesp) {
        AddAccountsUtils.showErrorToast(this, 4, type, errorCode, errorDesp);
    }

    /**
     * The number is carried in the INTENT_KEY_PHONENUM extra that onCreate requires, and the
     * result comes back to the caller under reqCode.
     */
    public static void launch(Activity activity, String phonenum,int reqCode) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_PHONENUM, phonenum);
        intent.setClass(activity, FindPwdPhoneVertifyActivity.class);
        activity.startActivityForResult(intent,reqCode);
    }


}
