/*
 * A ViewPager that can change its page-switch duration and advance pages on a timer.
 * fixScrollSpeed uses reflection to replace ViewPager's private scroller with a
 * FixedSpeedScroller. startAutoScroll sets isAutoScrolling and posts a delayed message. While the
 * flag stays set, the handler moves one page forward and posts the next message after interval
 * milliseconds. stopAutoScroll clears the flag and removes pending messages. Dragging stops
 * auto-scrolling, and lifting the finger restarts it when isCanAutoScroll allows.
 */
package com.qihoo.lotterymate.widgets.springindicator.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.qihoo.lotterymate.server.utils.Log;

import java.lang.reflect.Field;

/**
 * 继承ViewPager，使其能设置滚动速度和自动滚动的ViewPager
 */

public class ScrollerViewPager extends ViewPager {

	private static final String TAG = ScrollerViewPager.class.getSimpleName();

	/**
	 * Only read by fixScrollSpeed() with no arguments; fixScrollSpeed(int) overwrites it.
	 */
	private int duration = 1000; // 切换动画的时长
	private boolean isAutoScrolling = false; // 是否自动滚动
	private boolean isCanAutoScroll = true; // 触摸结束后是否恢复自动滚动
	private int interval = 3000; // 自动滚动的时间间隔


	private static final int SCROLL_WHAT = 10086;

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerViewPager(Context context) {
		super(context);
	}

	/**
	 * 修改切换速度
	 */
	public void fixScrollSpeed() {
		fixScrollSpeed(duration);
	}

	/**
	 * 修改切换速度
	 */
	public void fixScrollSpeed(int durationTime) {
		this.duration = durationTime;
		setScrollSpeedUsingRefection(durationTime);
	}

	/**
	 * If the field lookup or assignment throws one of the caught exceptions, it is swallowed and
	 * the pager keeps its current scroller.
	 */
	private void setScrollSpeedUsingRefection(int duration) {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
					new DecelerateInterpolator(1.5f));
			scroller.setDuration(duration);
			mScroller.set(this, scroller);
		} catch (IllegalAccessException | IllegalArgumentException
				| NoSuchFieldException ignored) {
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// An IllegalArgumentException thrown by the base class is logged and treated as not
		// intercepting the event.
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "onInterceptTouchEvent in IllegalArgumentException");
		}
		return result;
	}

	/**
	 * 监听自动切换、手动切换问题
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isAutoScrolling) {
				stopAutoScroll();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Resumes only when auto-scrolling is not already running and has not been turned off
			// through setCanAutoScroll.
			if (!isAutoScrolling && isCanAutoScroll) {
				startAutoScroll();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滚动一次
	 */
	public void scrollOnce() {
		// With no adapter or no pages, auto-scrolling stops instead of advancing.
		if (getAdapter() == null) {
			stopAutoScroll();
		} else if (getAdapter().getCount() <= 0) {
			stopAutoScroll();
		} else {
			// Wraps to the first page: with 5 pages and current item 4, next is 5, and 5 % 5 = 0.
			int next = getCurrentItem() + 1;
			setCurrentItem(next % getAdapter().getCount());
		}
	}

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		isAutoScrolling = true;
		sendScrollMessage(interval);
	}

	/**
	 * 结束自动滚动
	 */
	public void stopAutoScroll() {
		isAutoScrolling = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	/**
	 * 根据time设置自动滚动的时间
	 */
	private void sendScrollMessage(long delayTimeInMills) {
		// Removing first keeps at most one scroll message pending, so repeated start calls do not
		// stack faster advances.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * A new value takes effect from the next message that is posted; an already pending message
	 * keeps its old delay.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops a message that arrives after stopAutoScroll has cleared the flag.
			if (isAutoScrolling) {
				switch (msg.what) {
				case SCROLL_WHAT:
					scrollOnce();
					sendScrollMessage(interval);
					break;
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the pager.
	 */
	private Handler handler = new MyHandler();

	public boolean isAutoScrolling() {
		return isAutoScrolling;
	}

	public void setCanAutoScroll(boolean isCanAutoScroll) {
		this.isCanAutoScroll = isCanAutoScroll;
	}
}
