/*
 * Makes a TextView blink the first apostrophe in its text every 500 ms while flashing is on. It
 * does this with a task that reschedules itself and adds a transparent color span on every other
 * run. The task is stopped on detach and started again on attach if flashing is on.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * while flashing, this view blinks the minute mark (') every 500 ms.
 */
public class MinuteView extends TextView {
	private final Handler mHandler = new Handler();
	private final BlinkTask mBlinkTask = new BlinkTask();
	
	private boolean flash = false;
	/**
	 * Flips on each flashing run, and the mark is hidden only on runs that start with it false.
	 */
	private boolean hearBeat = true;
	
	public MinuteView(Context context) {
		super(context);
	}
	
	public MinuteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinuteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    protected class BlinkTask implements Runnable {
        @Override
        public void run() {
            try {
                blinkIfNecessary();
            } catch (Exception e) {
            }
        }
    }
    
    public boolean isFlash() {
    	return flash;
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if (flash) {
    		try {
    			blinkIfNecessary();
    		} catch (Exception e) {
    		}
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	mHandler.removeCallbacks(mBlinkTask);
    	super.onDetachedFromWindow();
    }
    
    public void setFlash(boolean flash) {
    	this.flash = flash;
    	try {
    		blinkIfNecessary();
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Cancels any pending run first, so at most one run is scheduled. It then rebuilds the text
     * from its plain characters, which drops the previous span. When flashing is off, this shows
     * the mark again and schedules nothing. If the text has no apostrophe, setSpan throws at index
     * -1, but the callers catch it and the run already posted keeps the loop going.
     */
    private void blinkIfNecessary() {
        mHandler.removeCallbacks(mBlinkTask);
        String msg = getText().toString();
        SpannableString ss = new SpannableString(msg);
        if (flash) {
            mHandler.postDelayed(mBlinkTask, 500);
            if (!hearBeat) {
            	int index = msg.indexOf("\'");
            	int color = getResources().getColor(android.R.color.transparent);
                ss.setSpan(new ForegroundColorSpan(color), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hearBeat = !hearBeat;
        }
        setText(ss);
    }
}
