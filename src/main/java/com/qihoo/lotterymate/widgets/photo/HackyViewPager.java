/*
 * Subclasses ViewPager only to guard its two touch entry points; all other paging behavior is
 * inherited unchanged.
 */
package com.qihoo.lotterymate.widgets.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放图片缩放视图的ViewPager：多指缩放时ViewPager会因触点下标失效抛IllegalArgumentException，
 * 这里吞掉该异常，当作不拦截、不处理
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means no interception, so the child keeps receiving the gesture.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Other exception types still propagate.
            return false;
        }
    }
}
