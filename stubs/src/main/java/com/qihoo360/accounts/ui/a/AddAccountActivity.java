package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.accounts.R;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.model.AddAccountsUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the 360 account SDK's sign-in screen (com.qihoo360.accounts.ui.a.AddAccountActivity):
 * login, registration by phone (SMS up or down) or e-mail, and password recovery by phone, each
 * signing in through QucRpc. The subclass supplies the content view (default
 * layout/qihoo_accounts_add_account), adjusts the views and receives the signed-in account.
 * Extras (or getInitParam()): add_type 255 opens login and 65280 registration, init_user fills the
 * account, add_mobile_type 1 registers by uplink SMS and otherwise by downlink SMS, client_auth_*
 * make the ClientAuthKey. Back cancels.
 */
public abstract class AddAccountActivity extends Activity {

    private static final int VIEW_LOGIN = 0;
    private static final int VIEW_REG_EMAIL = 1;
    private static final int VIEW_REG_UP_SMS = 2;
    private static final int VIEW_REG_DOWN_SMS = 3;
    private static final int VIEW_FINDPWD_MOBILE = 6;
    private static final int VIEW_FINDPWD_CAPTCHA = 7;
    private static final int VIEW_FINDPWD_SAVE_PWD = 8;

    protected View mLoginView;
    protected View mRegLayout;
    protected View mFindPwdLayout;
    protected View mFindPwdByMobileView;
    protected View mFindPwdByMobileCaptchaView;
    protected View mFindPwdByMobileSavePwdView;
    protected final Container mContainer = new Container();

    private ClientAuthKey mClientAuthKey;
    private int mAddType;
    private int mRegisterView;
    private ProgressDialog mProgress;
    private String mFindPwdPhone;
    private String mFindPwdCode;

    /**
     * Switches between the login, registration and password recovery views.
     */
    public class Container {
        public void showAddAccountsView(int type) {
            show(type);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getInitParam();
        if (params == null || params.isEmpty()) {
            params = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        }
        mClientAuthKey = new ClientAuthKey(params.getString("client_auth_from"),
                params.getString("client_auth_sign_key"), params.getString("client_auth_crypt_key"));
        mAddType = params.getInt("add_type", 255);
        mRegisterView = params.getInt("add_mobile_type", 2) == 1 ? VIEW_REG_UP_SMS : VIEW_REG_DOWN_SMS;

        handleSetContentView(savedInstanceState);
        mLoginView = findViewById(R.id.qihoo_accounts_login_view);
        mRegLayout = findViewById(R.id.qihoo_accounts_reg_layout);
        mFindPwdLayout = findViewById(R.id.qihoo_accounts_findpwd_layout);
        mFindPwdByMobileView = findViewById(R.id.qihoo_accounts_findpwd_by_mobile_view);
        mFindPwdByMobileCaptchaView = findViewById(R.id.qihoo_accounts_findpwd_by_mobile_captcha_view);
        mFindPwdByMobileSavePwdView = findViewById(R.id.qihoo_accounts_findpwd_by_mobile_savepwd_view);
        setDefaultActions();
        handleSetCustomViewAction();

        TextView account = (TextView) findViewById(R.id.qihoo_accounts_login_account);
        String initUser = params.getString("init_user");
        if (account != null && !TextUtils.isEmpty(initUser)) {
            account.setText(initUser);
        }
        show(mAddType == 65280 ? mRegisterView : VIEW_LOGIN);
    }

    protected void handleSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.qihoo_accounts_add_account);
    }

    /**
     * Called once the views are found and their default actions set.
     */
    protected void handleSetCustomViewAction() {
    }

    /**
     * Called each time a view type is shown, after its header is set.
     */
    protected void onShowView(int nowViewType) {
    }

    /**
     * Called after a successful sign-in has been handed over: closes the screen.
     */
    protected void onFinished() {
        closeDialogs();
        if (!isFinishing()) {
            finish();
        }
    }

    protected void closeDialogs() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    protected void showCustomDialog(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.qihoo_accounts_ok, null).show();
    }

    /**
     * Init parameters to use instead of the intent's extras; null or empty keeps the extras.
     */
    protected Bundle getInitParam() {
        return null;
    }

    public abstract void handleLoginSuccess(UserTokenInfo info);

    public abstract void handleRegisterSuccess(UserTokenInfo info);

    public abstract void onClickForgetAccount();

    @Override
    public void onBackPressed() {
        if (mLoginView != null && mLoginView.getVisibility() != View.VISIBLE && mAddType != 65280) {
            show(VIEW_LOGIN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers an account from one of the registration views.
     */
    public void register(final String account, String password, String smsCode) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
        if (smsCode != null) {
            params.add(new BasicNameValuePair("smscode", smsCode));
        }
        rpc("CommonAccount.register", params, 2, account, true);
    }

    /**
     * Sends an SMS code to the phone and starts the resend countdown on the button.
     */
    public void sendSmsCode(String phone, final Button resend, final Runnable onSent) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", phone));
        params.add(new BasicNameValuePair("condition", "1"));
        params.add(new BasicNameValuePair("mid", DeviceUtils.getDeviceId(this)));
        showProgress();
        new QucRpc(this, mClientAuthKey, getMainLooper(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
                closeDialogs();
                if (resend != null) {
                    AddAccountsUtils.startCodeTimer(AddAccountActivity.this, resend);
                }
                if (onSent != null) {
                    onSent.run();
                }
            }

            @Override
            public void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo) {
                closeDialogs();
                AddAccountsUtils.showErrorToast(AddAccountActivity.this, 3, type, errorCode, errorDesp);
            }
        }).request("CommonAccount.sendSmsCode", params, null, null);
    }

    private void setDefaultActions() {
        onClick(mLoginView, R.id.qihoo_accounts_login_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = text(mLoginView, R.id.qihoo_accounts_login_account);
                String password = text(mLoginView, R.id.qihoo_accounts_login_password);
                if (TextUtils.isEmpty(account)) {
                    AddAccountsUtils.showErrorToast(AddAccountActivity.this, 1, 0, 0, getString(R.string.qihoo_accounts_account_empty));
                    return;
                }
                if (!AddAccountsUtils.isPasswordValid(AddAccountActivity.this, password)) {
                    return;
                }
                AddAccountsUtils.hideSoftInput(AddAccountActivity.this, v);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("account", account));
                params.add(new BasicNameValuePair("password", MD5Util.getMD5code(password)));
                rpc("CommonAccount.login", params, 1, account, false);
            }
        });
        onClick(mLoginView, R.id.login_forget_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(VIEW_FINDPWD_MOBILE);
            }
        });
        onClick(mLoginView, R.id.qihoo_accounts_login_forget_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickForgetAccount();
            }
        });
        onClick(mLoginView, R.id.qihoo_accounts_login_register, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(mRegisterView);
            }
        });
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        onClick(mRegLayout, R.id.qihoo_accounts_top_back, back);
        onClick(mFindPwdLayout, R.id.qihoo_accounts_top_back, back);
        onClick(mFindPwdByMobileView, R.id.findpwd_by_mobile_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = text(mFindPwdByMobileView, R.id.qihoo_accounts_findpwd_phone);
                if (AddAccountsUtils.isPhoneNumberValid(AddAccountActivity.this, phone)) {
                    AddAccountsUtils.hideSoftInput(AddAccountActivity.this, v);
                    sendSmsCode(phone, mFindPwdByMobileCaptchaView == null ? null
                            : (Button) mFindPwdByMobileCaptchaView.findViewById(R.id.qihoo_accounts_findpwd_resend), new Runnable() {
                        @Override
                        public void run() {
                            mFindPwdPhone = phone;
                            show(VIEW_FINDPWD_CAPTCHA);
                        }
                    });
                }
            }
        });
        onClick(mFindPwdByMobileCaptchaView, R.id.qihoo_accounts_findpwd_resend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(mFindPwdPhone, (Button) v, null);
            }
        });
        onClick(mFindPwdByMobileCaptchaView, R.id.findpwd_by_mobile_captcha_commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = text(mFindPwdByMobileCaptchaView, R.id.qihoo_accounts_findpwd_captcha);
                if (AddAccountsUtils.isSmsCodeValid(AddAccountActivity.this, code)) {
                    mFindPwdCode = code;
                    show(VIEW_FINDPWD_SAVE_PWD);
                }
            }
        });
        if (mFindPwdByMobileSavePwdView != null) {
            final EditText newPwd = (EditText) mFindPwdByMobileSavePwdView.findViewById(R.id.qihoo_accounts_findpwd_new_pwd);
            View showPwd = mFindPwdByMobileSavePwdView.findViewById(R.id.findpwd_by_mobile_savePwd_show_password);
            if (newPwd != null && showPwd instanceof CompoundButton) {
                ((CompoundButton) showPwd).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        newPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                                : PasswordTransformationMethod.getInstance());
                    }
                });
            }
        }
        onClick(mFindPwdByMobileSavePwdView, R.id.qihoo_accounts_findpwd_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = text(mFindPwdByMobileSavePwdView, R.id.qihoo_accounts_findpwd_new_pwd);
                if (AddAccountsUtils.isPasswordValid(AddAccountActivity.this, password)) {
                    AddAccountsUtils.hideSoftInput(AddAccountActivity.this, v);
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("account", mFindPwdPhone));
                    params.add(new BasicNameValuePair("smscode", mFindPwdCode));
                    params.add(new BasicNameValuePair("newpwd", MD5Util.getMD5code(password)));
                    params.add(new BasicNameValuePair("autoLogin", "1"));
                    rpc("CommonAccount.findAccountPwd", params, 5, mFindPwdPhone, false);
                }
            }
        });
    }

    private void show(int type) {
        setVisible(mLoginView, type == VIEW_LOGIN);
        setVisible(mRegLayout, type >= 1 && type <= 5);
        setVisible(mFindPwdLayout, type >= VIEW_FINDPWD_MOBILE);
        if (mRegLayout != null) {
            setVisible(mRegLayout.findViewById(R.id.register_email), type == VIEW_REG_EMAIL || type == 5);
            setVisible(mRegLayout.findViewById(R.id.register_up_sms_view), type == VIEW_REG_UP_SMS);
            setVisible(mRegLayout.findViewById(R.id.register_down_sms_view), type == VIEW_REG_DOWN_SMS || type == 4);
        }
        setVisible(mFindPwdByMobileView, type == VIEW_FINDPWD_MOBILE);
        setVisible(mFindPwdByMobileCaptchaView, type == VIEW_FINDPWD_CAPTCHA);
        setVisible(mFindPwdByMobileSavePwdView, type == VIEW_FINDPWD_SAVE_PWD);

        View header = type >= VIEW_FINDPWD_MOBILE ? mFindPwdLayout : mRegLayout;
        if (type != VIEW_LOGIN && header != null) {
            TextView title = (TextView) header.findViewById(R.id.qihoo_accounts_top_title);
            TextView right = (TextView) header.findViewById(R.id.qihoo_accounts_top_right);
            final int next;
            if (type >= VIEW_FINDPWD_MOBILE) {
                title.setText(R.string.qihoo_accounts_find_password);
                next = -1;
            } else if (type == VIEW_REG_EMAIL || type == 5) {
                title.setText(R.string.qihoo_accounts_reg_email);
                next = mRegisterView;
            } else {
                title.setText(R.string.qihoo_accounts_reg_phone);
                next = VIEW_REG_EMAIL;
            }
            if (right != null) {
                right.setVisibility(next < 0 ? View.GONE : View.VISIBLE);
                right.setText(next == VIEW_REG_EMAIL ? R.string.qihoo_accounts_reg_email : R.string.qihoo_accounts_reg_phone);
                right.setOnClickListener(next < 0 ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        show(next);
                    }
                });
            }
        }
        onShowView(type);
    }

    /**
     * Signs in through QucRpc and hands the account to the subclass; step is AddAccountsUtils'
     * error step.
     */
    private void rpc(String method, ArrayList<NameValuePair> params, final int step, final String account,
            final boolean register) {
        showProgress();
        new QucRpc(this, mClientAuthKey, getMainLooper(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResInfo) {
                closeDialogs();
                setResult(RESULT_OK);
                UserTokenInfo info = toUserTokenInfo(account, rpcResInfo);
                if (register) {
                    handleRegisterSuccess(info);
                } else {
                    handleLoginSuccess(info);
                }
                onFinished();
            }

            @Override
            public void onRpcError(int type, int errorCode, String errorDesp, RpcResponseInfo rpcResInfo) {
                closeDialogs();
                if (TextUtils.isEmpty(errorDesp)) {
                    AddAccountsUtils.showErrorToast(AddAccountActivity.this, step, type, errorCode, null);
                } else {
                    showCustomDialog(getString(step == 2 ? R.string.qihoo_accounts_error_register
                            : step == 5 ? R.string.qihoo_accounts_error_find_pwd : R.string.qihoo_accounts_error_login), errorDesp);
                }
            }
        }).request(method, params, null, null, null, "user");
    }

    /**
     * The fields a QihooAccount is made of, from QucRpc's answer (cookies Q and T, the user object).
     */
    private static UserTokenInfo toUserTokenInfo(String account, RpcResponseInfo result) {
        UserTokenInfo info = new UserTokenInfo();
        JSONObject user = result.getJsonObject();
        info.u = account;
        info.q = result.getCookies().get("Q");
        info.t = result.getCookies().get("T");
        info.qid = user.optString("qid");
        info.mNickname = user.optString("nickname");
        info.mAvatorFlag = user.optInt("head_flag") != 0;
        info.mAvatorUrl = user.optString("head_pic");
        info.orgInfo = user;
        return info;
    }

    private void showProgress() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getString(R.string.qihoo_accounts_waiting));
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    private static void onClick(View parent, int id, View.OnClickListener listener) {
        View view = parent == null ? null : parent.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        return view == null ? "" : view.getText().toString().trim();
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
