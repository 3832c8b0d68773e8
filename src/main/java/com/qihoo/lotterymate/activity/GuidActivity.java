/*
 * Shows a four-page guide, then either the login screen or a splash advert followed by the main
 * screen. Only the last page's main image gets a click listener. Tapping it records that the guide
 * was shown and, for a logged-in user, loads the advert image named in preferences. A loaded image
 * fades in, and 1.5 seconds after the fade launchRunnable opens the main screen. Tapping the
 * advert instead cancels that timer, opens the main screen and follows the advert's link.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.JumpAppPageApi;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.widgets.pageindicator.IconPagerAdapter;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 导航页, 广告页
 * 
 */
public class GuidActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		ViewSwitcher.ViewFactory {
	private ViewPager viewPager;
	private GuidPagerAdapter pagerAdapter;
	/**
	 * IMGLIST's length sets both the page count and the last-page index, so CONTENT needs at least
	 * as many entries.
	 */
	private static final int[] IMGLIST = { R.drawable.guid_page_bg, R.drawable.guid_page_bg, R.drawable.guid_page_bg, R.drawable.guid_page_bg };
	private static final int[] CONTENT = { R.drawable.guid_page_content_1, R.drawable.guid_page_content_2, R.drawable.guid_page_content_3, R.drawable.guid_page_content_4 };
	/**
	 * Posts launchRunnable after the advert delay; the pending post is removed in onDestroy so it
	 * cannot start the main screen after this activity is destroyed.
	 */
	private final Handler mHandler = new Handler();
	private ImageView imgAdvertising;
	/**
	 * Set when the advert flow starts and never cleared here.
	 */
	private boolean isAnimRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		init();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(launchRunnable);
		super.onDestroy();
	}

	
	public void startApp(View v) {
			// Marks the guide as shown before branching, so it holds on both the login and the
			// advert path.
			AppSharedPrefrence.setIsShowGuide(true);
			if (UserSessionManager.isUserLoggedIn()) {
				showAdvertising();
			}else {
				LoginMainActivity.launchNotBeiDong(this);
				finish();
			}
	}

	@Override
	public void downloadEnd(IModel response) {
	}

	@Override
	public void onNetError() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	/**
	 * With four pages, position 3 is the last.
	 */
	private boolean isLastPage(int position){
		return position == IMGLIST.length - 1;
	}

	@Override
	public View makeView() {
		// Supplies a full-size, transparent, centred image view as the ViewSwitcher.ViewFactory
		// requires.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}
	
	private void init(){
		viewPager = (ViewPager) findViewById(R.id.guid_view_filpper);
		pagerAdapter = new GuidPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		imgAdvertising = (ImageView) findViewById(R.id.img_splash_advertising);
		// Taps on the advert image go to onClick.
		imgAdvertising.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_splash_advertising) {
			try {
				AppConfigModel.BootAdConf adConf = AppSharedPrefrence.getSplashAdvertise();
				// Cancels the pending delayed launch first, so the timer does not open the main
				// screen a second time.
				mHandler.removeCallbacks(launchRunnable);
				MainActivity.launch(this);
				JumpAppPageApi.jumpActionResolvation(this, adConf.getLinkType(), adConf.getLink(), "");
				finish();
			} catch (Exception e) {
				// The timer is gone and the main screen may be open already: the guide still leaves.
				finish();
			}
		} else if (v.getId() == R.id.guid_img_main) {
			// Once the advert flow has started, further taps on the last page's button are ignored
			// rather than starting it again.
			if (!isAnimRunning) {
				startApp(v);
			}
		} else {
			AppToastUtil.showToast("干");
		}
	}
	
	public static void launch(Context context){
		Intent intent = new Intent();
		// SINGLE_TOP reuses an instance already at the top of the task instead of stacking another
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(context, GuidActivity.class);
		context.startActivity(intent);
	}
	
	private void showAdvertising(){
		isAnimRunning = true;
		AppConfigModel.BootAdConf adConf = AppSharedPrefrence.getSplashAdvertise();
		// No advert, a hidden advert or an empty image URL goes straight to the main screen.
		if (adConf != null && adConf.isShow()) {
			String splashAdvImageUrl = adConf.getImg();
			if (!TextUtils.isEmpty(splashAdvImageUrl)) {
				// On success the image fades in; a failed or cancelled load runs launchRunnable at
				// once, with no delay.
				ImageLoader.getInstance().loadImage(splashAdvImageUrl, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						updateAdvImage(bitmap);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						launchRunnable.run();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						launchRunnable.run();
					}
				});
			}
			else {
				MainActivity.launch(this);
				finish();
			}
		}else {
			MainActivity.launch(this);
			finish();
		}
	}
	
	private void updateAdvImage(Bitmap bitmap){
		if (imgAdvertising != null) {
			// Clears any pending launch so the 1.5 s countdown starts only after the fade-in ends.
			mHandler.removeCallbacks(launchRunnable);
			imgAdvertising.setImageBitmap(bitmap);
			Animation animate = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
			animate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The main screen opens 1500 ms after the fade ends unless the advert is
					// tapped first; hiding the pager leaves only the advert visible.
					mHandler.postDelayed(launchRunnable, 1500);
					viewPager.setVisibility(View.GONE);
				}
			});
			imgAdvertising.setVisibility(View.VISIBLE);
			imgAdvertising.startAnimation(animate);
		}
	}
	
	/**
	 * One shared instance serves the delayed post, the load-failure paths and every
	 * removeCallbacks call, which only removes posts of this same object.
	 */
	private final Runnable launchRunnable = new Runnable() {
		@Override
		public void run() {
			MainActivity.launch(GuidActivity.this);
			finish();
		}
	};
	
	private class GuidPagerAdapter extends PagerAdapter implements IconPagerAdapter {
		@Override
		public int getCount() {
			return IMGLIST.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Only the last page uses item_guid_last and wires its guid_img_main to onClick;
			// images on the other pages take no taps.
			boolean lastPage = isLastPage(position);
			if (lastPage) {
				view = LayoutInflater.from(GuidActivity.this).inflate(R.layout.item_guid_last, container, false);
				ImageView btn = (ImageView) view.findViewById(R.id.guid_img_main);
				btn.setOnClickListener(GuidActivity.this);
			}else {
				view = LayoutInflater.from(GuidActivity.this).inflate(R.layout.item_guid, container, false);
			}
			ImageView img = (ImageView)view.findViewById(R.id.guid_img_bg);
			img.setImageResource(IMGLIST[position]);
			// On the last page this is the same view that just got the click listener, now given
			// its content image.
			ImageView content = (ImageView) view.findViewById(R.id.guid_img_main);
			content.setImageResource(CONTENT[position]);
			container.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same selector drawable as its indicator icon.
			return R.drawable.indicator_guid_selector;
		}

	}
}
