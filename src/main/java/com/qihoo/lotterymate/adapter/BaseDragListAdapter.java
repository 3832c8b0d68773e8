/*
 * Backs a drag-to-reorder list. Subclasses turn items into row views, name the drag-handle view
 * and hide a row, while this class keeps the list and which row is hidden. During a drag, move
 * reorders the caller's list in place and keeps the dragged item's new slot hidden;
 * setHidePosition sets that slot or clears it with -1.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DragListView的适配器：拖动时数据在调用方给的列表里就地换位，被拖动的那一行由hideView隐藏
 */
public abstract class BaseDragListAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> mData = new ArrayList<T>();
    /**
     * List index of the row to hide; -1 hides none.
     */
    private int mHidePosition = -1;

    public BaseDragListAdapter(Context context) {
        this.context = context;
    }

    /**
     * 拖动行中作为拖动把手的视图id
     */
    public abstract int getChildDragViewID(int position);

    /**
     * 隐藏正被拖动的行
     */
    public abstract void hideView(View childItemView);

    public abstract View getChildView(T dataItem);

    /**
     * 保留调用方的列表，拖动排序直接改动它
     */
    public void setData(List<T> data) {
        // The list is kept by reference, not copied; null makes the adapter report zero rows.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is built for every row, so a hidden row never passes its hidden state on to
        // a recycled view.
        View view = getChildView(getItem(position));
        if (position == mHidePosition) {
            hideView(view);
        }
        return view;
    }

    public void setHidePosition(int position) {
        mHidePosition = position;
        notifyDataSetChanged();
    }

    /**
     * 把from位置的项移到to位置，中间的项依次挪一位
     */
    public void move(int from, int to) {
        // Example: [A,B,C,D] with move(0,2) removes A to give [B,C,D], then inserts it at 2,
        // giving [B,C,A,D]; both indexes must lie within 0..size-1.
        mData.add(to, mData.remove(from));
        mHidePosition = to;
        notifyDataSetChanged();
    }
}
