/*
 * Presents the login entry screen and drives each sign-in path: account login and registration
 * open their own activities, while Weibo, QQ and WeChat authorize through their SDKs and then send
 * the third-party identity to QUERY_ACCOUNT_BIND_THIRD_PARTY through a DownloadJob whose response
 * returns in downloadEnd. A LoginModel with code 0 is stored in UserSessionManager, and
 * loginRequest then either returns RESULT_OK to the caller or opens MainActivity before finishing.
 * The static launch helpers set the shared beiDongLauncher flag that loginRequest reads.
 * onActivityResult hands results to the SDKs before handling this screen's own request codes.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.login.AccountCheckMobileActivity;
import com.qihoo.lotterymate.activity.login.AccountLoginActivity;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.tencentapi.TencentLoginListener;
import com.qihoo.lotterymate.tencentapi.TencentManager;
import com.qihoo.lotterymate.tencentapi.model.TencentLoginModel;
import com.qihoo.lotterymate.tencentapi.model.TencentSimpleUserInfoModel;
import com.qihoo.lotterymate.weiboapi.AtherListener;
import com.qihoo.lotterymate.weiboapi.WeiboManager;
import com.qihoo.lotterymate.weiboapi.model.WeiboUserInfoModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class SplashActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance: the launch helpers set it to true, which makes
     * loginRequest reply with setResult instead of starting MainActivity; loginRequest clears it
     * again once it has been used.
     */
    private static boolean beiDongLauncher = false;

    private LinearLayout layoutLogin;

    /**
     * Shown when a Weibo, WeChat or QQ login starts, and closed through dismissPro on the SDK
     * completion, error and cancel callbacks.
     */
    private CustomProgressDialog progressDialog;
    //登录，注册
    private Button btnLogin, btnRegiste;
    //微信，微博，qq
    private ImageButton btnWx, btnWb, btnQq;

    /**
     * Holds the current bind request; resetMJob cancels it before a new one is assigned, so only
     * the latest request is kept.
     */
    private DownloadJob mJob;
    //QQ登录回调
    private IUiListener qqLoginlistener = new TencentLoginListener() {
        @Override
        protected void doComplete(TencentLoginModel values) {
            // The openid and token are registered with the SDK first; the user-info request is
            // made only after that.
            TencentManager.initOpenidAndToken(values);

            // Kept as a final local because the anonymous listener below sends it in the bind
            // request.
            final String openId = values.getOpenId();
            TencentManager.getUserSimpleInfo(new IUiListener() {
                @Override
                public void onError(UiError uiError) {
                    dismissPro();
                }

                @Override
                public void onComplete(Object response) {
                    TencentSimpleUserInfoModel loginModel = JSONObject.parseObject(response.toString(),TencentSimpleUserInfoModel.class);
                    dismissPro();
                    // Cancels any earlier bind job before a new one is assigned to mJob.
                    resetMJob();

                    // The avatar falls back from figureurlqq2 to figureurlqq1: for example, an
                    // empty qq2 with a non-empty qq1 sends qq1, and a non-empty qq2 is sent as is.
                    String fig = loginModel.getFigureurlqq2();
                    if (TextUtils.isEmpty(fig)) {
                        fig = loginModel.getFigureurlqq1();
                    } else {
                        fig = loginModel.getFigureurlqq2();
                    }

                    // The provider tag is "qq", and the code argument is null because QQ sends
                    // openid, nickname, avatar and gender instead; the WeChat path does the
                    // reverse.
                    mJob = DownLoadJobFactory.creatDownLoadJob(SplashActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(), AccountRequestParams.getThirdPartyLoginParams(openId, loginModel.getNickName(), fig, loginModel.getGender(), null, "qq"));
                    mJob.setDownloadJobListener(SplashActivity.this);
                    mJob.start();
                }

                @Override
                public void onCancel() {
                    dismissPro();
                }
            });
        }

        @Override
        public void onCancel() {
            dismissPro();
        }

        @Override
        public void onError(UiError uiError) {
            // Shows the SDK's error text to the user before the dialog closes.
            AppToastUtil.showToast(uiError.errorMessage);
            dismissPro();
        }
    };
    //微博登陆工具
    private SsoHandler wbSSOHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initUI();
        // The login panel is shown only after initUI has found it and wired up the buttons.
        layoutLogin.setVisibility(View.VISIBLE);
    }

    //初始化
    private void initUI() {
        //微博登陆工具初始化
        wbSSOHandler = new SsoHandler(this, WeiboManager.getAuthInfo(this));

        //组件初始化
        layoutLogin = (LinearLayout) findViewById(R.id.layout_login);//登陆组件

        btnLogin = (Button) findViewById(R.id.btn_login);//登陆
        btnLogin.setOnClickListener(this);
        btnRegiste = (Button) findViewById(R.id.btn_registe);//注册
        btnRegiste.setOnClickListener(this);

        //微信
        btnWx = (ImageButton) findViewById(R.id.btn_wx);
        btnWx.setOnClickListener(this);
        //微博
        btnWb = (ImageButton) findViewById(R.id.btn_wb);
        btnWb.setOnClickListener(this);
        //qq
        btnQq = (ImageButton) findViewById(R.id.btn_qq);
        btnQq.setOnClickListener(this);

        // Created last; onClick and qqLogin call show on it without a null check, while dismissPro
        // does check.
        progressDialog = new CustomProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Registration and account login delegate to their own activities, which report back
        // through onActivityResult; the three third-party buttons show the progress dialog first,
        // and for QQ this happens inside qqLogin.
        if (view.getId() == R.id.btn_registe) {
            AccountCheckMobileActivity.launch(this, AccountCheckMobileActivity.LAUNCH_TYPE_REGISTRATION);
        } else if (view.getId() == R.id.btn_login) {
            AccountLoginActivity.launcher(this);
        } else if (view.getId() == R.id.btn_wb) {
            progressDialog.show();
            weiboLogin();
        } else if (view.getId() == R.id.btn_wx) {
            progressDialog.show();
            // WeChat completes through onEventMainThread with a WXLoginEvent; coming back from
            // WXEntryActivity only closes the dialog.
            WXEntryActivity.launcher(this);
        } else if (view.getId() == R.id.btn_qq) {
            qqLogin();
        }
    }

    @Override
    public void downloadEnd(IModel model) {
        // A LoginModel with code 0 starts the session and leaves the screen, while any other code
        // shows the server message and keeps the user here. A null model shows a generic request
        // error, and a non-null model of another type is ignored.
        if (model != null) {
            if (model instanceof LoginModel) {
                int code = ((LoginModel) model).getCode();
                if (code == 0) {
                    UserSessionManager.getInstance().loginSuccess((LoginModel) model);
                    AppToastUtil.showToast("登录成功");
                    loginRequest();
                } else {
                    AppToastUtil.showToast(((LoginModel) model).getMessage());
                    return;
                }
            }

        } else {
            AppToastUtil.showRequestErrorToast();
            return;
        }

    }

    /**
     * 处理config 信息
     *
     * @param configModel
     */
    private void handlerConfigResponse(AppConfigModel configModel) {
        // Does nothing for null; otherwise it copies the quiz, boot-ad and pop-up sections into
        // shared preferences as the model returns them.
        if (configModel != null) {
            AppConfigModel.QuizConf quizConf = configModel.getQuizConf();
            AppConfigModel.BootAdConf bootAd = configModel.getAdConf();
            AppConfigModel.PopConf popConf = configModel.getPopConf();

            AppSharedPrefrence.setSplashAdvertiseJson(bootAd);
            AppSharedPrefrence.setSplashPopJson(popConf);
            AppSharedPrefrence.setSplashQuizJson(quizConf);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果是腾讯回调使用腾讯结果回掉
        if (requestCode == 11101) {
            TencentManager.getTencent();
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginlistener);
        }
        // For request code 10100, the data is passed to Tencent.handleResultData only when the
        // result code is 10101.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                TencentManager.getTencent();
                Tencent.handleResultData(data, qqLoginlistener);
            }
        }

        //如果微博回调则使用微博回掉结果
        if (wbSSOHandler != null) {
            // Called for every result, not only Weibo ones, so the SSO handler sees every request
            // code.
            wbSSOHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Registration and account login leave this screen through loginRequest only with
        // RESULT_OK; any other result keeps the user here.
        if (requestCode == AccountCheckMobileActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            loginRequest();
        } else if (requestCode == AccountLoginActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            loginRequest();
        } else if (requestCode == WXEntryActivity.ACTIVITY_REQUEST_CODE) {
            dismissPro();
        }

    }

    //登录完成：返回结果给调用方或进入主页
    private void loginRequest() {
        // When the screen was opened for a result, the flag is cleared and RESULT_OK is set;
        // otherwise MainActivity opens. Both branches finish this screen.
        if (beiDongLauncher) {
            beiDongLauncher = false;
            setResult(RESULT_OK);
        } else {
            MainActivity.launch(this);
        }

        finish();
    }

    private void weiboLogin() {
        //判断是否登录过  如果过了则退出登陆
        if (WeiboManager.getAccessToken().isSessionValid()) {
            WeiboManager.logout();
        }

        //登陆
        WeiboManager.login(wbSSOHandler, new AtherListener() {
            @Override
            public void onComplete(Bundle values) {
                super.onComplete(values);
                // The dialog closes as soon as authorization completes, before the user info
                // arrives, so errors from getUserInfo are only logged.
                dismissPro();
                WeiboManager.getUserInfo(new RequestListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        Log.d(SplashActivity.class, e.getMessage());
                    }

                    @Override
                    public void onComplete(String response) {
                        WeiboUserInfoModel userInfo = JSONObject.parseObject(response,WeiboUserInfoModel.class);
                        resetMJob();
                        // Weibo sends its id, screen name, large avatar and gender with the
                        // provider tag "wb".
                        mJob = DownLoadJobFactory.creatDownLoadJob(SplashActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(), AccountRequestParams.getThirdPartyLoginParams(userInfo.getId(), userInfo.getScreenName(), userInfo.getAvatarLarge(), userInfo.getGender(), null, "wb"));
                        mJob.setDownloadJobListener(SplashActivity.this);
                        mJob.start();
                    }
                }, SplashActivity.this);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                super.onWeiboException(e);

                Log.d(SplashActivity.class, e.getMessage());
                dismissPro();
            }

            @Override
            public void onCancel() {
                dismissPro();
                super.onCancel();
                Log.d(SplashActivity.class, "退出微博登录");
            }
        });
    }

    /**
     * qq登陆
     */
    private void qqLogin() {
        // A still-valid QQ session is logged out before the dialog is shown and the new login
        // starts.
        if (TencentManager.getTencent().isSessionValid()) {
            TencentManager.getTencent().logout(this);
        }

        progressDialog.show();
        // The cast holds because qqLoginlistener is created as a TencentLoginListener.
        TencentManager.login(this, (TencentLoginListener) qqLoginlistener);
    }

    private void resetMJob() {
        // Does nothing when no job is pending.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
    }

    private void dismissPro() {
        // Skips the dismiss when the dialog is absent or already hidden, so the several callbacks
        // that call this can overlap.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //微信登陆回调
    public void onEventMainThread(MyEvent.WXLoginEvent event) {
        dismissPro();
        // Only result 0 continues. That request carries just the authorization code with the
        // provider tag "wx", and all profile fields are null.
        if (event.result == 0) {
            resetMJob();
            mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(), AccountRequestParams.getThirdPartyLoginParams(null, null, null, null, event.code, "wx"));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    public static void launchNotBeiDong(Context context) {
        launch(context, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
        // launch sets the flag to true, so it is reset afterwards; loginRequest runs later and
        // therefore opens MainActivity instead of returning a result.
        beiDongLauncher = false;
    }

    public static void launch(Context context) {
        launch(context, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
    }

    public static void launch(Fragment fragment) {
        launch(fragment, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
    }

    /**
     * An Activity context starts this screen with startActivityForResult and requestCode; any
     * other Context uses plain startActivity, which returns no result.
     */
    public static void launch(Context context, int requestCode) {
        beiDongLauncher = true;
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already at the top of the task
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void launch(Fragment fragment, int requestCode) {
        beiDongLauncher = true;
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result is delivered to the fragment's onActivityResult with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }
}
