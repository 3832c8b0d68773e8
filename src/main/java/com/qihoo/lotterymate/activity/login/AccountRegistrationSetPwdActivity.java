/*
 * Collects an SMS verification code and a password for a mobile number, then submits them for one
 * of five flows: registration, password retrieval, binding a mobile with or without a password, or
 * changing the mobile. The flow comes from the launch intent. It picks the title, button text,
 * password hint and server endpoint. An SMS request is sent as soon as the screen opens. A
 * 120-second countdown locks the resend button only after the server accepts the request. The
 * activity is also the listener for the submit requests, and downloadEnd routes the result by
 * response model type. On success it returns RESULT_OK to the caller.
 */
package com.qihoo.lotterymate.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.MD5Tool;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 填写验证码及密码（注册、找回密码、绑定及修改手机号）
 * */
public class AccountRegistrationSetPwdActivity extends BaseActivity
{
    /**
     * Request code used by launch for startActivityForResult, so the caller can match the
     * RESULT_OK this screen sets on success.
     */
    public static final int ACTIVITY_REQUEST_CODE = 10100;
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_LAUNCH_TYPE = "launchType";
    private String mobile;
    /**
     * The launch-type values 0 to 4 are used directly as indexes into the title array and the
     * account_mobile_check_type array, so their order must match the order of those resource
     * arrays.
     */
    public static final int LAUNCH_TYPE_REGISTRATION = 0;
    public static final int LAUNCH_TYPE_BIND_MOBILE_AND_PWD = 1;
    public static final int LAUNCH_TYPE_BIND_MOBILE_ONLY = 2;
    public static final int LAUNCH_TYPE_RETRIEVE_PWD = 3;
    public static final int LAUNCH_TYPE_MODIFY_MOBILE = 4;
    private int launchType = -1;

    /**
     * Loaded once when the class is initialized, through the application-wide resources rather
     * than an activity context.
     */
    private static final String[] TITLES = CommonUtils.getAppResource().getStringArray(R.array.account_mobile_check_title);

    private Button btnGetNewVertifyCode;
    private EditText editVertifyCode, editPassword, editPasswordConfirm;
    private TextView tvMobileShow;
    private Button btnRegiste;
    private TimeCount time;
    private String password, verfityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_registration_setpwd);
        // Stays -1 when the intent has no launch type, and then no custom header is set up.
        launchType = getIntent().getIntExtra(KEY_LAUNCH_TYPE, -1);
        if(launchType!= -1)
            initCustomeHeader(R.drawable.navigation_back, TITLES[launchType], null);
        // Falls back to an empty string, so the span and string building in initUI never see a
        // null mobile.
        this.mobile = getIntent().hasExtra(KEY_MOBILE)?getIntent().getStringExtra(KEY_MOBILE):"";
        initUI();
        // The first code is requested automatically on open, without waiting for a tap on the
        // resend button.
        getSMS();
    }

    private RelativeLayout layoutPwdConfirm;
    private void initUI()
    {
        // 120000 ms in 1000 ms steps. It is only started from getSMS after a successful send
        // response.
        time = new TimeCount(120*1000, 1000);// 构造CountDownTimer对象
        editVertifyCode = (EditText) findViewById(R.id.edit_vertify_code);
        EditTextClearable etc = (EditTextClearable)findViewById(R.id.edit_password);
        editPassword = etc.getEdit();
        tvMobileShow = (TextView) findViewById(R.id.tv_mobile);
        btnRegiste = (Button) findViewById(R.id.btn_registe);
        btnRegiste.setOnClickListener(this);
        btnGetNewVertifyCode = (Button) findViewById(R.id.btn_vertify_code);
        btnGetNewVertifyCode.setOnClickListener(this);
        editPasswordConfirm = (EditText)findViewById(R.id.edit_password_confirm);
        layoutPwdConfirm = (RelativeLayout)findViewById(R.id.pwd_confirm_layout);

        // The prefix "已向手机" is four characters long, so the span from 4 to 4 + mobile.length()
        // colours just the number. For an 11-digit mobile it covers characters 4 to 15.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("已向手机" + mobile + "发送验证码");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_green));
        spannableString.setSpan(colorSpan, 4, 4 + mobile.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMobileShow.setText(spannableString);
        // The confirmation row is hidden and its field reference is set to null. As a result, the
        // match check in transactionClickDone is skipped in every flow.
        layoutPwdConfirm.setVisibility(View.GONE);
        editPasswordConfirm = null;
        switch (launchType) {
            case LAUNCH_TYPE_RETRIEVE_PWD:
                btnRegiste.setText("提交");
                editPassword.setHint("请输入新密码");
                break;
            case LAUNCH_TYPE_MODIFY_MOBILE:
            case LAUNCH_TYPE_BIND_MOBILE_AND_PWD:
            case LAUNCH_TYPE_BIND_MOBILE_ONLY:
                btnRegiste.setText("绑定");
                break;
        }
        // Runs after the first switch, so for bind-only and modify-mobile flows the hint asks for
        // the existing password. Retrieval asks for a new one, and registration keeps the layout's
        // hint.
        switch (launchType) {
            case LAUNCH_TYPE_BIND_MOBILE_ONLY:
            case LAUNCH_TYPE_MODIFY_MOBILE:
                editPassword.setHint("请输入原密码");
                break;
        }
        editPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
        editVertifyCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6)});
        // Restricts input to unsigned whole digits. Together with the length filter, this allows
        // at most six digits.
        editVertifyCode.setKeyListener(new DigitsKeyListener(false,false));
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_registe)
        {
            transactionClickDone();
        }
        else if(v.getId() == R.id.btn_vertify_code)
        {
            getSMS();
        }
        else if(v.getId() == R.id.header_left_menu)
        {
            // The header's back button closes the screen without setting a result.
            this.finish();
        }
    }

    private DownloadJob mJob;
    private void getSMS() {
        // Any request still in flight is cancelled first, so only the latest send or submit job is
        // kept in mJob.
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_SEND,
                new AccountCommenModel(), AccountRequestParams.getSendParams(mobile,
                        getResources().getStringArray(R.array.account_mobile_check_type)[launchType]));
        mJob.setRefuseIntercept(true);
        mJob.setDownloadJobListener(new DownloadJobListener(){

            @Override
            public void onPrepareParams() {

            }

            @Override
            public void onCancelProgDlg() {

            }

            @Override
            public void onResponseError() {

            }

            @Override
            public void downloadEnded(IModel respModel) {
                // A null response shows the generic request error. If the code is non-zero, the
                // server's message is shown and the countdown is not started, so the resend button
                // stays usable.
                if (respModel == null)
                    AppToastUtil.showRequestErrorToast();
                else if (respModel instanceof AccountCommenModel) {
                    if (((AccountCommenModel) respModel).getCode() == 0) {
                        time.start();
                    } else
                        AppToastUtil.showToast(((AccountCommenModel) respModel).getMessage());
                }
            }
        });
        mJob.start();
    }

    private void transactionClickDone()
    {
        // Checks run in order: the code must be non-empty and valid at six digits, then the
        // password must be non-empty, of valid length and pass checkLoginPwd. The first failure
        // returns early, and no request is sent.
        if(TextUtils.isEmpty(editVertifyCode.getText().toString()))
        {
            AppToastUtil.showToast(com.qihoo.lotterymate.R.string.input_vertify_code);
            return;
        }
        else if(!AccoutUtil.isValidVerifyMsg(editVertifyCode.getText().toString(),6,this))
            return;
        else
            verfityCode = editVertifyCode.getText().toString();

        if(TextUtils.isEmpty(editPassword.getText().toString()))
        {
            AppToastUtil.showToast(com.qihoo.lotterymate.R.string.please_input_password);
            return;
        }
        else if (!AccoutUtil.isValidPasswordLength(editPassword.getText().toString(), this))
            return;
        else if (!AccoutUtil.checkLoginPwd(editPassword.getText().toString()))
        {
            AppToastUtil.showToast("密码不能使用中文");
            return;
        }
        if(editPasswordConfirm != null)
        {
            if(TextUtils.isEmpty(editPasswordConfirm.getText().toString()))
            {
                AppToastUtil.showToast("请重新确认密码");
                return;
            }else if(!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString()))
            {
                AppToastUtil.showToast("两次输入的密码不一致");
                return;
            }
        }
        // Only the MD5 digest of the password is stored in the field and sent in any of the
        // requests below.
        password = MD5Tool.md5(editPassword.getText().toString());
        resetJob();
        // Registration and retrieval post directly and get a LoginModel back. The three bind and
        // modify flows first obtain a token and get an AccountCommenModel back. Any other
        // launchType sends nothing.
        switch (launchType) {
            case LAUNCH_TYPE_REGISTRATION:
                mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_REGISTER,
                        new LoginModel(), AccountRequestParams.getRegisterParams(mobile, password, verfityCode));
                mJob.setDownloadJobListener(this);
                mJob.start();
                break;

            case LAUNCH_TYPE_RETRIEVE_PWD:
                mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_FIND_PWD,
                        new LoginModel(), AccountRequestParams.getFindPwdParams(mobile, verfityCode, password));
                mJob.setDownloadJobListener(this);
                mJob.start();
                break;

            case LAUNCH_TYPE_BIND_MOBILE_AND_PWD:
            case LAUNCH_TYPE_BIND_MOBILE_ONLY:
            case LAUNCH_TYPE_MODIFY_MOBILE:
                new TokenGetter(this){
                    @Override
                    public void onTokenAble(String token) {
                        mJob = DownLoadJobFactory.creatDownLoadJob(AccountRegistrationSetPwdActivity.this,
                                launchType ==  LAUNCH_TYPE_BIND_MOBILE_AND_PWD ? ServerUri.QUERY_ACCOUNT_BIND_MOBILE : ServerUri.QUERY_ACCOUNT_MODIFY_MOBILE,
                                new AccountCommenModel(), AccountRequestParams.getModifyMobileParams(mobile, password, verfityCode, token));
                        mJob.setDownloadJobListener(AccountRegistrationSetPwdActivity.this);
                        mJob.start();
                    }
                    @Override
                    public void onTokenLess() {
                        super.onTokenLess();
                    }
                };
                break;
        }
    }

    @Override
    public void downloadEnd(IModel respModel) {
        if (respModel == null)
            return;
        if (respModel instanceof LoginModel) {
            if (((LoginModel) respModel).getCode() == 0) {
                if(launchType == LAUNCH_TYPE_REGISTRATION)
                    AppToastUtil.showToast("注册成功");
                else if(launchType == LAUNCH_TYPE_RETRIEVE_PWD)
                    AppToastUtil.showToast("密码设置成功");
                UserSessionManager.getInstance().loginSuccess((LoginModel) respModel);
                setResult(RESULT_OK);
                this.finish();
            } else{
                AppToastUtil.showToast(((LoginModel) respModel).getMessage());
            }
        } else if (respModel instanceof AccountCommenModel) {
            if (((AccountCommenModel) respModel).getCode() == 0) {
                setResult(RESULT_OK);
                this.finish();
                AppToastUtil.showToast( "绑定成功");
            }else{
                AppToastUtil.showToast( ((AccountCommenModel) respModel).getMessage());
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
    }

    /**
     * Drives the resend button: while counting, it is disabled and shows whole seconds left; when
     * the count finishes, it is re-enabled.
     */
    class TimeCount extends CountDownTimer
    {
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            btnGetNewVertifyCode.setText("点击获取");
            btnGetNewVertifyCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            btnGetNewVertifyCode.setEnabled(false);
            // Integer division drops the fraction, so 45300 ms remaining shows "45秒".
            btnGetNewVertifyCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Cancels and forgets the current job. It is a no-op when none is pending.
     */
    private void resetJob() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    public void finish() {
        resetJob();
        if (time != null)
            time.cancel();
        super.finish();
    }

    public static void launch(Activity context, String mobile, int launchType)
    {
        // With an empty mobile or a launch type outside 0 to 4, nothing is started and the caller
        // gets no result.
        if(!TextUtils.isEmpty(mobile) && launchType >=LAUNCH_TYPE_REGISTRATION && launchType <=LAUNCH_TYPE_MODIFY_MOBILE)
        {
            Intent intent = new Intent();
            intent.putExtra(KEY_MOBILE, mobile);
            intent.putExtra(KEY_LAUNCH_TYPE, launchType);
            intent.setClass(context, AccountRegistrationSetPwdActivity.class);
            context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
        }
    }
}
