/*
 * Draws an on/off switch as a pill-shaped track with a white knob and turns touches into toggles.
 * A tap flips the state. Once a move passes the touch slop, the knob follows the finger, and on
 * release the state is set by which half of the track the knob ended in.
 */
package com.qihoo.lotterymate.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：点击切换，或把滑块拖过中线后松手切换；开为绿色，关为灰色
 */
public class SlipButton extends View {

    private static final int ON_COLOR = 0xff2e9e4f;
    private static final int OFF_COLOR = 0xffcccccc;

    private boolean mChecked = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTouchSlop;
    private float mDownX;
    // 拖动中滑块中心的x，不拖动时为-1
    private float mSlipX = -1;

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mChecked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float knobRadius = radius - 2;
        // At rest the knob sits one radius in from the right edge when on, or from the left edge
        // when off.
        float x = mSlipX >= 0 ? mSlipX : (mChecked ? getWidth() - radius : radius);
        // Keeps the knob inside the track: on a 100 by 60 view its center stays between 30 and 70.
        x = Math.max(radius, Math.min(getWidth() - radius, x));
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(x, radius, knobRadius, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a drag starts, every move updates the knob; the slop test only gates the
                // first one.
                if (mSlipX >= 0 || Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mSlipX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag decides by release position, e.g. x 60 on a 100-wide view turns it on; a
                // tap with no drag just toggles.
                setChecked(mSlipX >= 0 ? mSlipX > getWidth() / 2f : !mChecked);
                mSlipX = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the state and snaps the knob back to its resting side.
                mSlipX = -1;
                invalidate();
                break;
        }
        return true;
    }
}
