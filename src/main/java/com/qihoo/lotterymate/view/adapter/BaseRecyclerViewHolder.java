/*
 * Holder for BaseRecyclerAdapter rows with typed setters for text, colour, image, visibility and
 * row clicks. Each setter goes through getView, which finds a child once and reuses it when the
 * recycled row is bound again.
 */
package com.qihoo.lotterymate.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder of BaseRecyclerAdapter rows. Child views are looked up once by id and cached.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<View>();

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The cast is unchecked, so asking for an id with the wrong view type fails with
     * ClassCastException where the result is used. An id that is not found is stored as null and
     * looked up again on the next call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * Takes a string resource id, not text; an int argument selects this overload.
     */
    public void setText(int viewId, int textResId) {
        TextView view = getView(viewId);
        view.setText(textResId);
    }

    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
    }

    public void setImageViewSrc(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    /**
     * visibility is View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
