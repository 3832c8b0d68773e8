/*
 * Horizontal bar drawn as two rectangles: a progress-coloured part from the left edge and a
 * background-coloured part that fills the rest. Both are recomputed from the view's current width
 * on each draw.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 比例条：左边progress%的宽度画进度色，其余画背景色
 */
public class CustomWidthView extends View {

    private float mProgress = 0;
    /**
     * Opaque ARGB defaults, used until setColor is called.
     */
    private int mProgressColor = 0xff2e9e4f;
    private int mBackgroundColor = 0xffdddddd;
    private final Paint mPaint = new Paint();

    public CustomWidthView(Context context) {
        super(context);
    }

    public CustomWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0到100，超出范围时截断
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setColor(int progressColor, int backgroundColor) {
        mProgressColor = progressColor;
        mBackgroundColor = backgroundColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With width 200 and progress 30, split is 60: 0 to 60 gets the progress colour and 60 to
        // 200 the background colour.
        float split = getWidth() * mProgress / 100;
        mPaint.setColor(mProgressColor);
        canvas.drawRect(0, 0, split, getHeight(), mPaint);
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(split, 0, getWidth(), getHeight(), mPaint);
    }
}
