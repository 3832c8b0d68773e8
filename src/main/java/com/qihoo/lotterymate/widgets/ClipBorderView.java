/*
 * Draws the crop frame overlay: a square centered vertically with horizontalPadding on each side,
 * dimmed outside by translucent black and outlined in white one dp thick. getClipRect is the
 * shared geometry, so the zoom view uses the same square.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 裁剪框：视图中央一个正方形，左右各留horizontalPadding，框外半透明遮罩，框线白色
 */
public class ClipBorderView extends View {

    private int mHorizontalPadding = 20;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;

    public ClipBorderView(Context context) {
        super(context);
        mBorderWidth = context.getResources().getDisplayMetrics().density;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * 宽width高height的视图中的裁剪正方形：边长width - 2 * horizontalPadding，垂直居中
     */
    static Rect getClipRect(int width, int height, int horizontalPadding) {
        // For a 400 by 600 view with padding 20, the square is 360 wide with top (600 - 360) / 2 =
        // 120, spanning 20,120 to 380,480.
        int size = width - 2 * horizontalPadding;
        int top = (height - size) / 2;
        return new Rect(horizontalPadding, top, horizontalPadding + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect clip = getClipRect(getWidth(), getHeight(), mHorizontalPadding);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xaa000000);
        // Top and bottom bands, then left and right strips, cover everything outside the square
        // without overlapping.
        canvas.drawRect(0, 0, getWidth(), clip.top, mPaint);
        canvas.drawRect(0, clip.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, clip.top, clip.left, clip.bottom, mPaint);
        canvas.drawRect(clip.right, clip.top, getWidth(), clip.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(0xffffffff);
        canvas.drawRect(clip, mPaint);
    }
}
