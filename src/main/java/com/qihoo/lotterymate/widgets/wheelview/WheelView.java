/*
 * Draws adapter strings as the rows of a vertical picker. Its position is mCurrentItem plus a
 * pixel offset mOffset from the selected row. Finger moves and animation frames all go through
 * doScroll, which adds to the offset and moves the current item one row each time the offset
 * passes half a row, notifying listeners when the item changes. On release, a tap selects a nearby
 * row, a fast swipe starts a Scroller fling, and anything else starts justify, which animates the
 * offset back to zero. mScrollRunnable steps both animations and uses mJustifying to tell which
 * one has finished. Style sizes are scaled to pixels by display density.
 */
package com.qihoo.lotterymate.widgets.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：中间一行为选中项，上下拖动或快速滑动切换，松手后对齐到最近一项
 */
public class WheelView extends View {

    /**
     * 2：文字超出宽度时缩小字号
     */
    public int type = 1;

    /**
     * Factory defaults apply until setWheelStyle replaces them.
     */
    private WheelStyleFractory.WheelStyle mStyle = WheelStyleFractory.getMyStyle();
    private WheelAdapter mAdapter;
    private int mCurrentItem = 0;
    // 内容相对选中行的偏移，正值表示内容下移（露出前面的项）
    private float mOffset = 0;
    /**
     * Called in insertion order; a listener added twice is called twice.
     */
    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final float mDensity;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFling;
    /**
     * mLastY is the previous event's y, used for per-move deltas; mDownY is the press point, used
     * to tell a tap from a drag.
     */
    private float mLastY;
    private float mDownY;
    private boolean mMoved;
    /**
     * Scroller y already applied; each animation starts at 0 and resets this field.
     */
    private int mLastScrollerY;
    /**
     * True while the running animation is a justify, whose end pins mOffset to 0; false during a
     * fling, whose end starts a justify.
     */
    private boolean mJustifying;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // Only the change since the last frame is applied, because doScroll adds to mOffset.
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else if (mJustifying) {
                // A finished justify clears whatever remains after its distance was rounded to
                // whole pixels.
                mJustifying = false;
                mOffset = 0;
            } else {
                // A finished fling is followed by a justify so the wheel settles on a row.
                justify();
            }
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Density converts the style's dp and sp values to pixels.
        mDensity = context.getResources().getDisplayMetrics().density;
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        // Centre alignment makes drawItem's x the middle of each row.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWheelStyle(WheelStyleFractory.WheelStyle style) {
        mStyle = style;
        // Layout is redone because the measured size depends on the style's row count, row height
        // and text size.
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        // Keeps the selection inside the new list: item 7 with 5 items becomes 4. This direct
        // change does not notify listeners.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 循环滚轮上越界的位置按项数取模，不循环时截断到首尾
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // A cycling wheel wraps, so -1 becomes 11 with 12 items; otherwise the index is clamped,
        // so 15 becomes 11.
        index = mStyle.isCycle ? wrap(index) : Math.max(0, Math.min(index, count - 1));
        if (animated) {
            int rows = index - mCurrentItem;
            // On a cycling wheel the shorter way round is taken: moving from 1 to 11 of 12 gives
            // 10 rows, which becomes -2.
            if (mStyle.isCycle && Math.abs(rows) > count / 2) {
                rows += rows > 0 ? -count : count;
            }
            // Negative rows move content down (positive offset). Subtracting mOffset makes the
            // animation end exactly on the target row, and listeners hear each row as doScroll
            // crosses it.
            startJustify(-rows * getItemHeightPx() - mOffset);
        } else {
            // Stops any fling or justify before jumping, so neither can move the wheel afterwards.
            mScroller.forceFinished(true);
            mOffset = 0;
            setCurrentInternal(index);
            invalidate();
        }
    }

    protected WheelStyleFractory.WheelStyle getWheelStyle() {
        return mStyle;
    }

    protected int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    protected int getItemHeightPx() {
        // Truncated to whole pixels: 40dp at density 2.75 is 110px.
        return (int) (mStyle.itemHeight * mDensity);
    }

    /**
     * 选中行上边缘距控件顶部的距离
     */
    protected int getSelectedTop() {
        // Integer halving means 5 visible rows put the selected row 2 rows (220px at 110px rows)
        // from the top.
        return mStyle.visibleItems / 2 * getItemHeightPx();
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // Java's % keeps the sign, so adding count first turns -1 into 11 for 12 items. count must
        // be positive, and each caller checks that first.
        return ((index % count) + count) % count;
    }

    private void setCurrentInternal(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        if (old != index) {
            // Iterates over a copy so a listener may add listeners during the callback.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }

    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeightPx();
        mOffset += delta;
        int item = mCurrentItem;
        // Each half row of offset moves the selection one item back and takes a row off the
        // offset. At 110px rows, offset 0 plus delta 170 gives item-1 at 60, then item-2 at -50.
        // Without cycling, this stops at the first item.
        while (mOffset > itemHeight / 2f && (mStyle.isCycle || item > 0)) {
            mOffset -= itemHeight;
            item = mStyle.isCycle ? wrap(item - 1) : item - 1;
        }
        // Mirror of the loop above for upward movement; without cycling it stops at the last item.
        while (mOffset < -itemHeight / 2f && (mStyle.isCycle || item < count - 1)) {
            mOffset += itemHeight;
            item = mStyle.isCycle ? wrap(item + 1) : item + 1;
        }
        // 不循环时首尾只允许拖出三分之一行
        float limit = itemHeight / 3f;
        // At 110px rows, an end item can be dragged at most about 36.7px past its slot.
        if (!mStyle.isCycle && item == 0 && mOffset > limit) {
            mOffset = limit;
        }
        if (!mStyle.isCycle && item == count - 1 && mOffset < -limit) {
            mOffset = -limit;
        }
        // Listeners hear once per call, with the final item, even if several rows were crossed.
        setCurrentInternal(item);
        invalidate();
    }

    private void justify() {
        // An offset under a pixel is zeroed directly rather than animated.
        if (Math.abs(mOffset) < 1) {
            mOffset = 0;
            invalidate();
            return;
        }
        startJustify(-mOffset);
    }

    private void startJustify(float distance) {
        mScroller.forceFinished(true);
        mJustifying = true;
        mLastScrollerY = 0;
        // The distance is rounded to whole pixels and the animation always takes 200 ms.
        mScroller.startScroll(0, 0, 0, Math.round(distance), 200);
        // Queued frames are removed before posting, so a single chain of frames drives the
        // scroller.
        removeCallbacks(mScrollRunnable);
        postOnAnimation(mScrollRunnable);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels return false, leaving the touch to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any animation where it is and keeps the parent from taking the
                // gesture.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
                mJustifying = false;
                mLastY = mDownY = event.getY();
                mMoved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // mMoved turns on once the finger passes touch slop from the press point. Smaller
                // movement still scrolls, but the release then counts as a tap.
                if (Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                doScroll(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; the tracker is recycled on each release and
                // obtained again on the next touch.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // 点击上下的项直接滚到该项
                    int half = mStyle.visibleItems / 2;
                    // Counts rows from the selected row to the tapped one, limited to the visible
                    // half. At 110px rows with the selected top at 220, y 50 gives floor(-1.55) =
                    // -2, and y 250 gives 0.
                    int rows = (int) Math.floor((event.getY() - getSelectedTop()) / getItemHeightPx());
                    rows = Math.max(-half, Math.min(half, rows));
                    // Animated, so listeners hear each row passed; the justify target already
                    // accounts for any small offset the tap left.
                    setCurrentItem(mCurrentItem + rows, true);
                } else if (Math.abs(velocity) > mMinFling) {
                    mJustifying = false;
                    mLastScrollerY = 0;
                    // Limits of ±100000px leave the fling effectively unbounded; on a non-cycling
                    // wheel, doScroll does the stopping at the ends.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
                    postOnAnimation(mScrollRunnable);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // 最大长度按半角字符计，一个汉字算2
            mTextPaint.setTextSize(mStyle.selectTextSize * mDensity);
            int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
            // Example: 6 characters, a '0' 30px wide, and 10dp padding each side at density 2.75
            // give 180 + 55 = 235px, plus view padding. An AT_MOST limit then caps it.
            width = (int) (maxLength * mTextPaint.measureText("0") + 2 * mStyle.sizeHorPadding * mDensity)
                    + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        // Height is the visible rows, e.g. 5 × 110 = 550px, unless the spec says otherwise.
        int height = resolveSize(mStyle.visibleItems * getItemHeightPx(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeightPx();
        int top = getSelectedTop();
        mLinePaint.setColor(mStyle.lineColor);
        // The two lines framing the selected row are drawn even with no items.
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, mLinePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One extra row on each side, so a row sliding in while mOffset is non-zero is already
        // drawn; 5 visible rows draw i from -3 to 3.
        int half = mStyle.visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mStyle.isCycle) {
                index = wrap(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            float itemTop = top + i * itemHeight + mOffset;
            // Rows follow the finger through mOffset. The row within half a row of the selected
            // slot is drawn as selected, so the highlight moves as soon as a row passes the
            // midpoint.
            drawItem(canvas, index, itemTop, Math.abs(itemTop - top) < itemHeight / 2f);
        }
    }

    /**
     * 绘制一项，itemTop为该项上边缘
     */
    protected void drawItem(Canvas canvas, int index, float itemTop, boolean selected) {
        // onDraw calls this only after a non-zero count, which needs a set adapter; a null item
        // leaves its row blank.
        String text = mAdapter.getItem(index);
        if (text == null) {
            return;
        }
        float size = (selected ? mStyle.selectTextSize : mStyle.textSize) * mDensity;
        mTextPaint.setTextSize(size);
        mTextPaint.setColor(selected ? mStyle.selectTextColor : mStyle.textColor);
        float avail = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mStyle.sizeHorPadding * mDensity;
        if (type == 2 && avail > 0 && mTextPaint.measureText(text) > avail) {
            // Text width grows in proportion to size, so scaling by avail/width makes it fit: text
            // 250px wide with 200px available turns size 49.5 into 39.6.
            mTextPaint.setTextSize(size * avail / mTextPaint.measureText(text));
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so this puts the middle of the glyph box on the row's centre line.
        float baseline = itemTop + getItemHeightPx() / 2f - (fm.ascent + fm.descent) / 2;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawText(text, x, baseline, mTextPaint);
    }
}
