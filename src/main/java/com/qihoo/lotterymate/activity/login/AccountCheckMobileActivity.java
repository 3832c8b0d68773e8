/*
 * Checks a phone number with the server before registration, mobile binding, password retrieval or
 * changing the bound mobile, and also handles unbinding the current mobile. launch() starts the
 * screen for a result with a launch type; onCreate and initUI adjust the title, hints and terms
 * bar to that type. The Next button runs submitDone, whose check job reports to downloadEnd;
 * downloadEnd picks the follow-up screen, a toast or a login dialog from the server code and the
 * launch type. The mJob field holds the single active job; each new job and finish cancel the
 * previous one. A RESULT_OK from the set-password or login screen closes this screen with
 * RESULT_OK too.
 */
package com.qihoo.lotterymate.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 验证帐号是否存在（手机号是否注册）
 * 
 */
public class AccountCheckMobileActivity extends BaseActivity {

	/** 启动 Activity */
	public static void launch(Activity context, int launchType) {
		// The range check relies on the five launch constants being the contiguous values 0..4;
		// any other value, such as 5, starts nothing and gives no feedback.
		if ((launchType >= LAUNCH_TYPE_REGISTRATION) && (launchType <= LAUNCH_TYPE_MODIFY_MOBILE)) {
			Intent intent = new Intent();
			intent.putExtra(KEY_LAUNCH_TYPE, launchType);
			intent.setClass(context, AccountCheckMobileActivity.class);
			// It is started for a result with this request code, so a caller such as
			// AccountLoginActivity can close itself when this screen finishes with RESULT_OK.
			context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		}
	}

	/** 注册手机号 */
	public static final int LAUNCH_TYPE_REGISTRATION = 0;
	/** 登录绑定手机(手机号和密码) */
	public static final int LAUNCH_TYPE_BIND_MOBILE_AND_PWD = 1;
	/** 登录绑定手机(手机号) */
	public static final int LAUNCH_TYPE_BIND_MOBILE_ONLY = 2;
	/** 找回密码 */
	public static final int LAUNCH_TYPE_RETRIEVE_PWD = 3;
	/** 修改绑定帐号 */
	public static final int LAUNCH_TYPE_MODIFY_MOBILE = 4;
	// 启动类型
	private static final String KEY_LAUNCH_TYPE = "launchType";
	// 标题栏
	private static final String[] TITLES = CommonUtils.getAppResource().getStringArray(
			R.array.account_mobile_check_title);
	// 协议提示栏
	private RelativeLayout layoutRegistrationTerms;
	// 协议链接
	private TextView tvRegistrationTerms;
	// 是否同意协议 Ture: 选中
	private boolean isRegistrationTermsChecked = true;
	// 找回密码链接
	private TextView tvFindPwdOtherWay;
	// 手机号输入框
	private EditText editMobile;
	// 下一步按钮
	private Button btnNext;
	// 协议checkbox
	private CheckBox cbxRegistrationTerms;
	/**
	 * The only job in flight; resetJob cancels it before it is replaced and when the screen
	 * finishes.
	 */
	private DownloadJob mJob;
	// 手机号
	private String strMobile;
	// 启动类型
	private int launchType = -1;
	// 请求码
	public static final int ACTIVITY_REQUEST_CODE = 10101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_check_mobile);
		// The default -1 means no valid type was passed; in that case no header is set up.
		launchType = getIntent().getIntExtra(KEY_LAUNCH_TYPE, -1);
		if (launchType == LAUNCH_TYPE_MODIFY_MOBILE) {
			// TITLES is indexed directly by the launch type, so the string array needs one entry
			// for each type 0..4. Only the modify-mobile screen passes right-header text, and its
			// click is handled in the header_right_menu case.
			initCustomeHeader(R.drawable.navigation_back, TITLES[launchType], "解绑手机");
		} else if (launchType != -1) {
			initCustomeHeader(R.drawable.navigation_back, TITLES[launchType], null);
		}
		initUI();
	}

	private void initUI() {
		layoutRegistrationTerms = (RelativeLayout) findViewById(R.id.qihoo_accounts_lisence_layout);
		// The terms bar is shown only for registration. Because isRegistrationTermsChecked starts
		// true and only this checkbox changes it, the other launch types always pass the terms
		// check in submitDone.
		if (launchType != LAUNCH_TYPE_REGISTRATION) {
			layoutRegistrationTerms.setVisibility(View.GONE);
		} else {
			layoutRegistrationTerms.setVisibility(View.VISIBLE);
		}
		tvRegistrationTerms = (TextView) findViewById(R.id.register_down_sms_license);
		tvRegistrationTerms.setOnClickListener(this);
		tvFindPwdOtherWay = (TextView) findViewById(R.id.tv_find_pwd_other_way);
		tvFindPwdOtherWay.setOnClickListener(this);
		EditTextClearable editTextClearable = (EditTextClearable) findViewById(R.id.check_mobile);
		editMobile = editTextClearable.getEdit();
		editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		cbxRegistrationTerms = (CheckBox) findViewById(R.id.register_down_sms_auto_read_lisence);
		// This keeps the flag in step with the checkbox so submitDone can read it without touching
		// the view.
		cbxRegistrationTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRegistrationTermsChecked = isChecked;
			}
		});
		if (launchType == LAUNCH_TYPE_MODIFY_MOBILE) {
			editMobile.setHint("请输入新手机号");
		} else if (launchType == LAUNCH_TYPE_RETRIEVE_PWD) {
			editMobile.setHint("请输入注册的手机号");
			// The link to other ways of retrieving the password is made visible only in retrieve
			// mode; for the other types its visibility comes from the layout.
			tvFindPwdOtherWay.setVisibility(View.VISIBLE);
		}
		// 设置最大输入长度
		editMobile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		// 限定输入内容
		editMobile.setKeyListener(new DigitsKeyListener(false, false));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.header_right_menu:
			// The unbind job starts only from the positive button; the second listener is null, so
			// the other choice just closes the dialog.
			CustomDialog.showCustomDialog(this, "操作提示", "解绑手机后，您的账号处于不安全状态。该手机号将不能再查看该账号信息", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					job4UnbindMobile();
					dialog.dismiss();
				}

			}, null);
			break;
		case R.id.btn_next:
			submitDone();
			break;
		// 找回密码
		case R.id.tv_find_pwd_other_way:
			BrowserActivity.launch(this, ServerUri.URI_ZQB_RETRIEVE_PWD, "找回密码");
			break;
		// 用户协议
		case R.id.register_down_sms_license:
			BrowserActivity.launch(this, ServerUri.URI_ZQB_XY, "用户协议");
			break;
		default:
			break;
		}
	}

	/** 解绑手机 */
	private void job4UnbindMobile() {

		// The job is built only once onTokenAble delivers a token, because the unbind parameters
		// need that token. onTokenLess does nothing beyond its default.
		new TokenGetter(this) {
			@Override
			public void onTokenLess() {
				super.onTokenLess();
			}

			@Override
			public void onTokenAble(String token) {
				// This cancels a check job that may still be running before mJob is replaced.
				resetJob();
				// This job has its own listener instead of this activity, so its result is handled
				// here and not in downloadEnd below.
				mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.QUERY_ACCOUNT_UNBIND_MOBILE,
						new AccountCommenModel(), AccountRequestParams.getUnbindMobileParams(token));
				mJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {

					@Override
					public void downloadEnded(IModel response) {
						if (response instanceof AccountCommenModel) {
							// Code 0 closes the screen with RESULT_OK. Any other code shows the
							// server message, and responses of any other model type are ignored.
							if (((AccountCommenModel) response).getCode() == 0) {
								AppToastUtil.showToast("解绑成功");
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
							}
						}
					}

					@Override
					public void onResponseError() {
						AppToastUtil.showRequestErrorToast();
					}

					@Override
					public void onPrepareParams() {

					}

					@Override
					public void onCancelProgDlg() {

					}

					@Override
					public void onConnectedError(int httpStatusCode) {
						AppToastUtil.showRequestErrorToast();
					}

					@Override
					public void onIntercept() {

					}
				});
				mJob.start();
			}
		};

	}

	/**
	 * This can be called at any time: it does nothing when no job exists and leaves mJob null
	 * afterwards.
	 */
	private void resetJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	public void finish() {
		// The running job is cancelled before the screen closes, so its listener cannot act on a
		// finished activity.
		resetJob();
		super.finish();
	}

	/** 点击下一步触发 */
	private void submitDone() {
		// The terms check runs before number validation, so a registration with the box unticked
		// stops here even if the number is invalid.
		if (!isRegistrationTermsChecked) {
			AppToastUtil.showToast("请先阅读并同意《足球帮服务条款》");
			return;
		}
		// When AccoutUtil.isValidPhoneNumber returns false, no request is sent.
		if (!AccoutUtil.isValidPhoneNumber(editMobile.getText().toString(), this)) {
			return;
		}
		// The number is kept in a field because downloadEnd and the login dialog use it after the
		// request returns.
		strMobile = editMobile.getText().toString();

		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_CHECK, new AccountCommenModel(),
				AccountRequestParams.getCheckAccountParams(strMobile));
		// This activity is the listener, so the result arrives in downloadEnd or onNetError.
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both follow-up screens report success the same way, and this screen then passes
		// RESULT_OK on to its own caller.
		super.onActivityResult(requestCode, resultCode, data);
		// 后续页面成功返回，finish当前界面
		if (requestCode == AccountRegistrationSetPwdActivity.ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (requestCode == AccountLoginActivity.ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void downloadEnd(IModel response) {
		// Null responses and other model types are ignored.
		if (response == null || !(response instanceof AccountCommenModel)) {
			return;
		}
		// Code 0 means the number passed the check. Every type except retrieve then goes on to the
		// set-password screen with the same launch type; for example, type 0 launches set-password
		// with type 0. Retrieve mode instead reports that the number is not registered.
		if (((AccountCommenModel) response).getCode() == 0) {
			if (launchType == LAUNCH_TYPE_BIND_MOBILE_AND_PWD) {
				AccountRegistrationSetPwdActivity.launch(this, strMobile, LAUNCH_TYPE_BIND_MOBILE_AND_PWD);
			} else if (launchType == LAUNCH_TYPE_BIND_MOBILE_ONLY) {
				AccountRegistrationSetPwdActivity.launch(this, strMobile, LAUNCH_TYPE_BIND_MOBILE_ONLY);
			} else if (launchType == LAUNCH_TYPE_REGISTRATION) {
				AccountRegistrationSetPwdActivity.launch(this, strMobile, LAUNCH_TYPE_REGISTRATION);
			} else if (launchType == LAUNCH_TYPE_MODIFY_MOBILE) {
				AccountRegistrationSetPwdActivity.launch(this, strMobile, LAUNCH_TYPE_MODIFY_MOBILE);
			} else if (launchType == LAUNCH_TYPE_RETRIEVE_PWD) {
				AppToastUtil.showToast("该手机号尚未注册");
			}
		} else if (((AccountCommenModel) response).getCode() == 210 && launchType == LAUNCH_TYPE_RETRIEVE_PWD) {
			AccountRegistrationSetPwdActivity.launch(this, strMobile, LAUNCH_TYPE_RETRIEVE_PWD);
		} else if (((AccountCommenModel) response).getCode() == 210 && launchType == LAUNCH_TYPE_REGISTRATION) {
			// The positive button opens login with the number filled in. That screen is started
			// for a result with its own request code, which onActivityResult checks.
			CustomDialog.showCustomDialog(this, "提示", "手机号" + strMobile + "已注册过", "立即登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 登录界面
					AccountLoginActivity.launcherWithMobile(AccountCheckMobileActivity.this, strMobile);
				}
			}, "取消", null);
		} else {
			AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}
}
