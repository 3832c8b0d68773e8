/*
 * Shows a thumbnail through SimpleDraweeView and handles touches itself: a press tints the image
 * grey, holding for 1000 ms fires performLongClick, and a release before that fires performClick.
 * With the GIF flag set, each draw adds a translucent GIF badge at the bottom-right corner.
 */
package com.qihoo.lotterymate.widgets.photopannel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.utils.ViewConfig;

public class ThumbView extends SimpleDraweeView {

    public ThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbView(Context context) {
        super(context);
    }

    /**
     * Reset on each ACTION_DOWN and set by mLongClickRunnable; ACTION_UP reads it to decide
     * whether to click.
     */
    boolean mHasPerformedLongPress = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All actions are consumed by returning true; moves change nothing, so the tint and the
        // pending long press last until up or cancel.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            setFilter();
            mHasPerformedLongPress = false;
            postDelayed(mLongClickRunnable, 1000);
            return true;
        case MotionEvent.ACTION_UP:
            removeLongClickCallback();
            removeFilter();
            // Without a long press, control falls through into ACTION_CANCEL, which repeats the
            // cleanup and returns true.
            if (!mHasPerformedLongPress) {
                performClick();
            } else {
                return true;
            }
        case MotionEvent.ACTION_CANCEL:
            removeFilter();
            removeLongClickCallback();
            return true;
        }
        return true;
    }

    /**
     * If it runs before ACTION_UP removes it, the flag it sets makes that ACTION_UP skip
     * performClick.
     */
    Runnable mLongClickRunnable = new Runnable() {
        
        @Override
        public void run() {
            performLongClick();
            mHasPerformedLongPress = true;
        }
    };

    private void removeLongClickCallback() {
        removeCallbacks(mLongClickRunnable);
    }

    private void setFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }
        if (d != null) {
            // Multiplying by 0xFF888888 scales each colour channel by 136/255, about 53%;
            // removeFilter uses the same drawable fallback so it clears this same tint.
            d.setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
        }
    }

    private void removeFilter() {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }
        if (d != null) {
            d.clearColorFilter();
        }
    }

    private boolean mIsGif;
    
    public void setGifFlg(boolean flg) {
        mIsGif = flg;
    }
    
    private Paint mPaint;
    private Rect mRect;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the badge above the image; the Paint and Rect are created once
        // and reused on later draws.
        super.dispatchDraw(canvas);
        if (mIsGif) {
            int width = getWidth();
            int height = getHeight();
            if (mPaint == null) {
                mPaint = new Paint();
            }
            mPaint.setColor(0x99000000);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            int right = getWidth();
            int bottom = getHeight();
            int left = right - ViewConfig.getScaledSize(23);
            int top = bottom - ViewConfig.getScaledSize(13);
            if (mRect == null) {
                mRect = new Rect();
            }
            mRect.set(left, top, right, bottom);
            canvas.drawRect(mRect, mPaint);
            mPaint.setColor(0xffffffff);
            mPaint.setTextSize(ViewConfig.getScaledSize(10));
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
            // Centred horizontally, with the baseline a quarter of the font height above the box's
            // bottom: for descent minus ascent of 12, that is 3 above the bottom.
            canvas.drawText("GIF", mRect.left + mRect.width() / 2, mRect.bottom - (fontTotalHeight / 4), mPaint);
        }
    }
}
