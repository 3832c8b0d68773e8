/*
 * Account-recovery form run in one of two modes, chosen by the "way" extra. In phone mode the
 * number is checked and an SMS code is requested, and success starts a 60-second countdown on the
 * send button. The number and 6-digit code are then submitted to look up accounts. Email mode
 * validates the address and queries at once. Every request goes through the single mJob, which is
 * cancelled before being replaced. downloadEnded dispatches on the model type, and refreshData
 * shows either a no-record tip or the account list. The submitted value and mode are saved on
 * destroy and restored into the input when not logged in and the mode matches.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.FindAccountResultAdapter;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.user.FindAccountByEmailModel;
import com.qihoo.lotterymate.model.user.FindAccountByPhoneModel;
import com.qihoo.lotterymate.model.user.FindAccountSendMSGModel;
import com.qihoo.lotterymate.receiver.MSGReceiver;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;

public class FindAccountDetailActivity extends BaseActivity implements View.OnFocusChangeListener, DownloadJobListener {

	/**
	 * PHONE and EMAIL are the values carried in the WAY extra and stored after the colon in the
	 * saved find-account info.
	 */
	public final static int PHONE = 1;
	public final static int EMAIL = 2;

	public final static String WAY = "way"; // 找回方式，分手机找回和邮箱找回。
	public final static String LAST_INFO = "last_info";

	/**
	 * Stays PHONE when the launching intent carries no WAY extra.
	 */
	private int findType = PHONE;
	private MSGReceiver smsReceiver;

	// Phone　Email 公用组件
	private TextView mTvFindType;
	private EditText mEdtInfo;
	private TableRow mTrFindInfo;
	private TableRow mTrValidateMsg;

	// Phone 页面独有组件
	private EditText mEdtValidateMsg;
	private Button mBtnSendMsg;
	private Button mBtnFindAccount;

	/**
	 * Non-null only while a countdown runs; onFinish resets it to null.
	 */
	private CountDownTimer timer = null; // 发送短信倒计时类
	/**
	 * Holds the phone number or email actually submitted, used to fill the result tips and
	 * persisted in onDestroy.
	 */
	private String phoneNum; // 记录用户输入的手机号码或邮箱

	// 结果页面公用组件
	private ImageView mImageTips;
	private TextView mTvInputTips;
	private TextView mTvResultTips; // 查询结果提示语
	private ListView mListView;
	private LinearLayout mLyTextResult; // 无查询到的记录时显示此View
	private LinearLayout mLyListResult; // 当查询到一个或者以上的记录时显示此View

	private int mErrorColor;
	private DownloadJob mJob;
	private FindAccountResultAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_account_detail);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.find_account), null);
		mTvFindType = (TextView) findViewById(R.id.tv_find_type);
		mEdtInfo = (EditText) findViewById(R.id.edt_find_info);
		mTrFindInfo = (TableRow) findViewById(R.id.tr_find_info);
		mTrValidateMsg = (TableRow) findViewById(R.id.tr_validate_msg);
		mEdtValidateMsg = (EditText) findViewById(R.id.sms_vercode);
		mBtnSendMsg = (Button) findViewById(R.id.get_sms_vercode);
		mImageTips = (ImageView) findViewById(R.id.image_result_tips);
		mTvInputTips = (TextView) findViewById(R.id.tv_input_tips);
		mBtnFindAccount = (Button) findViewById(R.id.btn_find_account);
		mTvResultTips = (TextView) findViewById(R.id.tv_result_tips);
		mListView = (ListView) findViewById(R.id.result_listView);
		mLyTextResult = (LinearLayout) findViewById(R.id.ly_text_result);
		mLyListResult = (LinearLayout) findViewById(R.id.ly_list_result);

		mEdtInfo.setOnFocusChangeListener(this);
		mEdtValidateMsg.setOnFocusChangeListener(this);

		mEdtInfo.addTextChangedListener(new MyTextWatcher(R.id.edt_find_info));
		mEdtValidateMsg.addTextChangedListener(new MyTextWatcher(
				R.id.sms_vercode));

		mBtnSendMsg.setOnClickListener(this);
		mBtnFindAccount.setOnClickListener(this);

		Intent intent = getIntent();
		if (null != intent) {
			findType = intent.getIntExtra(WAY, PHONE);
		}

		if (!UserSessionManager.isUserLoggedIn()) {
			// The saved value has the form "info:mode", so "abc:2" restores "abc" only when the
			// screen opened in EMAIL mode.
			String[] savedInfo = AppSharedPrefrence.getFindAccountInfo().split(":");
			if (savedInfo.length >= 2) {
				Log.d(getClass(), "保存的type是" + savedInfo[1] + ";info是" + savedInfo[0]);
				if (savedInfo[1].equals(String.valueOf(findType))) {
					mEdtInfo.setText(savedInfo[0]);
				}
			}
		}

		// Any other mode value leaves the layout as inflated, without phone or email setup.
		switch (findType) {
		case PHONE:
			initPhoneView();
			break;
		case EMAIL:
			initEmailView();
			break;
		}

		// 监听收到的短信，自动填入验证码
		smsReceiver = new MSGReceiver(mEdtValidateMsg);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// A high priority lets this receiver see the SMS broadcast early, so the code can be
		// filled before other receivers act.
		filter.setPriority(1000);
		registerReceiver(smsReceiver, filter);

		// ARGB background painted on a row whose input fails validation; the focus and click
		// handlers read it.
		mErrorColor = 0xFFFFF0F0;

	}

	private void initPhoneView() {
		setTitleText(getString(R.string.phone_title));
		if (mTvFindType != null) {
			mTvFindType.setText(getString(R.string.phone_num));
		}

		if (mEdtInfo != null) {
			mEdtInfo.setInputType(InputType.TYPE_CLASS_PHONE);
			mEdtInfo.setHint(R.string.phone_hint);
			// Replaces any existing filters so at most 11 characters can be typed.
			mEdtInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
		}

		if (mTrValidateMsg != null) {
			mTrValidateMsg.setVisibility(View.VISIBLE);
			findViewById(R.id.tr_validate_msg_line).setVisibility(View.VISIBLE);
		}
		if (mTvInputTips != null) {
			mTvInputTips.setText(R.string.find_account_phone_text);
		}
	}

	private void initEmailView() {
		setTitleText(getString(R.string.email_title));

		if (mTvFindType != null) {
			mTvFindType.setText(getString(R.string.email));
		}

		if (mEdtInfo != null) {
			mEdtInfo.setInputType(InputType.TYPE_CLASS_TEXT);
			mEdtInfo.setHint(R.string.email_hint);
		}

		if (mTrValidateMsg != null) {
			// Email mode has no verification code, so the code row and its divider line are
			// removed.
			mTrValidateMsg.setVisibility(View.GONE);
			findViewById(R.id.tr_validate_msg_line).setVisibility(View.GONE);
		}

		if (mTvInputTips != null) {
			mTvInputTips.setText(R.string.find_account_email_text);
		}
	}
	
	/**
	 * Callers pass a non-null list. An empty list shows the no-record image and text. Otherwise a
	 * new adapter is built each time, and the tips text is passed with phoneNum and a red color.
	 */
	private void refreshData(ArrayList<String> accounts,String tips){
		if (accounts.size() <= 0) {
			mLyTextResult.setVisibility(View.VISIBLE);
			mLyListResult.setVisibility(View.GONE);
			mImageTips.setImageResource(R.drawable.find_account_norecord);
			mTvInputTips.setText(getString(R.string.find_account_no_record));
		}else{
			mLyTextResult.setVisibility(View.GONE);
			mLyListResult.setVisibility(View.VISIBLE);
			mTvResultTips.setText(StringUtil.setSeparatorColor(
					tips,
					getResources().getColor(R.color.textcolor_red),
					phoneNum));
			adapter=new FindAccountResultAdapter(this,accounts);
			mListView.setAdapter(adapter);
		}
	}

	/**
	 * 手机找回和电子邮箱找回的EditText输入验证，
	 * 根据传入的EditText Id确定验证哪个输入
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Validation runs only when a field loses focus; the text watchers clear the red
		// background as soon as the user types.
		if (!hasFocus) {
			String text = ((EditText) v).getText().toString();
			switch (v.getId()) {
			case R.id.edt_find_info:
				switch (findType) {
				case PHONE:
					boolean isValid = AccoutUtil.isValidPhoneNumber(text,
							FindAccountDetailActivity.this);
					if (!isValid) {
						mTrFindInfo.setBackgroundColor(mErrorColor);
						return;
					}
					mTrFindInfo.setBackgroundDrawable(null);
					break;
				case EMAIL:
					isValid = AccoutUtil.isValidMail(text,
							FindAccountDetailActivity.this);
					if (!isValid) {
						mTrFindInfo.setBackgroundColor(mErrorColor);
						return;
					}
					mTrFindInfo.setBackgroundDrawable(null);
					break;
				default:
					break;
				}
				return;
			case R.id.sms_vercode:
				// The code is validated with a required length of 6, the same value used when
				// submitting.
				boolean isValid = AccoutUtil.isValidVerifyMsg(text,
						6,
						FindAccountDetailActivity.this);
				if (!isValid) {
					mTrValidateMsg.setBackgroundColor(mErrorColor);
					return;
				}
				mTrValidateMsg.setBackgroundDrawable(null);
				return;
			}
		}
	}

	/**
	 * Leaves beforeTextChanged and afterTextChanged empty, so a subclass only implements
	 * onTextChanged and can branch on the stored EditText id.
	 */
	public abstract class LotteryTextWatcher implements TextWatcher {
		protected int mEditTextId;

		public LotteryTextWatcher(int editTextId) {
			this.mEditTextId = editTextId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class MyTextWatcher extends LotteryTextWatcher {

		public MyTextWatcher(int editTextId) {
			super(editTextId);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit clears its own row's error highlight, so a red row persists only until the
			// input changes.
			switch (mEditTextId) {
			case R.id.edt_find_info:
				mTrFindInfo.setBackgroundDrawable(null);
				break;
			case R.id.sms_vercode:
				mTrValidateMsg.setBackgroundDrawable(null);
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.get_sms_vercode:
			// 点击获取验证码后,按钮不能再点击。
			String phone = mEdtInfo.getText().toString();
			if (AccoutUtil.isValidPhoneNumber(phone, this)) {
				// Both buttons stay disabled until a response arrives. downloadEnded always
				// re-enables the find button but re-enables send only on failure, and onNetError
				// re-enables both.
				mBtnSendMsg.setEnabled(false);
				mBtnFindAccount.setEnabled(false);
				commitPhoneInfo(phone);
			} else {
				mTrFindInfo.setBackgroundColor(mErrorColor);
			}
			break;
		case R.id.btn_find_account:
			switch (findType) {
			case PHONE:
				String mobile = mEdtInfo.getText().toString();
				String msg = mEdtValidateMsg.getText().toString();
				if (!AccoutUtil.isValidPhoneNumber(mobile, this)) {
					mTrFindInfo.setBackgroundColor(mErrorColor);
					return;
				} 
				if (!AccoutUtil.isValidVerifyMsg(msg,
						6, this)) {
					mTrValidateMsg.setBackgroundColor(mErrorColor);
					return;
				} 
					// phoneNum is set only after both the number and the code pass validation.
					phoneNum=mobile;
					requestFindAccount(mobile, msg);
				break;
			case EMAIL:
				String email = mEdtInfo.getText().toString();
				if (!AccoutUtil.isValidMail(email, this)) {
					mTrFindInfo.setBackgroundColor(mErrorColor);
					return;
				} 
				phoneNum=email;
				commitEmailInfo(email);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 当用户点击获取短信验证码时通知服务端下发
	 */
	private void commitPhoneInfo(String phone) {
		// Cancels any outstanding request so mJob refers to a single request at a time.
		if (null != mJob) {
			mJob.cancel();
			mJob = null;
		}

		FindAccountSendMSGModel model = new FindAccountSendMSGModel();
		mJob = new DownloadJob(this, ServerUri.SEND_VERIFYMSG, model,
				model.formatRequestParms(phone));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	/**
	 * 当用户选择以Email方式查询用户名时向服务端发出请求
	 */
	private void commitEmailInfo(String email) {
		// An empty address sends nothing and leaves the find button enabled.
		if (!TextUtils.isEmpty(email)) {
			mBtnFindAccount.setEnabled(false);
			phoneNum=email;
			if (null != mJob) {
				mJob.cancel();
				mJob = null;
			}
			FindAccountByEmailModel model = new FindAccountByEmailModel();
			mJob = new DownloadJob(this, ServerUri.QUERY_ACCOUNT_BY_EMAIL,
					model, model.formatRequestParms(email));
			mJob.setDownloadJobListener(this);
			mJob.start();
			
		}
	}

	/**
	 * 当用户选择以手机方式查询用户名时向服务端发出请求
	 * 
	 * @param mobile
	 *            手机号码
	 * @param msg
	 *            验证码
	 */
	private void requestFindAccount(String mobile, String msg) {
		mBtnFindAccount.setEnabled(false);
		mBtnSendMsg.setEnabled(false);
		if (null != mJob) {
			mJob.cancel();
			mJob = null;
		}

		FindAccountByPhoneModel model = new FindAccountByPhoneModel();
		mJob = new DownloadJob(this, ServerUri.QUERY_ACCOUNT_BY_PHONE, model,
				model.formatRequestParms(mobile, msg));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	
	@Override
	public void downloadEnded(IModel model) {
		// Re-enabled for every response, including a null model.
		mBtnFindAccount.setEnabled(true);
		if(null == model){
			return;
		}
		if(model instanceof FindAccountSendMSGModel){
			FindAccountSendMSGModel msgModel = (FindAccountSendMSGModel) model;
			String msg = msgModel.getMsg();
			// A code of 0 means the SMS was sent; the countdown then keeps the send button
			// disabled for 60 seconds.
			if (msgModel.getCode() == 0) {
				// 下发短信验证码成功
				if (!TextUtils.isEmpty(msg)) {
					AppToastUtil.showToast(msg);
				}
				// 60秒倒计时
				startTimer(); 
			} else {
				// On failure a generic error text replaces an empty server message, and sending is
				// allowed again at once.
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.tip_request_error);
				}
				AppToastUtil.showToast(msg);
				mBtnSendMsg.setEnabled(true);
			}
			
		}else if(model instanceof FindAccountByPhoneModel){
			FindAccountByPhoneModel phoneModel = (FindAccountByPhoneModel) model;
			// Any phone-query result stops the countdown and resets the send button to its retry
			// label, whether the query succeeded or not.
			cancelTimer();
			// 恢复获取短信验证码功能 并且显示重新获取短信验证码的按钮名称。
			if (null != mEdtValidateMsg) {
				mBtnSendMsg.setText(getString(R.string.msg_again));
				mBtnSendMsg.setEnabled(true);
			}
			if (phoneModel.getCode() == 0) {
				// The used code is cleared after a successful query.
				mEdtValidateMsg.setText("");
				ArrayList<String> accounts = phoneModel.getAccounts();
				// A null account list leaves the form unchanged; an empty list shows the no-record
				// view.
				if (accounts != null) {
					String tips = getString(R.string.phone_result_tips, phoneNum);
					refreshData(accounts, tips);
				}
			} else {
				String msg = phoneModel.getMsg();
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.tip_request_error);
				}
				AppToastUtil.showToast(msg);
			}
			
			
		}else if(model instanceof FindAccountByEmailModel){
			FindAccountByEmailModel emailModel = (FindAccountByEmailModel) model;
			if (emailModel.getCode() == 0) {
				ArrayList<String> accounts = emailModel.getAccounts();
				if (accounts != null) {
					String tips = getString(R.string.email_result_tips, phoneNum);
					refreshData(accounts, tips);
				}
			} else {
				String msg = emailModel.getMsg();
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.tip_request_error);
				}
				AppToastUtil.showToast(msg);
			}
			
		}
	}

	@Override
	public void onCancelProgDlg() {

	}

	@Override
	public void downloadEnd(IModel response) {

	}

	@Override
	public void onNetError() {
		// A network failure re-enables both buttons so the user can retry.
		mBtnFindAccount.setEnabled(true);
		AppToastUtil.showRequestErrorToast();
		mBtnSendMsg.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Opens the main screen when the request code is 1001 or the result is RESULT_OK.
		if (requestCode == 1001 || resultCode == Activity.RESULT_OK) {
			MainActivity.launch(this, "main");
		}
	}

	public static void launch(Context ctx, int type) {
		Intent intent = new Intent(ctx, FindAccountDetailActivity.class);
		// NEW_TASK allows this to be started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(WAY, type);
		ctx.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending request and the countdown and unregisters the receiver from
		// onCreate. phoneNum is saved as "value:mode" only when a query was submitted.
		if (null != mJob) {
			mJob.cancel();
			mJob = null;
		}
		cancelTimer();
		if (null != smsReceiver) {
			unregisterReceiver(smsReceiver);
		}

		if (null != phoneNum) {
			AppSharedPrefrence.saveFindAccountInfo(phoneNum + ":" + findType);
		}
	}

	/**
	 * 点击获取验证码按钮后，获取验证码按钮暂时失效，1分钟以后才可重新点击
	 */
	private void startTimer() {
		// Runs 60000 ms in 1000 ms ticks. onTick shows whole seconds left, so 59500 ms remaining
		// is shown as 59.
		timer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onFinish() {
				if (mBtnSendMsg != null) {
					mBtnSendMsg.setText(getString(R.string.msg_again));
					mBtnSendMsg.setEnabled(true);
				}
				// Clearing the reference makes a later cancelTimer a no-op once the countdown has
				// finished.
				timer = null;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (null != mBtnSendMsg) {
					String str = getString(R.string.current_seconds,
							millisUntilFinished / 1000);
					mBtnSendMsg.setText(CommonUtils.setSubStrColor(str,
							CommonUtils.getColor(R.color.textcolor_red)));
				}

			}
		};

		timer.start();
	}

	/**
	 * 取消倒计时
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}
}
