/*
 * Lets a row be dragged by its handle when the adapter is a BaseDragListAdapter. A down on the
 * handle is intercepted, and the row is snapshotted into a bitmap and hidden in the adapter. Moves
 * then draw the snapshot under the finger, ask the adapter to move the item whenever the finger is
 * over another position, and scroll near the edges. Release or cancel drops the snapshot and
 * unhides the row.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.lotterymate.adapter.BaseDragListAdapter;

/**
 * 拖动排序的列表：按住一行的拖动把手（BaseDragListAdapter.getChildDragViewID）上下拖动，
 * 经过其他行时与之换位；拖到列表上下边缘时列表随之滚动
 */
public class DragListView extends ListView {

    private final Paint mPaint = new Paint();
    /**
     * List position of the dragged item, updated as it moves; INVALID_POSITION when no drag is
     * active.
     */
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    private int mDragTop;
    /**
     * Distance from the row's top to the touch point, kept so the snapshot does not jump under the
     * finger.
     */
    private int mTouchOffset;
    private final int mScrollStep;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAlpha(200);
        mScrollStep = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    private BaseDragListAdapter<?> getDragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDragListAdapter ? (BaseDragListAdapter<?>) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        BaseDragListAdapter<?> adapter = getDragAdapter();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && adapter != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(adapter.getChildDragViewID(position));
                if (handle != null && isInside(handle, row, x, y)) {
                    startDrag(adapter, row, position, y);
                    // Returning true takes the gesture from the rows, so the following moves
                    // arrive in onTouchEvent.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private static boolean isInside(View handle, View row, int x, int y) {
        int left = 0;
        int top = 0;
        // Adds offsets from the handle up through its parents to the row, then the row's own,
        // turning the handle's bounds into list coordinates.
        for (View v = handle; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        left += row.getLeft();
        top += row.getTop();
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    private void startDrag(BaseDragListAdapter<?> adapter, View row, int position, int y) {
        // At least 1 by 1, because createBitmap rejects zero sizes for a row not yet measured.
        mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mDragBitmap));
        mTouchOffset = y - row.getTop();
        mDragTop = row.getTop();
        mDragPosition = position;
        adapter.setHidePosition(position);
        if (getParent() != null) {
            // Keeps enclosing containers from intercepting the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        BaseDragListAdapter<?> adapter = getDragAdapter();
        if (mDragPosition == INVALID_POSITION || adapter == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragTop = y - mTouchOffset;
                int target = pointToPosition(getWidth() / 2, y);
                if (target == INVALID_POSITION && getChildCount() > 0) {
                    // 拖出首行之上或末行之下时按首末可见行算
                    target = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                if (target != mDragPosition) {
                    // Asks the adapter to move the item from its current position to the one under
                    // the finger, then tracks it there.
                    adapter.move(mDragPosition, target);
                    mDragPosition = target;
                }
                // Scroll zones are the top and bottom eighths: in an 800-high list, above 100 or
                // below 700.
                if (y < getHeight() / 8) {
                    smoothScrollBy(-mScrollStep, 0);
                } else if (y > getHeight() * 7 / 8) {
                    smoothScrollBy(mScrollStep, 0);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                mDragBitmap = null;
                adapter.setHidePosition(INVALID_POSITION);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            // Drawn after the children so the floating snapshot stays on top, at alpha 200 of 255.
            canvas.drawBitmap(mDragBitmap, 0, mDragTop, mPaint);
        }
    }
}
