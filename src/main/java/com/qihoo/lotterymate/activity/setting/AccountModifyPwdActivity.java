/*
 * Lets a signed-in user change their password. transactionSubmitClick validates the two fields and
 * hashes both passwords with MD5. After a TokenGetter supplies a token, it sends a modify-password
 * request as a DownloadJob whose listener is this activity. downloadEnd closes the screen on
 * result code 0 and otherwise shows the server's message. onNetError covers transport failures.
 * The single mJob field holds the request in flight.
 */
package com.qihoo.lotterymate.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.MD5Tool;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 修改密码
 */
public class AccountModifyPwdActivity extends BaseActivity {

	private EditText editOldPwd;

	private EditText editNewPwd;

	private Button btnSubmit;

	private DownloadJob mJob;

	/**
	 * Cancels and drops any earlier request before a new one is created, so repeated submits never
	 * leave two jobs reporting to this activity.
	 */
	private void resetMJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_modify_pwd);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.set_password), null);
		initUI();
	}

	private void initUI() {
		editOldPwd = ((EditTextClearable) findViewById(R.id.edit_old_pwd)).getEdit();
		editNewPwd = ((EditTextClearable) findViewById(R.id.edit_new_pwd)).getEdit();

		// Both fields accept at most 20 characters. Longer input is cut off as it is typed, before
		// any validation runs.
		editOldPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editNewPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			finish();
		} else if (v.getId() == R.id.btn_submit) {
			transactionSubmitClick();
		}
	}

	private void transactionSubmitClick() {
		final String oldPwd;
		// 判断旧密码是否为空
		if (TextUtils.isEmpty(editOldPwd.getText().toString())) {
			AppToastUtil.showToast("请输入原始密码");
			return;
		}
		// Only the MD5 digest of the old password is kept and sent, never the typed text.
		oldPwd = MD5Tool.md5(editOldPwd.getText().toString());

		// 新密码需要满足长度条件
		if(AccoutUtil.isValidPasswordLength(editNewPwd.getText().toString(), this)){
			if (!AccoutUtil.checkLoginPwd(editNewPwd.getText().toString())) {
				AppToastUtil.showToast("密码不能使用中文");
				return;
			}
		} else {
			return;
		}
		final String newPwd = MD5Tool.md5(editNewPwd.getText().toString());

		// Because MD5 is deterministic, equal digests mean equal typed text. For example, "abc123"
		// in both fields is rejected here before any token or network request.
		if (oldPwd.equals(newPwd)) {
			AppToastUtil.showToast("新密码不能与旧密码相同");
			return;
		}

		// Creating the TokenGetter is all this method does. The request is built and started only
		// once onTokenAble is called with a token.
		new TokenGetter(this) {

			@Override
			public void onTokenAble(String token) {
				super.onTokenAble(token);
				resetMJob();
				mJob = DownLoadJobFactory.creatDownLoadJob(AccountModifyPwdActivity.this, ServerUri.QUERY_ACCOUNT_MODIFY_PWD,
						new AccountCommenModel(), AccountRequestParams.getModifyPasswordParams(oldPwd, newPwd, token));
				mJob.setDownloadJobListener(AccountModifyPwdActivity.this);
				mJob.start();
			}

		};
	}

	@Override
	public void downloadEnd(IModel response) {
		if (response instanceof AccountCommenModel) {
			// A code of 0 means success. Any other code is reported with the server's own message
			// text, and the screen stays open so the user can retry.
			if (((AccountCommenModel) response).getCode() == 0) {
				AppToastUtil.showToast("密码修改成功");
				finish();
			} else {
				AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
			}
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}

	/**
	 * Started with startActivity, so no result goes back to the caller.
	 */
	public static void launch(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, AccountModifyPwdActivity.class);
		context.startActivity(intent);
	}
}
