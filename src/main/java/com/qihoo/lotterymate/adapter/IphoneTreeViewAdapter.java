/*
 * Base for the grouped list whose group header stays pinned at the top. Subclasses supply counts,
 * views and configureTreeHeader, which fills the pinned header for the current group. The defaults
 * given here are no group or child objects, ids equal to positions, no stable ids and every child
 * selectable.
 */
package com.qihoo.lotterymate.adapter;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

/**
 * IphoneTreeView的适配器：悬浮分组头由configureTreeHeader按当前分组填写
 */
public abstract class IphoneTreeViewAdapter extends BaseExpandableListAdapter {

    /**
     * @param alpha 悬浮头被下一分组推上去时由255递减
     */
    public abstract void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha,
            boolean isGroupExpand);

    @Override
    public Object getGroup(int groupPosition) {
        // Always null here; a subclass that needs item objects from getGroup or getChild must
        // override them.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are not unique across groups, in line with
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
