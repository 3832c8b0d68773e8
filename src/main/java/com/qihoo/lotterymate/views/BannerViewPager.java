/*
 * ViewPager that pages on its own. A Handler message calls scrollOnce every interval milliseconds
 * while isAutoScrolling is set, and scrollOnce asks a BannerListAdapter to show the next page. A
 * touch move pauses paging; up, cancel or outside resume it unless setCanAutoScroll(false) was
 * called. The transition duration is changed by replacing ViewPager's private mScroller field, via
 * reflection, with a FixedSpeedScroller.
 */
package com.qihoo.lotterymate.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.qihoo.lotterymate.adapter.BannerListAdapter;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.springindicator.viewpager.FixedSpeedScroller;

import java.lang.reflect.Field;

public class BannerViewPager extends ViewPager {
	private boolean isAutoScrolling = false;// 是否正在自动播放
	private boolean isCanAutoScroll = true; // 是否在触摸情况下允许自动播放
	private int interval = 3000;// 单位毫秒(默认)
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * view.
	 */
	private Handler handler = new MyHandler();
	/**
	 * Transition duration in milliseconds handed to the replacement scroller.
	 */
	private int scrolDuration = 300;

	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 改变banner的切换时间
	 */
	public void fixScrollSpeed() {
		fixScrollSpeed(scrolDuration);
	}
	
	/**
	 * 改变banner的切换时间
	 * @param duration 时间长度
	 */
	public void fixScrollSpeed(int duration) {
		scrolDuration = duration;
		setScrollSpeedUsingRefection(duration);
	}

    /**
     * 设置viewpager的滑动速度
     * 
     * @param duration
     *            单位 毫秒
     */
    private void setScrollSpeedUsingRefection(int duration) {
        // If the field is missing or cannot be set, the exceptions are ignored and the pager keeps
        // its default scroller.
        try {
            Field localField = android.support.v4.view.ViewPager.class
                    .getDeclaredField("mScroller");
            localField.setAccessible(true);

            FixedSpeedScroller localScroller = new FixedSpeedScroller(
                    getContext(), new DecelerateInterpolator(1.5f));
            localScroller.setDuration(duration);
            localField.set(this, localScroller);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchFieldException e) {
        }
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			// An IllegalArgumentException from the superclass is logged and the event is reported
			// as not intercepted.
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			Log.d(this.getClass(), "onInterceptTouchEvent in IllegalArgumentException");
		}
		return result;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isAutoScrolling) {
				stopAutoScroll();
			}
			break;
			
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!isAutoScrolling && isCanAutoScroll) {	
			    startAutoScroll();
			}
			break;

		default:
			break;
		}
    	return super.onTouchEvent(ev);
    }

    // 滑动一次
    public void scrollOnce() {
        // No adapter or an empty adapter ends the loop. With any other adapter type nothing moves,
        // but the handler keeps rescheduling.
        if (getAdapter() == null) {
            stopAutoScroll();
        } else {
            if (getAdapter().getCount() <= 0) {
                stopAutoScroll();
            } else {
            	if (getAdapter() instanceof BannerListAdapter) {
            		((BannerListAdapter)getAdapter()).showNext();
				}
            }
        }

    }

    // 开始滑动
    public void startAutoScroll() {
        isAutoScrolling = true;
        // The first page change happens one interval after starting, not immediately.
        sendScrollMessage(interval);
    }

    // 停止滑动
    public void stopAutoScroll() {
        isAutoScrolling = false;
        handler.removeMessages(MyHandler.SCROLL_WHAT);
    }

    // 发送滑动消息
    private void sendScrollMessage(long delayTimeInMills) {
        // Removing the pending message first keeps at most one scroll queued, so repeated start
        // calls do not speed up paging.
        handler.removeMessages(MyHandler.SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(MyHandler.SCROLL_WHAT, delayTimeInMills);
    }

    private class MyHandler extends Handler {
        public static final int SCROLL_WHAT = 10086;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message already delivered after stopAutoScroll is ignored because the flag is
            // checked here.
            if (isAutoScrolling) {
                switch (msg.what) {
                case SCROLL_WHAT:
                    scrollOnce();
                    // Rescheduled after each step. Example: with the default 3000, pages advance
                    // at about 3 s, 6 s, 9 s after start.
                    sendScrollMessage(interval);
                    break;
                default:
                    break;
                }
            }
        }
    }

    // 设置滑动间隔(毫秒)
    public void setInterval(int interval) {
        // Takes effect at the next scheduled message; one already queued keeps its old delay.
        this.interval = interval;
    }

    public boolean isAutoScrolling() {
        return isAutoScrolling;
    }
    
	public void setCanAutoScroll(boolean isCanAutoScroll) {
		this.isCanAutoScroll = isCanAutoScroll;
	}

}
