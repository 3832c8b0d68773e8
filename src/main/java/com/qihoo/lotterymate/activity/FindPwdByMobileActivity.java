/*
 * Collects a phone number for password recovery, asks the account service to text a verification
 * code to it, and on success opens FindPwdPhoneVertifyActivity with request code 121. The header's
 * right button starts the send, the left button closes the screen, and a text link opens a help
 * page in BrowserActivity. mSendSmsPending is set before the request and cleared by both listener
 * callbacks, so only one send is in flight at a time. When the later steps report RESULT_OK back
 * under 121, this screen finishes too.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPwdByMobileActivity extends BaseActivity {
    private ClearableEditText edt;
    private TextView tvOtherWays;
    private CustomProgressDialog progress;

    /**
     * True from the moment a send request is issued until its listener reports success or error.
     * doSendSmsCode returns early while it is set, so repeated taps on the next button do not send
     * duplicate codes.
     */
    private boolean mSendSmsPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initCustomeHeader(R.drawable.navigation_back, "找回密码", "下一步");
        progress = new CustomProgressDialog(this);
        edt = (ClearableEditText) findViewById(R.id.edt_phonenum);
        tvOtherWays = (TextView) findViewById(R.id.tv_find_by_otherway);
        tvOtherWays.setOnClickListener(this);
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
                doSendSmsCode();
                break;
            case R.id.tv_find_by_otherway:
                BrowserActivity.launch(this,"http://m.app.example/guide/zqbfindpwd?ref=android","找回密码");
                break;
            default:
                break;
        }
    }


    // 发送短信结果
    private final IQucRpcListener mSendSmsCodeListener = new IQucRpcListener() {

        @Override
        public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
            // Both callbacks clear the pending flag and dismiss the dialog shown in doSendSmsCode
            // before handling the outcome, so the user can retry after an error.
            mSendSmsPending = false;
            if (progress != null) {
                progress.dismiss();
            }
            handleSendSmsCodeSuccess(rpcResInfo);

        }

        @Override
        public void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo) {
            mSendSmsPending = false;
            if (progress != null) {
                progress.dismiss();
            }
            handleSendSmsCodeError(type, errorCode, errorDesp);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 121 is the request code handleSendSmsCodeSuccess passes to FindPwdPhoneVertifyActivity.
        // That screen returns RESULT_OK only after the new password has been saved, so the
        // recovery flow is complete and this screen closes as well.
        if (requestCode == 121&&resultCode==RESULT_OK){
            finish();
        }

    }

    /**
     * Starts this screen for a result under the caller's reqCode; SINGLE_TOP keeps a second copy
     * from being stacked if it is already on top.
     */
    public static void launch(Activity activity, int reqCode){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(activity, FindPwdByMobileActivity.class);
        activity.startActivityForResult(intent,reqCode);
    }

    public String getPhone() {
        return edt.getText().toString();
    }

    private final void doSendSmsCode() {
        // The keyboard is hidden even when a send is already pending or the number is rejected.
        CommonUtils.hideInputMethod(edt);
        if (mSendSmsPending) {
            return;
        }
        // 检查电话号码的有效性
        final String phoneNumber = getPhone();
        // An invalid number stops here, before the pending flag or the progress dialog are
        // touched, so nothing needs undoing.
        if (!AddAccountsUtils.isPhoneNumberValid(this, phoneNumber)) {
            return;
        }
        mSendSmsPending = true;
        // 显示发送的进度提示
        progress.show();
        ClientAuthKey clientAuthKey = new ClientAuthKey(Constant.FROM_ANDROID, "SIGN_KEY_PLACEHOLDER", "CRYPT_KEY_PLACEHOLDER");
        // QucRpc is given the main looper together with the listener, and that listener dismisses
        // the dialog and starts activities, which is work for that thread.
        QucRpc SendSmsCode = new QucRpc(this, clientAuthKey, getMainLooper(), mSendSmsCodeListener);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", phoneNumber));
        params.add(new BasicNameValuePair("condition", "1"));//1：找回密码
        // mid carries this device's identifier from DeviceUtils, alongside the account and the
        // recovery condition.
        params.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(this)));

        SendSmsCode.request("CommonAccount.sendSmsCode", params, null, null);
    }

    private final void handleSendSmsCodeSuccess(RpcResponseInfo rpcResInfo) {
        // The phone number is read again from the edit box when the callback runs, so the next
        // screen gets whatever text the box holds at that moment, even if it was edited while the
        // request was pending.
        FindPwdPhoneVertifyActivity.launch(this, getPhone(),121);
    }

    private final void handleSendSmsCodeError(int type, int errorCode, String errorDesp) {
        // Error codes 1660 and 1105 are shown with the app's own valid-phone message, and any
        // other code shows the server's description. For example, errorCode 1105 gives the
        // localized string, while errorCode 1 gives errorDesp.
        AddAccountsUtils.showErrorToast(this, 3, type, errorCode, errorCode == 1660 || errorCode == 1105
                ? getResources().getString(R.string.qihoo_accounts_findpwd_valid_phone) : errorDesp);
    }
}
