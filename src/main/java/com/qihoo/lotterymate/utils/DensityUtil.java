package com.qihoo.lotterymate.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/sp/px conversions on the display metrics taken once by init (App.onCreate).
 */
public class DensityUtil {
	/** Screen width, in pixels, that the layouts' fixed sizes were designed for. */
	private static final int DESIGN_WIDTH = 720;
	private static DisplayMetrics sMetrics;

	public static void init(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return sMetrics != null ? sMetrics : CommonUtils.getDisplayMetrics();
	}

	public static int dip2px(float dip) {
		return (int) (dip * getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(float px) {
		return (int) (px / getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * A size given for the design width, scaled to this screen's width.
	 */
	public static int getScaledSize(int size) {
		return size * getDisplayMetrics().widthPixels / DESIGN_WIDTH;
	}
}
