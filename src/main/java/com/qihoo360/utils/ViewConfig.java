/*
 * Computes one scale factor, the shorter screen side over a 480-pixel reference, and uses it to
 * scale pixel sizes.
 */
package com.qihoo360.utils;

import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

public class ViewConfig extends ViewConfiguration {
	private static ViewConfig mInstance = null;
	public static final float STANDARD_SCREEN_WIDTH = 480.0f;
	private int mScreenWidth;
	private int mScreenHeight;
	private float mScaledDensity;

	public ViewConfig() {
		try {
			DisplayMetrics dm = UsercenterApplication.getContext()
					.getResources().getDisplayMetrics();
			mScreenWidth = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
			final int minDimension = mScreenWidth > mScreenHeight ? mScreenHeight
					: mScreenWidth;
			// For a 1080x1920 display, 1080 / 480 gives 2.25; getScaledSize(50) then yields 112,
			// because the int cast truncates 112.5.
			mScaledDensity = minDimension / STANDARD_SCREEN_WIDTH;
		} catch (Exception e) {
			// Any failure reading the display metrics, such as a null context, leaves sizes
			// unscaled.
			mScaledDensity = 1.0f;
		}
	}

	public static ViewConfig getInstance() {
		if (null != mInstance) {
			return mInstance;
		} else {
			mInstance = new ViewConfig();
			return mInstance;
		}
	}

	public static int getScaledSize(int in) {
		ViewConfig viewConfig = getInstance();
		if (null != viewConfig) {
			int output = (int) (viewConfig.mScaledDensity * in);
			return output;
		}
		return in;
	}
}
