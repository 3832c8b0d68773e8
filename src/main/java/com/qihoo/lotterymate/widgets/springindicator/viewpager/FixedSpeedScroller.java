/*
 * Replaces the duration of every startScroll call with mDuration (1000 ms until setDuration), so a
 * ViewPager given this scroller animates each page change in that time whatever duration it asked
 * for.
 */
package com.qihoo.lotterymate.widgets.springindicator.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller：ViewPager切页动画一律用setDuration给出的时长
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
