/*
 * Caches screen metrics from the application context in one lazily created instance. Sizes are
 * scaled by the shorter screen side divided by a 320-pixel base. The static getters create the
 * instance on first use and then read its fields. getStatusHeight works on its own through
 * reflection.
 */
package com.qihoo.lotterymate.utils;

import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.qihoo.lotterymate.App;

/**
 * ui配置参数
 */

public class ViewConfig extends ViewConfiguration {
    private static ViewConfig mInstance;

    private int mScreenWidth;// 屏幕宽度
    private int mScreenHeight;// 屏幕高度
    private float mDensity;// 屏幕密度
    private float mScaledDensity;// 缩放密度
    public static final float STANDARD_SCREEN_WIDTH = 320.0f;//传统手机尺寸

    public ViewConfig() {
        try {
            DisplayMetrics display = App.getContext().getResources().getDisplayMetrics();
            mScreenWidth = display.widthPixels;
            mScreenHeight = display.heightPixels;
            mDensity = display.density;
            int min = mScreenWidth > mScreenHeight ? mScreenHeight : mScreenWidth;
            // A 1080x1920 screen gives a min of 1080 and a factor of 3.375, so getScaledSize(10)
            // returns 33 after truncation.
            mScaledDensity = min / STANDARD_SCREEN_WIDTH;
        } catch (Exception e) {
            // If reading the metrics throws, scaling falls back to 1.0. Width, height and density
            // keep whatever was set before the failure, possibly 0.
            mScaledDensity = 1.0f;
        }
    }

    /**
     * Builds the instance on the first call and returns the same one after that.
     */
    public static ViewConfig getInstance() {
        if (mInstance != null)
            return mInstance;
        mInstance = new ViewConfig();
        return mInstance;
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public float getDensity() {
        return mDensity;
    }

    /**
     * 返回缩放后的长度
     *
     * @param size
     * @return
     */
    public static int getScaledSize(int size) {
        mInstance = getInstance();
        return mInstance != null ? (int) (mInstance.mScaledDensity * size) : size;
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getScreenWidth() {
        mInstance = getInstance();
        return mInstance == null ? 480 : mInstance.mScreenWidth;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static int getScreenHeight() {
        mInstance = getInstance();
        return mInstance == null ? 800 : mInstance.mScreenHeight;
    }

    /**
     * 返回状态栏高度
     *
     * @return
     */
    public static int getStatusHeight() {
        int statusHeight = 0;
        try {
            // Reads the status_bar_height id from the platform's internal dimen class through
            // reflection, then resolves it to pixels. Any failure leaves the result at 0.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
            statusHeight = CommonUtils.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusHeight;
    }
}
