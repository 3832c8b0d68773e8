package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. The view type of a row is its item's getDataType(),
 * the row layout comes from getItemLayoutRes(viewType) and convert binds an item to its row.
 */
public abstract class BaseRecyclerAdapter<T extends BaseRecyclerItem> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private Context mContext;
    private List<T> mDatas = new ArrayList<T>();

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Layout of the rows of this view type. 0 gives an empty row.
     */
    protected abstract int getItemLayoutRes(int viewType);

    public abstract void convert(BaseRecyclerViewHolder holder, T item, int position);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutRes = getItemLayoutRes(viewType);
        View itemView = layoutRes == 0 ? new View(mContext)
                : LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
        return new BaseRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        convert(holder, getData(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return getData(position).getDataType();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Null for a position outside the list.
     */
    public T getData(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    /**
     * The list itself, not a copy: callers may change it and then notify.
     */
    public List<T> getAllData() {
        return mDatas;
    }

    /**
     * Replaces the items; null empties the list.
     */
    public void updateItems(Collection<T> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void addItem(T data) {
        mDatas.add(data);
        notifyDataSetChanged();
    }

    public void addItemAtPos(int position, T data) {
        mDatas.add(position, data);
        notifyDataSetChanged();
    }

    public void replaceItem(int position, T data) {
        mDatas.set(position, data);
        notifyItemChanged(position);
    }

    public void deleteItem(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Refreshes the whole list the RecyclerView shows, the header and footer rows of a
     * WrapRecyclerView included.
     */
    public void notifyParentDataSetChanged() {
        notifyDataSetChanged();
    }
}
