/*
 * Shows the launch image for 2000 ms, then sends the user to the guide when it is due, to the main
 * screen when logged in, or else to login. Meanwhile it fetches online configuration and stores
 * the ad, popup and quiz settings. For a logged-in user past the guide, a stored ad image stops
 * the timer once loaded, fades out the splash and restarts the timer when the fade ends. Only
 * after that fade does tapping the ad open the main screen and the ad's link.
 */
package com.qihoo.lotterymate.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.JumpAppPageApi;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.AppUtils;

public class NewSplashActivity extends BaseActivity {

	private SimpleDraweeView imgSplash;
	private ImageView imgAdvertising;

	/**
	 * Delay in milliseconds before launch, used at start and again after the ad fade ends.
	 */
	private int jump_interval = 2000;
	private final Handler mHandler = new Handler();
	private final Runnable launchRunnable = new Runnable() {

		@Override
		public void run() {
			launch();
		}
	};
	/**
	 * Becomes true when the fade ends; ad taps before then are ignored.
	 */
	private boolean isAnimFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		imgSplash = (SimpleDraweeView) findViewById(R.id.img_splash);
		imgAdvertising = (ImageView) findViewById(R.id.img_splash_advertising);
		imgAdvertising.setOnClickListener(this);
		loadOnlineSetting();
		showSplash();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending launch so it cannot run after the screen is destroyed.
		mHandler.removeCallbacks(launchRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (isAnimFinish && v.getId() == R.id.img_splash_advertising) {
			try {
				AppConfigModel.BootAdConf splashModel = AppSharedPrefrence.getSplashAdvertise();
				mHandler.removeCallbacks(launchRunnable);
				// The main screen is started first, and then the ad's link type and link are
				// resolved.
				MainActivity.launch(this);
				JumpAppPageApi.jumpActionResolvation(this, splashModel.getLinkType(), splashModel.getLink(), "");
				finish();
			} catch (Exception e) {
				// The timer is gone and the main screen may be open already: the splash still leaves.
				finish();
			}
		}
	}

	private void showSplash() {
		String splashUrl = AppSharedPrefrence.getSplashImage();
		if (TextUtils.isEmpty(splashUrl)) {
			imgSplash.setImageResource(R.drawable.splash);
		} else {
			imgSplash.setImageURI(Uri.parse(splashUrl));
		}
		// The timer starts before any ad image is requested, so an image that arrives after 2000
		// ms finds the screen already finishing.
		mHandler.postDelayed(launchRunnable, jump_interval);
		if (UserSessionManager.isUserLoggedIn() && !AppUtils.isShowGuide())
			showAdvertising();
	}

	private void showAdvertising() {
		AppConfigModel.BootAdConf splashModel = AppSharedPrefrence.getSplashAdvertise();
		// The ad is loaded only when stored settings exist, say to show it, and give a non-empty
		// image URL.
		if (splashModel != null && splashModel.isShow()) {
			String advertisingUrl = splashModel.getImg();
			if (!TextUtils.isEmpty(advertisingUrl)) {
				ImageLoader.getInstance().loadImage(advertisingUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
						updateAdvImage(loadedImage);
					}
				});
			}
		}
	}

	private void updateAdvImage(Bitmap loadedImage) {
		// A splash that has already left (its timer ran, or the user went back) shows no late ad.
		if (imgAdvertising != null && !isFinishing()) {
			// Stops the first timer, so the ad stays up for the whole fade plus another 2000 ms.
			mHandler.removeCallbacks(launchRunnable);
			imgAdvertising.setImageBitmap(loadedImage);
			imgAdvertising.setVisibility(View.VISIBLE);
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimFinish = true;
					mHandler.postDelayed(launchRunnable, jump_interval);
				}
			});
			imgSplash.startAnimation(fadeOutAnimation);
		}

	}

	protected void launch() {
		// The guide check comes before the login check; whichever screen is chosen, the splash
		// then finishes.
		if (AppUtils.isShowGuide()) {
			AppUtils.updateGuideState();
			GuidActivity.launch(this);
		} else if (UserSessionManager.isUserLoggedIn()) {
			MainActivity.launch(this);
		} else {
			LoginMainActivity.launchNotBeiDong(this);
		}
		finish();
	}

	/**
	 * 更新在线参数配置
	 */
	private void loadOnlineSetting() {
		// A first install asks with item=ni and clears the flag right away, before any reply;
		// later runs ask with item=st.
		String para = ServerUri.QUERY_APP_CONF_URL;
		//判断是否是第一次安装
		if (AppSharedPrefrence.isFristInstall()) {
			para += "?item=ni";
			AppSharedPrefrence.setIsFirstInstall(false);
		} else {
			para += "?item=st";
		}
		DownloadJob job = new DownloadJob(para, new AppConfigModel());
		job.setDownloadJobListener(this);
		job.start();
	}

	/**
	 * Only non-null AppConfigModel replies are handled; anything else is ignored.
	 */
	@Override
	public void downloadEnd(IModel response) {
		if (response != null) {
			if (response instanceof AppConfigModel) {
				handlerConfigResponse((AppConfigModel) response);
			}
		}
	}

	/**
	 * A failed fetch leaves the stored configuration as it was.
	 */
	@Override
	public void onNetError() {
	}

	/**
	 * Stores the ad and popup settings in shared preferences, which showAdvertising and onClick
	 * read, and keeps the quiz settings in App.
	 */
	private void handlerConfigResponse(AppConfigModel response) {
		if (response != null) {
			AppConfigModel.QuizConf quizConf = response.getQuizConf();
			AppConfigModel.BootAdConf adConf = response.getAdConf();
			AppConfigModel.PopConf popConf = response.getPopConf();
			AppSharedPrefrence.setSplashAdvertiseJson(adConf);
			AppSharedPrefrence.setSplashPopJson(popConf);
			App.setSplashQuizJson(quizConf);
		}
	}

}
