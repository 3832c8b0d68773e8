/*
 * Lets the user change their username, which the confirmation text says can be done only once.
 * There are two request paths, and they share the mJob field, which resetJob cancels before each
 * new request. The check path sends the typed name and reports through this activity's
 * downloadEnd. The save path asks for confirmation and gets a token from TokenGetter. It then
 * sends the change request with its own listener, which broadcasts a ChangeUserInfoEvent on
 * success, sets RESULT_OK and finishes. launch starts the screen for a result, so the caller
 * learns of a successful change.
 */
package com.qihoo.lotterymate.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.AccoutUtil;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.widgets.EditTextClearable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 修改用户名
 */
public class AccountModifyUsernameActivity extends BaseActivity {

	private EditText editUsername;
	private Button btnCheck;

	private String username;
	private Button btnSubmit;
	private DownloadJob mJob;

	/**
	 * Request code used by launch. The calling activity matches it in its result callback.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10108;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_username);

		initCustomeHeader(R.drawable.navigation_back, "修改用户名", null);
		initUI();
	}

	private void resetJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	private void initUI() {
		editUsername = ((EditTextClearable) findViewById(R.id.edt_new_name)).getEdit();
		btnCheck = (Button) findViewById(R.id.btn_duplicate_checked);
		btnCheck.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_save);
		btnSubmit.setOnClickListener(this);
		// The availability check button starts hidden, so at start btnCheckDone is not reachable
		// from the screen.
		btnCheck.setVisibility(View.GONE);

		// Opens the soft keyboard on the name field 200 ms after setup instead of immediately.
		editUsername.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.showInputMethod(editUsername);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			finish();
		} else if (v.getId() == R.id.btn_duplicate_checked) {
			btnCheckDone();
		} else if (v.getId() == R.id.btn_save) {
			btnSubmitDown();
		}
	}

	private void btnCheckDone() {
		// A name that fails AccoutUtil.checkUsername is dropped silently here, and no request is
		// sent.
		if (AccoutUtil.checkUsername(editUsername.getText().toString())) {
			username = editUsername.getText().toString();
			resetJob();
			mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.QUERY_ACCOUNT_CHECK, new AccountCommenModel(),
					AccountRequestParams.getCheckAccountParams(username));
			mJob.setDownloadJobListener(this);
			mJob.start();
		}
	}

	private void btnSubmitDown() {
		// The save path only rejects empty text. It does not run the name through checkUsername
		// the way the check path does.
		if (TextUtils.isEmpty(editUsername.getText().toString())) {
			AppToastUtil.showToast("请填写用户名");
			return;
		}

		// Nothing is sent until the user confirms, because the dialog warns that the name can be
		// changed only once.
		CustomDialog.showCustomDialog(this, "提示", "用户名仅可修改一次，您确定本次修改吗", "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is read when the user confirms, not when save was tapped.
				username = editUsername.getText().toString();
				new TokenGetter(AccountModifyUsernameActivity.this) {

					@Override
					public void onTokenAble(String token) {
						// Cancels any pending request, including an availability check, so only
						// the change request can report back.
						resetJob();
						mJob = DownLoadJobFactory.creatDownLoadJob(AccountModifyUsernameActivity.this, ServerUri.QUERY_ACCOUNT_MODIFY_NAME,
								new AccountCommenModel(), AccountRequestParams.getModifyUsernameParams(username, token));
						// A separate listener is needed because downloadEnd would treat code 0 as
						// "name available" rather than "name changed".
						mJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {

							@Override
							public void onResponseError() {
							}

							@Override
							public void onPrepareParams() {
							}

							@Override
							public void onCancelProgDlg() {
							}

							@Override
							public void downloadEnded(IModel response) {
								if (response instanceof AccountCommenModel) {
									if (((AccountCommenModel) response).getCode() == 0) {
										AppToastUtil.showToast("用户名修改成功");
										// Announces the change on the default EventBus so any
										// subscriber can refresh its copy of the user info.
										EventBus.getDefault().post(new TeamManageEvents.ChangeUserInfoEvent());
										// RESULT_OK reaches the caller because launch used
										// startActivityForResult with ACTIVITY_REQUEST_CODE.
										setResult(RESULT_OK);
										finish();
									} else {
										AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
									}
								}
							}

							@Override
							public void onIntercept() {
							}

							@Override
							public void onConnectedError(int httpStatusCode) {
								AppToastUtil.showRequestErrorToast();
							}

						});
						mJob.start();
					}

				};

				// The dialog closes at once, while the token fetch and request carry on in the
				// background.
				dialog.dismiss();
			}

		}, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void downloadEnd(IModel response) {
		// Ignores empty or foreign responses, so only AccountCommenModel results from the check
		// request produce a toast.
		if (response == null || !(response instanceof AccountCommenModel)) {
			return;
		}

		if (((AccountCommenModel) response).getCode() == 0) {
			AppToastUtil.showToast("此用户名可以使用");
		} else {
			AppToastUtil.showToast(((AccountCommenModel) response).getMessage());

		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();

	}

	@Override
	public void finish() {
		// Every exit hides the keyboard opened in initUI first, including the back button and a
		// successful save.
		CommonUtils.hideInputMethod(editUsername);
		super.finish();
	}

	public static void launch(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, AccountModifyUsernameActivity.class);
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}
}
