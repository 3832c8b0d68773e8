/*
 * Uses one shared header view as the floating header for every group. The adapter fills it in,
 * given the group and child positions, the alpha and whether the group is expanded.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.qihoo.lotterymate.adapter.IphoneTreeViewAdapter;

/**
 * 悬浮分组头由setHeaderView给出，内容交给IphoneTreeViewAdapter.configureTreeHeader填写
 */
public class IphoneTreeView extends FloatExpListView {

    private View mTreeHeader;

    public IphoneTreeView(Context context) {
        super(context);
    }

    public IphoneTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IphoneTreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View view) {
        mTreeHeader = view;
        invalidate();
    }

    @Override
    protected View getFloatHeader(int groupPosition) {
        return mTreeHeader;
    }

    @Override
    protected void configureFloatHeader(View header, int groupPosition, int childPosition, int alpha) {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // With any other adapter type the header is left as it is.
        if (adapter instanceof IphoneTreeViewAdapter) {
            ((IphoneTreeViewAdapter) adapter).configureTreeHeader(header, groupPosition, childPosition, alpha,
                    isGroupExpanded(groupPosition));
        }
    }
}
