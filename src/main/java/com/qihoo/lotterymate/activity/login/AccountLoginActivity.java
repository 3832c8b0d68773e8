/*
 * Logs a user in with username, password and, after certain failures, an image captcha. onCreate
 * reads the remember-password switch before initUI, which fills the username from an intent extra
 * or from saved login data. Saved data provides a password value and a row of asterisks of the
 * saved length instead of the real text. loginDone checks the input, hashes a typed password with
 * MD5, adds the captcha when it is shown, and starts the login job. downloadEnd then either
 * records the session, saves the credentials and closes with RESULT_OK, or shows an error and a
 * captcha. The forgot-password link opens AccountCheckMobileActivity in retrieve mode, and its
 * RESULT_OK closes this screen too.
 */
package com.qihoo.lotterymate.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.UserDataSharedPrefrence;
import com.qihoo.lotterymate.utils.MD5Tool;
import com.qihoo.lotterymate.utils.Task4ImageLoad;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/** 帐号登录 */
public class AccountLoginActivity extends BaseActivity {
	/** 密码长度 */
	private int passWordLength = 0;

	/** 记住密码选中状态 */
	private boolean isSaveChecked = true;;

	private EditText editUsername;
	private EditText editPassword;
	private CheckBox cbxSaveAccount;

	/** 登录验证码输入框 */
	private EditText editVerification;
	/** 登录验证码展示图 */
	private ImageView imgVerification;
	/** 登录验证码输入框可清空 */
	private EditTextClearable clearableVerification;
	// 包含验证码的view（EditTextClearable）， 父布局为RelativeLayout（layoutVerification）
	private RelativeLayout layoutVerification;
	/** 登录按钮 */
	private Button btnLogin;
	/** 忘记密码按钮 */
	private Button btnForgetPsw;
	/**
	 * The single login job; resetMJob cancels it before a new one is created.
	 */
	private DownloadJob mJob;
	// 加载图片的线程任务
	private Task4ImageLoad imgTask;
	// 用户名 密码
	private String userName, passWord;
	/**
	 * AccountCheckMobileActivity compares against this code to close itself after a successful
	 * login.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10102;

	// intent 数据
	private static final String KEY_MOBILE = "mobile";
	// 内存中的密码输入框
	private EditTextClearable editTextClearablePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.login), null);
		// The switch must be loaded before initUI, which uses it both for the checkbox state and
		// to decide whether to fill in saved credentials.
		isSaveChecked = UserDataSharedPrefrence.getSavedSwitch();
		initUI();
	}

	private void initUI() {
		editTextClearablePwd = (EditTextClearable) findViewById(R.id.login_password);
		EditTextClearable editTextClearableName = (EditTextClearable) findViewById(R.id.login_qaet_account);
		editUsername = editTextClearableName.getEdit();
		editPassword = editTextClearablePwd.getEdit();

		btnLogin = (Button) findViewById(R.id.login_click);
		btnLogin.setOnClickListener(this);

		btnForgetPsw = (Button) findViewById(R.id.login_forget_password);
		btnForgetPsw.setOnClickListener(this);

		cbxSaveAccount = (CheckBox) findViewById(R.id.login_remember_pwd);
		cbxSaveAccount.setChecked(isSaveChecked);
		cbxSaveAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch is saved as soon as it is toggled, whether or not a login follows.
				isSaveChecked = isChecked;
				// 记录
				UserDataSharedPrefrence.setSavedSwitch(isSaveChecked);

			}
		});

		// A mobile number passed in the intent takes priority, and no saved password is filled in
		// then.
		if (getIntent().hasExtra(KEY_MOBILE)) {// 延用刚刚注册的数据
			userName = getIntent().getStringExtra(KEY_MOBILE);
			editUsername.setText(userName);
		} else {
			// 判断是否需要填充密码
			if (isSaveChecked && UserDataSharedPrefrence.isSavedLoginInfoValueble()) {
				userName = UserDataSharedPrefrence.getSavedUsername();
				// passWord takes the stored value as it is. That value was an MD5 result when it
				// was saved by updateSavedUserInfo, so it is not hashed again in loginDone.
				passWord = UserDataSharedPrefrence.getSavedPassword();
				// 运行期间内从内存中取 密码文本框的密码，占位用
				StringBuffer stringBuffer = new StringBuffer();
				// The placeholder is one asterisk per saved character; for example, a saved length
				// of 6 gives "******".
				for (int index = 0; index < UserDataSharedPrefrence.getSavedPassWordLength(); index++) {
					stringBuffer.append("*");
				}
				editTextClearablePwd.setPwdInMemery(stringBuffer.toString());
				// The saved length is kept so that saving again after a login stores the same
				// placeholder length.
				passWordLength = UserDataSharedPrefrence.getSavedPassWordLength();
				editUsername.setText(userName);
			}
		}

		layoutVerification = (RelativeLayout) findViewById(R.id.login_captcha_layout);
		clearableVerification = (EditTextClearable) findViewById(R.id.login_captcha_text);
		imgVerification = (ImageView) findViewById(R.id.login_captcha_imageView);
		editVerification = clearableVerification.getEdit();

		// The captcha starts hidden; downloadEnd shows it after a failure code of 100100 or more.
		layoutVerification.setVisibility(View.GONE);
		imgVerification.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.login_captcha_imageView:
			job4GetImgVerification();
			break;
		case R.id.login_forget_password:
			// 找回密码
			AccountCheckMobileActivity.launch(this, AccountCheckMobileActivity.LAUNCH_TYPE_RETRIEVE_PWD);
			break;
		case R.id.login_click:
			loginDone();
			break;
		default:
			break;
		}
	}

	/** 验证码 */
	private void job4GetImgVerification() {
		// Each call replaces imgTask, and loginDone reads the crypt code and style from the latest
		// task, so the request goes with the most recent image.
		imgTask = new Task4ImageLoad(imgVerification, ServerUri.QUERY_ACCOUNT_GET_VERIFICATION_IMG_LOGIN);
		imgTask.execute();
	}

	/** 登录事件分发下载 */
	private void loginDone() {
		boolean hasVerificationCode;
		if ((TextUtils.isEmpty(editPassword.getText().toString()))
				|| TextUtils.isEmpty(editUsername.getText().toString())) {
			AppToastUtil.showToast("账号和密码不能为空");
			return;
		}
		// 1.密码框是否取用内存中的
		if (TextUtils.isEmpty(editTextClearablePwd.getPwdInMemery())) {
			// A new hash and length are taken only when no in-memory placeholder is set; otherwise
			// the saved hash loaded in initUI is sent.
			passWord = MD5Tool.md5(editPassword.getText().toString());
			passWordLength = editPassword.getText().toString().length();
		}
		userName = editUsername.getText().toString();
		hasVerificationCode = true;
		// The captcha is required only while its layout is visible.
		if (layoutVerification.getVisibility() != View.VISIBLE) {
			hasVerificationCode = false;
		}
		if (hasVerificationCode && TextUtils.isEmpty(editVerification.getText().toString())) {
			AppToastUtil.showToast("请输入验证码");
			return;
		}
		// 验证码
		String strVerifyCode = editVerification.getText().toString();

		resetMJob();
		// When the captcha is hidden the code is null, and the crypt code and style are null until
		// an image has been requested.
		mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_LOGIN, new LoginModel(),
				LoginModel.getParams(userName, passWord, (hasVerificationCode ? strVerifyCode : null), imgTask == null ? null
						: imgTask.getCryptCode(), (imgTask != null ? imgTask.getCapStyle() : null)));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void resetMJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	public void downloadEnd(IModel response) {
		if (response == null) {
			return;
		}
		if (response instanceof LoginModel) {
			// Code 0 means success: the session is recorded and the result set before the saved
			// data is updated and the screen closes.
			if (((LoginModel) response).getCode() == 0) {
				UserSessionManager.getInstance().loginSuccess((LoginModel) response);
				setResult(Activity.RESULT_OK);
				// 保存密码数据
				updateSavedUserInfo();
				finish();
			} else {
				// 失败需要验证码时
				if (((LoginModel) response).getCode() >= 100100) {
					AppToastUtil.showToast(((LoginModel) response).getMessage());
					layoutVerification.setVisibility(View.VISIBLE);
					editVerification.setText("");
					job4GetImgVerification();
					// 失败刷新验证码，并提示
				} else {
					// For other failures a new image is fetched only when a captcha had been
					// typed; the field is then cleared.
					if (!TextUtils.isEmpty(editVerification.getText().toString())) {
						job4GetImgVerification();
					}
					editVerification.setText("");
					AppToastUtil.showToast(((LoginModel) response).getMessage());
				}

			}
		} else if (response instanceof AccountCommenModel) {
			// Responses of the common model type show their getValues() content as the toast.
			StringBuffer str = new StringBuffer();
			AppToastUtil.showToast(str.append(((AccountCommenModel) response).getValues()).toString());
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}

	/** 更新密码 */
	private void updateSavedUserInfo() {
		// Data is saved only when the switch is on; turning it off does not clear data saved
		// earlier.
		if (isSaveChecked) {
			UserDataSharedPrefrence.setSavedLoginInfo(userName, passWord, passWordLength);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful forgot-password flow also closes the login screen with RESULT_OK.
		if (requestCode == AccountCheckMobileActivity.ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/** 启动页面 */
	public static void launcher(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, AccountLoginActivity.class);
		// Both launchers use ACTIVITY_REQUEST_CODE, so callers see the same code with or without a
		// prefilled number.
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	/** 启动页面,传入手机号参数 */
	public static void launcherWithMobile(Activity context, String strMobile) {
		Intent intent = new Intent();
		// The number put in this extra makes initUI skip the saved credentials.
		intent.putExtra(KEY_MOBILE, strMobile);
		intent.setClass(context, AccountLoginActivity.class);
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

}
