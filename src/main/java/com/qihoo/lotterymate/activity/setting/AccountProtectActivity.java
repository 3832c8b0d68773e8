/*
 * Shows whether the account has a mobile number, a password and linked Weibo, WeChat and QQ
 * accounts, and lets the user bind or unbind each third-party account. The status comes from the
 * server as a UserSafetyModle, fetched on create, on pull-down, on a login event, on a successful
 * return from AccountCheckMobileActivity, and after each successful bind or unbind. Only one
 * request is held at a time in mJob, and each new request first cancels the previous one through
 * resetMJob. bindPosition records which party the current bind or unbind flow is for: it is set on
 * a row click and reset to -1 when the flow ends or fails. Bind and unbind responses reach
 * downloadEnd because those jobs use the activity as listener, while the status fetch uses its own
 * listener.
 */
package com.qihoo.lotterymate.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.activity.login.AccountCheckMobileActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.model.account.AccountCommenModel;
import com.qihoo.lotterymate.model.account.AccountRequestParams;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.UserSafetyModle;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.tencentapi.TencentLoginListener;
import com.qihoo.lotterymate.tencentapi.TencentManager;
import com.qihoo.lotterymate.tencentapi.model.TencentLoginModel;
import com.qihoo.lotterymate.tencentapi.model.TencentSimpleUserInfoModel;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.weiboapi.AtherListener;
import com.qihoo.lotterymate.weiboapi.WeiboManager;
import com.qihoo.lotterymate.weiboapi.model.WeiboUserInfoModel;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableScrollView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.wxapi.WXEntryActivity;
import com.qihoo.qhStatAgent.QHStatAgentHelper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class AccountProtectActivity extends BaseActivity{
	
	/**
	 * Party codes indexed by the POSITION_* constants; for example, confirming an unbind on the QQ
	 * row (position 2) sends "qq". The bind requests use the same codes.
	 */
	private static final String[] PARTYS = new String[]{"wb","wx","qq"};	
	
	private static final int POSITION_WEIBO = 0;

	private static final int POSITION_MICROMSG = 1;
	
	private static final int POSITION_QQ = 2;
	
	/**
	 * -1 means no bind or unbind flow is in progress.
	 */
	private int bindPosition = -1;
	
	private TextView tvMobile;
	private TextView tvWeibo;
	private TextView tvMicroMsg;
	private TextView tvQQ;
	
	private RelativeLayout layoutMobile;
	private RelativeLayout layoutWeibo;
	private RelativeLayout layoutMicroMsg;
	private RelativeLayout layoutQQ;
	private RelativeLayout layoutPasswordManage;
	
	private SsoHandler wbSSOHandler;
	
	private DownloadJob mJob;
	private UserSafetyModle model;
	private CustomProgressDialog mProgress;
	
	private PullLayout pullLayout;

	/**
	 * Set only after a status fetch returns code 0; until then onClick ignores every row, because
	 * model may not hold usable data.
	 */
	private boolean firstLoadSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_protect);
		
		initCustomeHeader(R.drawable.navigation_back,getString(R.string.account_and_safe),null);
		
		initUi();	
		job4GetBindStatus(this);
	}
	
	public static void launcher(Context context){
		if(context != null){
			Intent intent  = new Intent();
			intent.setClass(context, AccountProtectActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * The account token is obtained through TokenGetter; onTokenAble sends the unbind request, and
	 * a missing token ends the flow by clearing bindPosition.
	 */
	private void job4UnbindThirdparty(final String type){
		new TokenGetter(this) {
			
			@Override
			public void onTokenAble(String token) {
				//解绑
				job4UnbindThirdparty(token, type);
			}
			
			@Override
			public void onTokenLess() {
				super.onTokenLess();
				resetBindPosition();
			}
		};
	}
	
	/**
	 * The response is an AccountCommenModel and is handled in downloadEnd, which refreshes the
	 * status on code 0.
	 */
	private void job4UnbindThirdparty(String token,String type){
		resetMJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(AccountProtectActivity.this,
				ServerUri.QUERY_ACCOUNT_UNBIND_THIRD_PARTY, new AccountCommenModel(),AccountRequestParams.getUnbindThirdPartyParams(type, token));
		mJob.setDownloadJobListener(this);

		mJob.start();
	}
	
	/**
	 * Loads the bind status with its own listener. A connection error or response error closes the
	 * screen with a toast; an intercepted job only stops the pull-to-refresh indicator (-1 marks
	 * failure, 0 success). A server code other than 0 shows its message and closes the screen.
	 * Only code 0 enables the rows and redraws them.
	 */
	private void job4GetBindStatus(Context context){
		resetMJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(context,
				ServerUri.QUERY_ACCOUNT_USER_SAFETY, new UserSafetyModle());
		mJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
			
			@Override
			public void onConnectedError(int httpStatusCode) {
				finish();
				pullLayout.notifyPullHandled(-1);
				AppToastUtil.showRequestErrorToast();
			}

			@Override
			public void onIntercept() {
				pullLayout.notifyPullHandled(-1);
			}

			@Override
			public void onResponseError() {
				finish();
				AppToastUtil.showRequestErrorToast();
				pullLayout.notifyPullHandled(-1);
			}

			@Override
			public void onCancelProgDlg() {
			}

			@Override
			public void onPrepareParams() {
				
			}

			@Override
			public void downloadEnded(IModel response) {
				if(response != null && response instanceof UserSafetyModle){
					pullLayout.notifyPullHandled(0);
					model = (UserSafetyModle) response;
					if(model.getCode() != 0){
						AppToastUtil.showToast(model.getMessage());
						finish();
						return;
					}
					firstLoadSuccess = true;
					updateUI(model);
				}
			}
		});
		mJob.start();
	}
	
	@Override
	public void onNetError() {
	}
	
	/**
	 * Fills the four rows and offers a dialog that leads to setting a password. For example, a
	 * user with only a WeChat link and pflag 0 sees no dialog; a bound mobile number does not
	 * affect the check.
	 */
	private void updateUI(UserSafetyModle model){
		updateTvBind(tvMicroMsg, model.getValue().getWx());
		updateTvBind(tvWeibo, model.getValue().getWb());
		updateTvBind(tvQQ, model.getValue().getQq());
		updateTvBind(tvMobile, model.getValue().getMobile());
		
		if(TextUtils.isEmpty(model.getValue().getWx()) 
				&& TextUtils.isEmpty(model.getValue().getWb())
				&& TextUtils.isEmpty(model.getValue().getQq())
				&& model.getValue().getPflag() == 0){
			CustomDialog.showCustomDialog(this,"提示","你还未设置登录密码，请您前往设置，否则将无法管理您的足球帮账户，非常感谢","立即设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AccountCheckMobileActivity.launch(AccountProtectActivity.this,AccountCheckMobileActivity.LAUNCH_TYPE_BIND_MOBILE_AND_PWD);
				}
			},"放弃设置",null);
		}
	}
	
	/**
	 * A non-empty name counts as bound and is shown in gray; an empty or null name shows the "绑定"
	 * prompt in blue.
	 */
	private void updateTvBind(TextView view,String bindName){
		if(!TextUtils.isEmpty(bindName)){
			//已绑定
			view.setText(bindName);
			view.setTextColor(this.getResources().getColor(R.color.text_gray));
		}else{
			view.setText("绑定");
			view.setTextColor(this.getResources().getColor(R.color.text_blue));
		}
	}

	
	private void initUi(){
		// This SsoHandler is used by weiboBind and also receives every result in onActivityResult,
		// so the Weibo authorization can complete.
		wbSSOHandler= new SsoHandler(this, WeiboManager.getAuthInfo(this));
		
		layoutMicroMsg = (RelativeLayout) findViewById(R.id.layout_micromsg);
		layoutMicroMsg.setOnClickListener(this);
		layoutMobile = (RelativeLayout) findViewById(R.id.layout_mobile);
		layoutMobile.setOnClickListener(this);
		layoutPasswordManage = (RelativeLayout) findViewById(R.id.layout_password_manage);
		layoutPasswordManage.setOnClickListener(this);
		layoutQQ = (RelativeLayout) findViewById(R.id.layout_qq);
		layoutQQ.setOnClickListener(this);
		layoutWeibo = (RelativeLayout) findViewById(R.id.layout_weibo);
		layoutWeibo.setOnClickListener(this);
		
		tvMicroMsg = (TextView)findViewById(R.id.tv_miromsg);
		tvMobile = (TextView)findViewById(R.id.tv_mobile);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvWeibo = (TextView) findViewById(R.id.tv_weibo);
		
		pullLayout = (PullLayout) findViewById(R.id.pulllayout);
		PullableScrollView scrollview = (PullableScrollView) findViewById(R.id.scorllview);
		pullLayout.setPullable(scrollview);
		pullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
			@Override
			public void onPullDown(PullLayout pullLayout) {
				// The pull-down passes a null context to the same fetch used on create.
				job4GetBindStatus(null);
			}
		});
		
		// One progress dialog is shared by all bind flows and closed through dismissPro.
		mProgress = new CustomProgressDialog(this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		// Nothing returns after finish(), so the switch below still runs; the header id matches no
		// case.
		if(v.getId() == R.id.header_left_menu){
			finish();
		}
		
		if(firstLoadSuccess){
			switch (v.getId()) {
			case R.id.layout_mobile:
				
				// Routing: with no password (pflag 0) both mobile and password are set; with a
				// password, mflag 1 leads to changing the mobile number, and anything else leads
				// to binding one.
				if(model.getValue().getPflag()==0){
					//没有密码
					AccountCheckMobileActivity.launch(this,AccountCheckMobileActivity.LAUNCH_TYPE_BIND_MOBILE_AND_PWD);
				}else{
					if(model.getValue().getMflag() == 1){
						AccountCheckMobileActivity.launch(this,AccountCheckMobileActivity.LAUNCH_TYPE_MODIFY_MOBILE);
					}else{
						//跳转修改手机
						AccountCheckMobileActivity.launch(this,AccountCheckMobileActivity.LAUNCH_TYPE_BIND_MOBILE_ONLY);
					}
				}
				
				
				break;
			case R.id.layout_micromsg:
				QHStatAgentHelper.onEvent(this,"clk_"+getActivityTag()+"_weixin");
				transactionBindClick(POSITION_MICROMSG,model.getValue().getWx());
				break;
			case R.id.layout_weibo:
				QHStatAgentHelper.onEvent(this,"clk_"+getActivityTag()+"_weibo");
				// An existing Weibo session is logged out whether the click goes on to bind or to
				// unbind.
				if(WeiboManager.getAccessToken().isSessionValid()){
					WeiboManager.logout();
				}
				transactionBindClick(POSITION_WEIBO,model.getValue().getWb());
				break;
			case R.id.layout_qq:
				QHStatAgentHelper.onEvent(this,"clk_"+getActivityTag()+"_qq");
				transactionBindClick(POSITION_QQ,model.getValue().getQq());
				break;
			case R.id.layout_password_manage:
				if(model.getValue().getPflag() == 0){
					AccountCheckMobileActivity.launch(AccountProtectActivity.this,AccountCheckMobileActivity.LAUNCH_TYPE_BIND_MOBILE_AND_PWD);
				}else{
					AccountModifyPwdActivity.launch(this);
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * A non-empty bindName means the party is already linked, so a confirmation dialog leads to
	 * unbinding. Otherwise the party-specific authorization starts, and its result later arrives
	 * through a callback or an event.
	 */
	private void transactionBindClick(int position, String bindName) {
		if(position > PARTYS.length || position < 0) return;
		
		boolean bind = !TextUtils.isEmpty(bindName);
		
		// Stored before the dialog, because the confirm callback reads the field, not the
		// parameter, when it is clicked.
		bindPosition = position;
		
		if(bind){
			//已经绑定，要解绑
			CustomDialog.showCustomDialog(this, "操作提示", "是否解绑此第三方账号", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					job4UnbindThirdparty(PARTYS[bindPosition]);
					dialog.dismiss();
				}
			}, null);
		}else{
			// The WeChat result comes back through onEventMainThread(WXLoginEvent), which closes
			// the progress dialog.
			if(bindPosition == POSITION_MICROMSG){
				mProgress.show();
				WXEntryActivity.launcher(this);
			}else if(bindPosition == POSITION_QQ){
				qqBind();
			}else if(bindPosition == POSITION_WEIBO){
				weiboBind();
			}
		}
	}

	/**
	 * Handles unbind responses (AccountCommenModel) and bind responses (LoginModel). On code 0
	 * either one reloads the status; otherwise the server message is shown. A null response shows
	 * a generic error. bindPosition is reset after every branch.
	 */
	@Override
	public void downloadEnd(IModel response) {
		if(response != null){
			if(response instanceof AccountCommenModel){
				if(((AccountCommenModel) response).getCode() == 0){
					transactionBindDownLoadEnd(false, "");
					AppToastUtil.showToast("解绑成功");
				}else{
					AppToastUtil.showToast(((AccountCommenModel) response).getMessage());
				}
			}else if(response instanceof LoginModel){
				if(((LoginModel) response).getCode() == 0){
					//绑定成功
					AppToastUtil.showToast("绑定成功");
					transactionBindDownLoadEnd(true, ((LoginModel) response).getValue().getBind().getNickname());
				}else{
					//清除授权
					if(bindPosition == POSITION_QQ && TencentManager.getTencent().isSessionValid()){
						TencentManager.getTencent().logout(this);
					}
					AppToastUtil.showToast(((LoginModel) response).getMessage());
				}
			}
		}else{
			AppToastUtil.showRequestErrorToast();
		}
		resetBindPosition();
	}
	
	/**
	 * Refreshes the rows by fetching the whole status again from the server.
	 */
	private void transactionBindDownLoadEnd(boolean bind,String bindName){
		job4GetBindStatus(null);
	}
	
	/**
	 * Cancels and forgets the current job; it is called before each new job is created.
	 */
	private void resetMJob(){
		if(mJob != null){
			mJob.cancel();
			mJob = null;
		}
	}
	
	//清除进度显示
	private void dismissPro(){
		if (mProgress!=null&&mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	
	
	//注册回调的ActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result first closes the progress dialog and is then offered to the Tencent SDK (for
		// one request code) and to the Weibo SSO handler.
		dismissPro();
		if (requestCode == 11101) {
			TencentManager.getTencent().onActivityResultData(requestCode, resultCode, data, qqBindListener);
			}
		if (wbSSOHandler!=null) {
			wbSSOHandler.authorizeCallBack(requestCode, resultCode, data);	
		}
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful return from the mobile or password screen reloads the status, so the rows
		// show the change.
		if (requestCode == AccountCheckMobileActivity.ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			job4GetBindStatus(null);
		}
		
	}
	
	/**
	 * Weibo flow: SSO login, then the user info fetch and JSON parse, then the account token, then
	 * a bind request with the Weibo id, screen name, large avatar, gender and party "wb".
	 * Cancelling the login only closes the progress dialog; a failed user info fetch clears
	 * bindPosition and shows the exception message.
	 */
	private void weiboBind(){
		mProgress.show();
		WeiboManager.login(wbSSOHandler, new AtherListener(){
			@Override
			public void onComplete(Bundle values) {
				super.onComplete(values);
				WeiboManager.getUserInfo(new RequestListener() {
					@Override
					public void onWeiboException(WeiboException exception) {
						resetBindPosition();
						AppToastUtil.showToast(exception.getMessage());
					}
					
					@Override
					public void onComplete(String response) {
						final WeiboUserInfoModel model=JSONObject.parseObject(response, WeiboUserInfoModel.class);
						new TokenGetter(AccountProtectActivity.this){

							@Override
							public void onTokenAble(String token) {
								//绑定微博
								resetMJob();
								mJob = DownLoadJobFactory.creatDownLoadJob(AccountProtectActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY,
										new LoginModel(), AccountRequestParams.getThirdPartyBindParams(model.getId(), model.getScreenName(), model.getAvatarLarge(), model.getGender(), null, "wb", token));
								mJob.setDownloadJobListener(AccountProtectActivity.this);
								mJob.start();
							
							}

							@Override
							public void onTokenLess() {
								super.onTokenLess();
								resetBindPosition();
							}
						};
						
					}
				}, AccountProtectActivity.this);
			}
			@Override
			public void onCancel() {
				dismissPro();
				super.onCancel();
			}
			
				
		});
	}
	
	/**
	 * Any valid QQ session is logged out first, so login asks for a fresh authorization. The login
	 * callbacks go to qqBindListener, which onActivityResult also feeds.
	 */
	private void qqBind(){
		if (TencentManager.getTencent().isSessionValid()) {
			TencentManager.getTencent().logout(this);
		}
		mProgress.show();
		TencentManager.login(this, (TencentLoginListener) qqBindListener);
	}
	
	/**
	 * QQ flow: store the openid and token, fetch the simple user info, parse it, get the account
	 * token, then send a bind request with the openid, nickname, avatar and party "qq". A cancel
	 * or error during the user info fetch clears bindPosition; a cancel or error during login only
	 * closes the progress dialog.
	 */
	private IUiListener qqBindListener = new TencentLoginListener(){
		@Override
		protected void doComplete(TencentLoginModel values) {
			TencentManager.initOpenidAndToken(values);
			final String openId = values.getOpenId();
			TencentManager.getUserSimpleInfo(new IUiListener() {
				@Override
				public void onError(UiError e) {
					AppToastUtil.showToast(e.errorMessage);
					resetBindPosition();
					dismissPro();
				}

				@Override
				public void onComplete(Object response) {
					final TencentSimpleUserInfoModel model = JSONObject.parseObject(response.toString(), TencentSimpleUserInfoModel.class);
					new TokenGetter(AccountProtectActivity.this){
						@Override
						public void onTokenAble(String token) {
							//绑定qq
							resetMJob();
							// Prefers figureurlqq2 and falls back to figureurlqq1 when it is
							// empty.
							String avatarUrl = !TextUtils.isEmpty(model.getFigureurlqq2())?model.getFigureurlqq2():model.getFigureurlqq1();
							mJob = DownLoadJobFactory.creatDownLoadJob(AccountProtectActivity.this,ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY,
									new LoginModel(), AccountRequestParams.getThirdPartyBindParams(openId, model.getNickName(), avatarUrl, model.getGender(), null, "qq", token));
							mJob.setDownloadJobListener(AccountProtectActivity.this);
							mJob.start();
						
						}

						@Override
						public void onTokenLess() {
							super.onTokenLess();
							resetBindPosition();
						}
					};
				}

				@Override
				public void onCancel() {

					resetBindPosition();
					dismissPro();
				}
			});
		}
		
		@Override
		public void onCancel() {
			dismissPro();
		}

		@Override
		public void onError(UiError e) {
			dismissPro();
			AppToastUtil.showToast(e.errorMessage);
		}

	};
	
	/**
	 * Receives the outcome of the WeChat authorization. A result other than 0 ends the flow. On 0
	 * only the event's code and the party "wx" are sent, and the profile fields are null.
	 */
	public void onEventMainThread(final MyEvent.WXLoginEvent event) {
		dismissPro();
		if(event.result != 0){
			//授权失败
			resetBindPosition();
		}else{
			//授权成功
			new TokenGetter(AccountProtectActivity.this) {
				
				@Override
				public void onTokenAble(String token) {
					resetMJob();
					mJob = DownLoadJobFactory.creatDownLoadJob(AccountProtectActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY,
							new LoginModel(), AccountRequestParams.getThirdPartyBindParams(null, null, null, null, event.code, "wx", token));
					mJob.setDownloadJobListener(AccountProtectActivity.this);
					mJob.start();
				}

				@Override
				public void onTokenLess() {
					super.onTokenLess();
					resetBindPosition();
				}
			};
		}
	}
	
	private void resetBindPosition(){
		bindPosition = -1;
	}
	
	/**
	 * After a login event, reloads the status for the account now logged in.
	 */
	@Override
	public void onEventMainThread(MyEvent.LoginEvent event) {
		super.onEventMainThread(event);
		job4GetBindStatus(this);
	}
	
}
