/*
 * ListView that draws a copy of the current section title row over its top edge. On every
 * dispatchDraw, updatePinnedView finds the nearest pinned row at or above the first visible
 * position, gets and measures its view from the adapter, and works out how far the next visible
 * pinned row pushes it up. The copy is painted after the list's children, so it sits above them.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

/**
 * 分段标题悬浮的ListView：滚动时当前分段的标题停在顶部，下一个标题到来时把它推上去。
 * 哪些行是标题由PinnedSectionListAdapter.isItemViewTypePinned按行类型决定。
 */
public class PinnedSectionListView extends PullableListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Passed back as convertView each time, so one view object serves every section title.
     */
    private View mPinnedView;
    private int mPinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // The type comes from the outer adapter, which gives header and footer rows a negative
        // type, and those rows are never pinned. The pinned check itself asks the adapter inside
        // any HeaderViewListAdapter.
        int type = getAdapter().getItemViewType(position);
        return type >= 0 && adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(type);
    }

    private void updatePinnedView() {
        int first = getFirstVisiblePosition();
        int section = -1;
        if (getAdapter() != null && getChildCount() > 0) {
            // Stops at the first pinned row going back; if none is found, no title is drawn.
            for (int i = first; i >= 0 && section < 0; i--) {
                if (isPinned(i)) {
                    section = i;
                }
            }
        }
        if (section < 0) {
            mPinnedView = null;
            return;
        }
        mPinnedView = getAdapter().getView(section, mPinnedView, this);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        mPinnedOffset = 0;
        for (int i = first + 1; i < first + getChildCount(); i++) {
            if (isPinned(i)) {
                int top = getChildAt(i - first).getTop() - getPaddingTop();
                // With a title 40 px tall and the next title's top at 25, the offset is -15 and
                // the title slides up; with that top at 60, the offset stays 0.
                mPinnedOffset = Math.min(0, top - mPinnedView.getMeasuredHeight());
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
