/*
 * Final step of password recovery: takes the new password and sends it, with the account and SMS
 * code from the previous screen, to the account service's findAccountPwd call, then on success
 * signs the user in with the returned token. doSavePwd validates the inputs locally, guards
 * against a second submission with mSendSmsPending, and shows a progress dialog until
 * mFindPwdListener answers. handleFindPwdResult turns the response into a UserTokenInfo, reading
 * the Q and T tokens from cookies or, failing that, from the JSON body. Success returns RESULT_OK
 * and errors return RESULT_CODE_ERROR, and both close the screen.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.ClearableEditText;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveNewPwdActivity extends BaseActivity {
    private static final String INTENT_KEY_ACCOUNT="account";
    private static final String INTENT_KEY_VERTIFYCODE="vertifyCode";
    /**
     * Returned to the caller when the request fails or yields no token.
     * FindPwdPhoneVertifyActivity acts only on RESULT_OK, so this result leaves the user on the
     * code screen.
     */
    public static final int RESULT_CODE_ERROR=12;
    private ClearableEditText edtNewPwd;
    private Button btnSave;
    private CustomProgressDialog progress;
    /**
     * Guards doSavePwd against a second submission. It starts false, is set just before the
     * request and is cleared by both listener callbacks.
     */
    private boolean mSendSmsPending;
    private String account;
    private String vertifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_new_pwd);
        initCustomeHeader(R.drawable.navigation_back, "找回密码", null);
        // Account and code are fixed for the life of the screen; only the password is typed here.
        account=getIntent().getStringExtra(INTENT_KEY_ACCOUNT);
        vertifyCode=getIntent().getStringExtra(INTENT_KEY_VERTIFYCODE);
        edtNewPwd= (ClearableEditText) findViewById(R.id.edt_new_pwd);
        btnSave= (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        progress = new CustomProgressDialog(SaveNewPwdActivity.this);
    }

    @Override
    public void downloadEnd(IModel response) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.btn_save:
                doSavePwd();
                break;
            default:
                break;
        }
    }

    public static void launch(Activity activity,String phoneNum,String vertifyCode,int reqCode){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(INTENT_KEY_ACCOUNT,phoneNum);
        intent.putExtra(INTENT_KEY_VERTIFYCODE,vertifyCode);
        intent.setClass(activity, SaveNewPwdActivity.class);
        activity.startActivityForResult(intent,reqCode);
    }

    private final void doSavePwd() {
        AddAccountsUtils.hideSoftInput(this, edtNewPwd);
        if (mSendSmsPending) {
            return;
        }

        final String newpwd = edtNewPwd.getText().toString();

        // All three checks run before the pending flag is set, so a rejected input leaves nothing
        // to undo and the user can correct it and tap again.
        if(!AddAccountsUtils.isPhoneNumberValid(this, account)) {
            return;
        }
        if (!AddAccountsUtils.isPasswordValid(this, newpwd)) {
            return;
        }
        if(!AddAccountsUtils.isCaptchaValid(this, vertifyCode)) {
            return;
        }

        mSendSmsPending = true;
        progress.show();
        ClientAuthKey clientAuthKey = new ClientAuthKey(Constant.FROM_ANDROID, "SIGN_KEY_PLACEHOLDER", "CRYPT_KEY_PLACEHOLDER");
        QucRpc SendSmsCode = new QucRpc(this, clientAuthKey, getMainLooper(), mFindPwdListener);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("smscode", vertifyCode));
        // The password is sent as its MD5 digest, not as typed.
        params.add(new BasicNameValuePair("newpwd", MD5Util.getMD5code(newpwd)));
        // autoLogin is set to 1. The success path expects login tokens in the response and treats
        // their absence as an error.
        params.add(new BasicNameValuePair("autoLogin", "1"));
        params.add(new BasicNameValuePair("sec_type", "data"));

        SendSmsCode.request("CommonAccount.findAccountPwd", params, null, null, null, "user");
    }

    // 找回结果
    private final IQucRpcListener mFindPwdListener = new IQucRpcListener() {

        public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
            // Both callbacks clear the pending flag and dismiss the dialog first, before the
            // handlers below finish the screen.
            mSendSmsPending = false;
            if (progress != null) {
                progress.dismiss();
            }
            SaveNewPwdActivity.this.handleSavePwdSuccess(rpcResInfo);
        }

        public void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo) {
            mSendSmsPending = false;
            if (progress != null) {
                progress.dismiss();
            }

            handleSavePwdError(type, errorCode, errorDesp);
        }
    };

    private final void handleSavePwdSuccess(RpcResponseInfo rpcResInfo) {
        // info is null only when no token pair was found.
        UserTokenInfo info = handleFindPwdResult(account, rpcResInfo);
        if (info != null) {
            String password = edtNewPwd.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                Bundle array = new Bundle();
                array.putString("qihoo_key", DesUtil.encryptDES(password,"DES_KEY_PLACEHOLDER"));
            }
            AppToastUtil.showToast("登录成功");
            Log.d(getClass(), "handleLoginSuccess: " + info.toQihooAccount().toString());
            // The account built from the token info becomes the logged-in session before this
            // screen reports RESULT_OK, so the screens that close after it do so with the user
            // signed in.
            UserSessionManager.getInstance().loginSuccess(info.toQihooAccount());

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Tokens are taken as a pair from one source: cookies Q and T if both are non-empty, otherwise
     * JSON fields q and t. For example, cookies holding only Q give cookieT = "", so both tokens
     * are read from the JSON. If either JSON value is empty too, an error is reported and null is
     * returned.
     */
    private final UserTokenInfo handleFindPwdResult(String username, RpcResponseInfo result) {
        final UserTokenInfo info = new UserTokenInfo();
        final JSONObject j = result.getJsonObject();
        final String cookieQ;
        final String cookieT;
        // the result may be a json string or callback with cookies
        final Map<String, String> cookies = result.getCookies();
        // A missing cookie map or a missing key becomes the empty string, so the single emptiness
        // test below covers both cases.
        if (cookies != null && cookies.containsKey("Q")) {
            cookieQ = cookies.get("Q");
        } else {
            cookieQ = "";
        }
        if (cookies != null && cookies.containsKey("T")) {
            cookieT = cookies.get("T");
        } else {
            cookieT = "";
        }
        if (TextUtils.isEmpty(cookieQ) || TextUtils.isEmpty(cookieT)) {
            // from json string
            String jsonQ = j.optString("q");
            String jsonT = j.optString("t");
            if (TextUtils.isEmpty(jsonQ) || TextUtils.isEmpty(jsonT)) {
                // no token info found
                handleSavePwdError(10002, 20002, null);
                // handleSavePwdError has already finished the activity, and returning null tells
                // handleSavePwdSuccess to skip the login.
                return null;
            }
            info.q = jsonQ;
            info.t = jsonT;
        } else {
            info.q = cookieQ;
            info.t = cookieT;
        }
        // start filling info
        info.u = username;
        // The profile fields always come from the JSON body, whichever source supplied the tokens.
        // optString and optInt yield empty text or 0 for absent keys, so a sparse response still
        // produces an info object.
        info.qid = j.optString("qid");
        info.mUsername = j.optString("username");
        info.mLoginEmail = j.optString("loginemail");
        info.mNickname = j.optString("nickname");
        // Any non-zero head_flag becomes true; an absent key reads as 0 and gives false.
        info.mAvatorFlag = j.optInt("head_flag") != 0;
        info.mAvatorUrl = j.optString("head_pic");
        JSONObject secMobile = j.optJSONObject("secmobile");
        // secmobile is optional. Without it, the phone zone and number fields are left unset.
        if (secMobile != null) {
            info.mSecPhoneZone = secMobile.optString("zone");
            info.mSecPhoneNumber = secMobile.optString("number");
        }
        info.mSecEmail = j.optString("secemail");
        // The whole response object is kept alongside the parsed fields.
        info.orgInfo = j;
        return info;
    }

    /**
     * Server errors and a missing token both end here. Each shows a toast, returns
     * RESULT_CODE_ERROR and closes the screen, which sends the user back to the code screen.
     */
    private final void handleSavePwdError(int errorType, int errorCode, String errorDesp) {
        AddAccountsUtils.showErrorToast(this, 5, errorType, errorCode, errorDesp);
        setResult(RESULT_CODE_ERROR);
        finish();
    }
}
