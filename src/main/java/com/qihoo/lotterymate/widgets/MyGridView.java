/*
 * A GridView that, by default, measures to the full height of its content, ignores drag moves and
 * can paint divider bands of one color into the gaps between cells. The spacing setters keep
 * copies of the gaps. After the children are drawn, dispatchDraw uses those copies to fill bands
 * below and to the right of each cell, plus bands above the first row and to the left of the first
 * column. No bands are drawn until setDivider gives a color.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.qihoo.lotterymate.server.utils.Log;

/**
 * add divider
 **/
public class MyGridView extends GridView {
    /**
     * When false, onMeasure lets the grid grow to the height of its content.
     */
    private boolean haveScrollbar = false;
    private final Rect mTempRect = new Rect();
    private Paint mDividerPaint = null;
    private int mVerticalSpacing = 0;
    private int mHorizontalSpacing = 0;

    private boolean DEBUG = false;

    public MyGridView(Context context) {
        super(context);
        init();
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Creates the paint on the first call, and later calls only change its color.
     */
    public void setDivider(int color) {
        if (mDividerPaint == null) {
            mDividerPaint = new Paint();
        }
        mDividerPaint.setColor(color);
    }

    public void setHaveScrollbar(boolean b) {
        haveScrollbar = b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!haveScrollbar) {
            // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two
            // to fit in the rest. AT_MOST with this size lets the grid take the height of all its
            // rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Needs mDividerPaint to be set, and dispatchDraw calls it only after checking that.
     */
    void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        if (DEBUG) {
            Log.d(getClass(), "childIndex:" + childIndex + 
                " bounds:" + bounds.left + " " + bounds.top + " " + 
                bounds.right + " " + bounds.bottom);
        }
        canvas.drawRect(bounds, mDividerPaint);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        // Kept for dispatchDraw, which sizes the bands from these copies.
        mHorizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        mVerticalSpacing = verticalSpacing;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect bounds = mTempRect;

        // The local horizontalSpacing takes the row gap (vertical spacing) and sets the height of
        // the band under each child; the local verticalSpacing takes the column gap (horizontal
        // spacing) and sets the width of the band to its right. With a row gap of 8 and a column
        // gap of 6, a child spanning x 10-100, y 0-50 gets (10,50)-(106,58) below and
        // (100,0)-(106,50) beside it.
        int horizontalSpacing = mVerticalSpacing;
        int verticalSpacing = mHorizontalSpacing;

        final int count = getChildCount();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();

        if (mDividerPaint == null) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // When both gaps are 0 there is nothing to fill, so the child is skipped.
            if (horizontalSpacing > 0 || verticalSpacing > 0) {
                View child = this.getChildAt(i);
                int childBottom = child.getBottom();
                int childRight = child.getRight();
                int childLeft = child.getLeft();
                int childTop = child.getTop();

                if (horizontalSpacing > 0) {
                    bounds.left = childLeft;
                    bounds.top = childBottom;
                    bounds.right = childRight + verticalSpacing;
                    bounds.bottom = childBottom + horizontalSpacing;
                    drawDivider(canvas, bounds, i);
                }

                // Only cells whose top equals the top padding, which is the first row, get a band
                // above them. With top padding 0, a row gap of 8, a column gap of 6 and a cell at
                // x 10-100, y 0-50, the band spans (10,-8)-(106,0).
                if (top == childTop) {
                    bounds.left = childLeft;
                    bounds.top = childTop - horizontalSpacing;
                    bounds.right = childRight + verticalSpacing;
                    bounds.bottom = childTop;
                    drawDivider(canvas, bounds, i);
                }

                if (verticalSpacing > 0) {
                    bounds.left = childRight;
                    bounds.top = childTop;
                    bounds.right = childRight + verticalSpacing;
                    bounds.bottom = childBottom;
                    drawDivider(canvas, bounds, i);
                }

                // Cells in the first column also get a band on their left that reaches one row gap
                // above and below the cell. With left padding 10, the same cell gets
                // (4,-8)-(10,58).
                if (left == childLeft) {
                    bounds.left = childLeft - verticalSpacing;
                    bounds.top = childTop - horizontalSpacing;
                    bounds.right = childLeft;
                    bounds.bottom = childBottom + horizontalSpacing;
                    drawDivider(canvas, bounds, i);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // consume move events so the grid does not scroll
        if (MotionEvent.ACTION_MOVE == ev.getAction()) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
