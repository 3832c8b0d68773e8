/*
 * After each draw pass, finds the group of the first visible row. If that group is expanded, it
 * measures that group's header and draws it pinned at the top, shifted up as far as the next
 * group's row overlaps it. Touches that start and end on the pinned header are consumed and
 * replayed as a click on the group row. The pull methods report whether the list is at its top or
 * bottom edge.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;

/**
 * 分组悬浮的ExpandableListView：展开分组滚动时，分组头停在顶部，下一分组到来时被推上去；
 * 点击悬浮的分组头与点击分组行相同。可放入PullLayout下拉刷新、上拉加载。
 */
public class FloatExpListView extends ExpandableListView implements Pullable {

    private View mFloatHeader;
    private boolean mFloatVisible = false;
    private int mFloatGroup = -1;
    /**
     * Zero or negative: how far the next group pushes the pinned header above the top.
     */
    private int mFloatOffset = 0;
    /**
     * Set when a down lands on the pinned header; while it is set, later events are not passed to
     * the list.
     */
    private boolean mFloatTouched = false;

    public FloatExpListView(Context context) {
        super(context);
    }

    public FloatExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatExpListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 悬浮的分组头，默认取适配器的分组视图
     */
    protected View getFloatHeader(int groupPosition) {
        // Passes the previous header as the convert view so the adapter can reuse it.
        return getExpandableListAdapter().getGroupView(groupPosition, true, mFloatHeader, this);
    }

    /**
     * 悬浮头被推上去时alpha由255递减
     */
    protected void configureFloatHeader(View header, int groupPosition, int childPosition, int alpha) {
    }

    private void updateFloatHeader() {
        // Starts hidden; each early return below leaves the header undrawn.
        mFloatVisible = false;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        // A negative group or a collapsed one shows no pinned header.
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        View header = getFloatHeader(group);
        if (header == null) {
            return;
        }
        mFloatHeader = header;
        mFloatGroup = group;
        measureFloatHeader();
        int height = header.getMeasuredHeight();
        mFloatOffset = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
            if (next >= 0 && next < getChildCount()) {
                // The header is pushed only when the next group's row is on screen: with a 50-high
                // header and that row at top 30, the offset is -20.
                mFloatOffset = Math.min(0, getChildAt(next).getTop() - height);
            }
        }
        // Fades with the push: an offset of -20 on a 50 header gives 255 * 30 / 50 = 153.
        int alpha = height == 0 ? 255 : 255 * (height + mFloatOffset) / height;
        configureFloatHeader(header, group, getPackedPositionChild(packed), alpha);
        // Measured again because the subclass hook may change the header's content.
        measureFloatHeader();
        mFloatVisible = true;
    }

    private void measureFloatHeader() {
        ViewGroup.LayoutParams lp = mFloatHeader.getLayoutParams();
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // A fixed positive height in the layout params is used exactly; otherwise the header takes
        // its natural height.
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mFloatHeader.measure(widthSpec, heightSpec);
        mFloatHeader.layout(0, 0, mFloatHeader.getMeasuredWidth(), mFloatHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateFloatHeader();
        if (mFloatVisible) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mFloatOffset);
            mFloatHeader.draw(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean inHeader = mFloatVisible && ev.getY() >= getPaddingTop()
                && ev.getY() < getPaddingTop() + mFloatOffset + mFloatHeader.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFloatTouched = inHeader;
                break;
            case MotionEvent.ACTION_UP:
                if (mFloatTouched) {
                    mFloatTouched = false;
                    if (inHeader) {
                        int flat = getFlatListPosition(getPackedPositionForGroup(mFloatGroup));
                        boolean expanded = isGroupExpanded(mFloatGroup);
                        performItemClick(mFloatHeader, flat, getExpandableListAdapter().getGroupId(mFloatGroup));
                        // If the click collapsed the group, selects that group so the list moves
                        // to its row.
                        if (expanded && !isGroupExpanded(mFloatGroup)) {
                            setSelectedGroup(mFloatGroup);
                        }
                    }
                    // The up is consumed even when the finger slid off the header, so no click
                    // reaches the row underneath.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mFloatTouched = false;
                break;
        }
        return mFloatTouched || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canPullDown() {
        // Pull-down is allowed only once the list cannot scroll further up.
        return !canScrollList(-1);
    }

    @Override
    public boolean canPullUp() {
        return !canScrollList(1);
    }
}
