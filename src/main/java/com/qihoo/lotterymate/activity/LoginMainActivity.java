/*
 * Runs the first-login screen: it offers account login, registration and WeChat, Weibo or QQ
 * sign-in, then after a successful login shows an optional splash advert before moving on. Each
 * third-party path gets the user's identity from the platform SDK and sends it through one
 * DownloadJob to the account-binding endpoint, and downloadEnd reads the LoginModel reply. Account
 * login and registration come back through onActivityResult instead. Both routes end in
 * loginRequest, which hides the buttons and calls showAdvertising, whose outcomes all reach
 * launchMainActivity; there the static beiDongLauncher flag, set by the launch methods, decides
 * between opening the main page and returning a result.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.login.AccountCheckMobileActivity;
import com.qihoo.lotterymate.activity.login.AccountLoginActivity;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.JumpAppPageApi;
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
import com.qihoo.lotterymate.utils.AppUtils;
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

/**
 * 第一次登录页面
 */
public class LoginMainActivity extends BaseActivity {
	
	private LinearLayout layoutLogin;
	private Button btnLogin;
	private Button btnRegiste;
	private ImageButton btnWx;
	private ImageButton btnWb;
	private ImageButton btnQq;
	private CustomProgressDialog progressDialog;
	/**
	 * Only one account-binding request is tracked at a time; every third-party path cancels the
	 * previous job through resetMJob before replacing it.
	 */
	private DownloadJob mJob;
	/**
	 * Weibo SSO handler, created in initUI and fed every activity result so the Weibo
	 * authorization listener can fire.
	 */
	private SsoHandler wbSSOHandler;
	private SimpleDraweeView imgSplash;
	private ImageView imgAdvertising;
	
	/**
	 * Created with the activity, so launchRunnable posted here runs on the main thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Static, so it outlives the instance: every launch method sets it, and it is cleared only by
	 * launchNotBeiDong and by launchMainActivity when the same user logs back in. While true, back
	 * quits the app and a successful login may return a result instead of starting the main page.
	 */
	private static boolean beiDongLauncher = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initUI();
		
		// The login buttons start visible; loginRequest hides them again once a login succeeds.
		layoutLogin.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化Views
	 */
	private void initUI() {

		// Created before any click so weiboLogin and onActivityResult can both use it.
		wbSSOHandler = new SsoHandler(this, WeiboManager.getAuthInfo(this));
		layoutLogin = (LinearLayout) findViewById(R.id.layout_login);
		
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		
		btnRegiste = (Button) findViewById(R.id.btn_registe);
		btnRegiste.setOnClickListener(this);
		
		btnWx = (ImageButton) findViewById(R.id.btn_wx);
		btnWx.setOnClickListener(this);
		
		btnWb = (ImageButton) findViewById(R.id.btn_wb);
		btnWb.setOnClickListener(this);
		
		btnQq = (ImageButton) findViewById(R.id.btn_qq);
		btnQq.setOnClickListener(this);

		progressDialog = new CustomProgressDialog(this);
		imgSplash = (SimpleDraweeView) findViewById(R.id.img_splash);
		imgAdvertising = (ImageView) findViewById(R.id.img_splash_advertising);
		imgAdvertising.setOnClickListener(this);
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_registe) {//注册
			AccountCheckMobileActivity.launch(this, AccountCheckMobileActivity.LAUNCH_TYPE_REGISTRATION);//注册
			
		} else if(v.getId() == R.id.btn_login) {//登录
			AccountLoginActivity.launcher(this);
		} else if(v.getId() == R.id.btn_wb) {//微博
			// The Weibo listener callbacks close this dialog.
			progressDialog.show();
			weiboLogin();
		} else if(v.getId() == R.id.btn_wx) {//微信
			// Closed either by the WeChat login event or when WXEntryActivity returns to
			// onActivityResult.
			progressDialog.show();
			WXEntryActivity.launcher(this);
		} else if(v.getId() == R.id.btn_qq) {//qq登录
			// qqLogin shows the progress dialog itself.
			qqLogin();
		} else if(v.getId() == R.id.img_splash_advertising) {
			try {
				AppConfigModel.BootAdConf splashConfig = AppSharedPrefrence.getSplashAdvertise();
				// Cancel the pending delayed jump so the main page is not launched twice, then
				// open it and follow the advert's link.
				mHandler.removeCallbacks(launchRunnable);
				launchMainActivity();
				JumpAppPageApi.jumpActionResolvation(this, splashConfig.getLinkType(), splashConfig.getLink(), "");
				finish();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void downloadEnd(IModel response) {
		// instanceof also rejects null. Code 0 stores the session and continues through
		// loginRequest to the advert or main page; any other code shows the server's message and
		// leaves the login buttons in place.
		if (response != null && response instanceof LoginModel) {
			if(((LoginModel) response).getCode() == 0) {
				UserSessionManager.getInstance().loginSuccess((LoginModel) response);
				AppToastUtil.showToast("登录成功");
				loginRequest();
			} else {
				AppToastUtil.showToast(((LoginModel) response).getMessage());
			}
		}
		
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}

	private void handlerConfigResponse(AppConfigModel response) {
		if (response != null) {
			AppConfigModel.QuizConf quizConf = response.getQuizConf();
			AppConfigModel.BootAdConf adConf = response.getAdConf();
			AppConfigModel.PopConf popConf = response.getPopConf();
			AppSharedPrefrence.setSplashAdvertiseJson(adConf);
			AppSharedPrefrence.setSplashPopJson(popConf);
			AppSharedPrefrence.setSplashQuizJson(quizConf);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with this request code go to the Tencent SDK together with qqLoginlistener,
		// which then runs doComplete, onCancel or onError.
		if (requestCode == 11101) {
			TencentManager.getTencent();
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginlistener);
		}
		
		// Every result also goes to the Weibo SSO handler so an authorization started by
		// weiboLogin can finish.
		if (wbSSOHandler != null) {
            wbSSOHandler.authorizeCallBack(requestCode, resultCode, data);
        }
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Registration and account login report success with RESULT_OK; any other result leaves
		// the login screen shown.
		if (requestCode == AccountCheckMobileActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			loginRequest();
        } else if (requestCode == AccountLoginActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
        	loginRequest();
        } else if (requestCode == WXEntryActivity.ACTIVITY_REQUEST_CODE) {
        	dismissPro();
        }
		
	}
	
	/**
	 * Passed to TencentManager.login and Tencent.onActivityResultData; qqLogin casts it, so it
	 * must stay a TencentLoginListener.
	 */
	private IUiListener qqLoginlistener = new TencentLoginListener() {
		@Override
		protected void doComplete(TencentLoginModel values) {
			// Stores the openid and token first, then asks for the user's profile; the openid is
			// kept for the bind request.
			TencentManager.initOpenidAndToken(values);
			final String openId = values.getOpenId();
			TencentManager.getUserSimpleInfo(new IUiListener() {
				@Override
				public void onError(UiError uiError) {
					dismissPro();
				}
				
				@Override
				public void onComplete(Object response) {
					TencentSimpleUserInfoModel model = JSONObject.parseObject(response.toString(), TencentSimpleUserInfoModel.class);
					
					dismissPro();
					resetMJob();
					// Prefers the figureurlqq2 avatar; if it is null or empty, e.g. "",
					// figureurlqq1 is used instead.
					String avatar = !TextUtils.isEmpty(model.getFigureurlqq2()) ? model.getFigureurlqq2() : model.getFigureurlqq1();
					// Bind request with the QQ openid, nickname, avatar and gender, no code, and
					// platform tag "qq"; downloadEnd handles the reply.
					mJob = DownLoadJobFactory.creatDownLoadJob(LoginMainActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(),
						AccountRequestParams.getThirdPartyLoginParams(openId, model.getNickName(), avatar, model.getGender(), null, "qq"));
					mJob.setDownloadJobListener(LoginMainActivity.this);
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
			AppToastUtil.showToast(uiError.errorMessage);
			dismissPro();
		}
	};
	
	/**
	 * 登录请求
	 */
	private void loginRequest() {
		// Hides the login buttons so only the splash image and advert remain while showAdvertising
		// picks the next step.
		layoutLogin.setVisibility(View.GONE);
		showAdvertising();
	}
	
	/**
	 * 跳转主页
	 */
	private void launchMainActivity() {
		// Read before the end of this method overwrites it.
		String lastUserId = UserSessionManager.getLastLoginUserQid();
		if(!beiDongLauncher) {//不是被动登录，就跳转主页
			MainActivity.launch(this);
		} else {
			// Passive launch: with no recorded previous user or the same one, e.g. last ID "" or
			// equal to the current QID, the flag is cleared and RESULT_OK goes back to the caller;
			// a different user restarts the main page through launchClearAll.
			if(TextUtils.isEmpty(lastUserId) || lastUserId.equals(UserSessionManager.getInstance().getQID())) {//如果上次登录ID为空，或者与本次ID相等，不需要清除数据
				beiDongLauncher = false;
				setResult(RESULT_OK);
			} else {
				MainActivity.launchClearAll(this);
			}
		}
		// Records the current user so the next passive login can compare against it.
		UserSessionManager.saveLastLoginUserQid(UserSessionManager.getInstance().getQID());
	}
	
	
	@Override
	public void onBackPressed() {
		// In a passive launch, backing out quits the whole app instead of returning to the caller.
		if (beiDongLauncher) {
			AppUtils.quitAPP();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 微博登录
	 */
	private void weiboLogin() {
		// A valid existing Weibo session is logged out first so the user authorizes again.
		if (WeiboManager.getAccessToken().isSessionValid()) {
			WeiboManager.logout();
		}
		WeiboManager.login(wbSSOHandler, new AtherListener() {
			@Override
			public void onComplete(Bundle values) {
				super.onComplete(values);
				dismissPro();
				// The dialog closes as soon as authorization finishes; the profile fetch and bind
				// request run without it.
				WeiboManager.getUserInfo(new RequestListener() {
					
					@Override
					public void onWeiboException(WeiboException e) {
						// A profile error is only logged, and no bind request is sent.
						Log.d(LoginMainActivity.class, e.getMessage());
					}
					
					@Override
					public void onComplete(String response) {
						WeiboUserInfoModel user = JSONObject.parseObject(response, WeiboUserInfoModel.class);
						resetMJob();
						// Bind request with the Weibo user id, screen name, large avatar and
						// gender, platform tag "wb".
						mJob = DownLoadJobFactory.creatDownLoadJob(LoginMainActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(),
								AccountRequestParams.getThirdPartyLoginParams(user.getId(), user.getScreenName(), user.getAvatarLarge(), user.getGender(), null, "wb"));
						mJob.setDownloadJobListener(LoginMainActivity.this);
						mJob.start();
					}
				}, LoginMainActivity.this);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				super.onWeiboException(e);
				Log.d(LoginMainActivity.class, e.getMessage());
				dismissPro();
			}
			
			@Override
			public void onCancel() {
				dismissPro();
				super.onCancel();
				Log.d(LoginMainActivity.class, "退出微博登录");
			}
		});
	}
	
	/**
	 * QQ登录
	 */
	private void qqLogin() {
	    // Same pattern as Weibo: drop a valid session, show progress, then log in with
	    // qqLoginlistener.
	    if (TencentManager.getTencent().isSessionValid()) {
	    	TencentManager.getTencent().logout(this);
	    }
	    progressDialog.show();
	    TencentManager.login(this, (TencentLoginListener) qqLoginlistener);
	}
	
	/**
	 * 重置服务
	 */
	private void resetMJob() {
		// Cancels any earlier bind request before a new one replaces mJob.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}
	
	/**
	 * 关闭进度框
	 */
	private void dismissPro() {
		// The isShowing check lets the many callbacks that call this run it more than once.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 微信登录
	 * @param event
	 */
	public void onEventMainThread(MyEvent.WXLoginEvent event) {
		dismissPro();
		// Only result 0 continues; WeChat supplies just the authorization code, so the other
		// identity fields are null and the platform tag is "wx".
		if (event.result == 0) {
			resetMJob();
			mJob = DownLoadJobFactory.creatDownLoadJob(LoginMainActivity.this, ServerUri.QUERY_ACCOUNT_BIND_THIRD_PARTY, new LoginModel(),
				AccountRequestParams.getThirdPartyLoginParams(null, null, null, null, event.code, "wx"));
			mJob.setDownloadJobListener(LoginMainActivity.this);
			mJob.start();
		}
	}
	
	public static void launchNotBeiDong(Context context) {
		// launch sets beiDongLauncher to true, so it is cleared afterwards; swapping these two
		// lines would leave it true.
		launch(context, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
		beiDongLauncher = false;
	}
	
	/**
	 * 跳转主登录页面
	 * @param context
	 */
	public static void launch(Context context) {
		launch(context, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
	}
	
	/**
	 * 跳转主登录页面
	 * @param fragment
	 */
	public static void launch(Fragment fragment) {
		launch(fragment, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
	}
	
	public static void launchByWebView(Context context) {
		beiDongLauncher = true;
		Intent intent = new Intent();
		intent.setClass(context, LoginMainActivity.class);
		// SINGLE_TOP reuses an instance already on top; a non-Activity context starts the intent
		// without a request code.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, Constant.DEFAULT_REQUESTCODE_LOGINENTERANCE);
		} else {
			context.startActivity(intent);
		}
	}
	
	public static void launch(Context context, int requestCode) {
		beiDongLauncher = true;
		Intent intent = new Intent();
		intent.setClass(context, LoginMainActivity.class);
		// CLEAR_TOP removes activities above an existing instance. A non-Activity context needs
		// NEW_TASK to start an activity and gets no result back.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
			((Activity) context).overridePendingTransition(R.anim.alpha_login_fade_in, R.anim.alpha_splash_fade_out);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static void launch(Fragment fragment, int requestCode) {
		beiDongLauncher = true;
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), LoginMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Started through the fragment so the fragment's own onActivityResult gets the result.
		fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Posted by updateAdvImage and removed by the advert click handler; it does the final jump and
	 * closes this screen.
	 */
	private final Runnable launchRunnable = new Runnable() {
		@Override
		public void run() {
			launchMainActivity();
			finish();
		}
	};
	
	/**
	 * 显示广告页
	 */
	private void showAdvertising() {
		AppConfigModel.BootAdConf splashConfig = AppSharedPrefrence.getSplashAdvertise();
		if (splashConfig != null && splashConfig.isShow()) {
				final String splashAdvImageUrl = splashConfig.getImg();
				if (!TextUtils.isEmpty(splashAdvImageUrl)) {
					// The ad shows once the image loads; a failed load goes straight to the main page. No ad, a hidden ad or an
					// empty image URL skips straight to the main page.
					ImageLoader.getInstance().loadImage(splashAdvImageUrl, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							updateAdvImage(loadedImage);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							launchMainActivity();
							finish();
						}
					});
				} else {
					launchMainActivity();
					finish();
				}
		} else {
			launchMainActivity();
			finish();
		}
	}

	/**
	 * 更新广告页
	 * @param loadedImage
	 */
	private void updateAdvImage(Bitmap loadedImage) {
		if (imgAdvertising != null) {
			// Clears any earlier pending jump so only one is scheduled.
			mHandler.removeCallbacks(launchRunnable);
			imgAdvertising.setImageBitmap(loadedImage);
			imgAdvertising.setVisibility(View.VISIBLE);
			// The splash image fades over the shown advert; when the animation ends the main page
			// opens 1500 ms later unless the advert is tapped first.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.postDelayed(launchRunnable, 1500);
				}
			});
			
			imgSplash.startAnimation(anim);
		}
	}

}
