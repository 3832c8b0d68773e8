/*
 * Adds header and footer rows to a RecyclerView without the inner adapter knowing. setAdapter
 * wraps the adapter in WrapAdapter, which counts headers, inner rows and footers and maps each
 * position to one of the three. Header and footer views become holders of their own. Each header
 * and footer is registered in mFixedViewTypes under a unique negative view type when added, and
 * that map links type and view in both directions. Inner change notifications come back through an
 * observer, shifted by the current header count. Adding or clearing headers refreshes the whole
 * wrapper.
 */
package com.qihoo.lotterymate.widgets.recycleviewwrap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView with list-style header and footer views. The adapter given to setAdapter is
 * wrapped: header views come before its rows and footer views after them, and its positions stay
 * its own.
 */
public class WrapRecyclerView extends RecyclerView {

    private ArrayList<View> mHeaderViews = new ArrayList<View>();
    private ArrayList<View> mFooterViews = new ArrayList<View>();
    /**
     * Each header or footer view gets a view type of its own, far below any type an inner adapter
     * uses, so a view dropped by resetHeaderView is never shown again in place of a new one.
     */
    private SparseArray<View> mFixedViewTypes = new SparseArray<View>();
    /**
     * Starts at Integer.MIN_VALUE and only goes up, so no type is handed out twice.
     */
    private int mNextFixedViewType = Integer.MIN_VALUE;
    private WrapAdapter mWrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            // Headers without layout params get full width and wrapped height.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderViews.add(view);
        mFixedViewTypes.put(mNextFixedViewType++, view);
        notifyWrapAdapter();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        mFixedViewTypes.put(mNextFixedViewType++, view);
        notifyWrapAdapter();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    /**
     * Removes every header view.
     */
    public void resetHeaderView() {
        for (View view : mHeaderViews) {
            // indexOfValue compares by identity, so this drops exactly the entry that was put for
            // that view.
            mFixedViewTypes.removeAt(mFixedViewTypes.indexOfValue(view));
        }
        mHeaderViews.clear();
        notifyWrapAdapter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            // Unregisters the old wrapper from its inner adapter, so that adapter's later changes
            // no longer refresh this list.
            mWrapAdapter.release();
        }
        // A null adapter goes to super as null rather than being wrapped.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    private void notifyWrapAdapter() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes the inner adapter reports are passed on, shifted by the header rows.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Shifted past the header rows: 3 rows inserted at inner position 0 with 2 headers
                // become an insert at 2.
                notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full refresh rather than a shifted move.
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
            // Stays registered for the wrapper's lifetime; release undoes it when setAdapter
            // replaces the wrapper.
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            // For example, 2 headers, 10 inner rows and 1 footer give 13 positions.
            return mHeaderViews.size() + mInner.getItemCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With that layout, positions 0-1 are headers, 2-11 are inner rows 0-9, and 12 is
            // footer 0.
            int headers = mHeaderViews.size();
            if (position < headers) {
                return typeOf(mHeaderViews.get(position));
            }
            int inner = position - headers;
            if (inner < mInner.getItemCount()) {
                return mInner.getItemViewType(inner);
            }
            return typeOf(mFooterViews.get(inner - mInner.getItemCount()));
        }

        private int typeOf(View fixedView) {
            // Reverse lookup from view to its registered type; the view must still be in
            // mFixedViewTypes.
            return mFixedViewTypes.keyAt(mFixedViewTypes.indexOfValue(fixedView));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View fixedView = mFixedViewTypes.get(viewType);
            // A type found in the fixed map wraps that single view. Any other type belongs to the
            // inner adapter, which creates the holder.
            return fixedView != null ? new FixedViewHolder(fixedView) : mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fixed holders need no binding. Others get the inner position: position 5 with 2
            // headers binds inner row 3.
            int inner = position - mHeaderViews.size();
            if (!(holder instanceof FixedViewHolder)) {
                mInner.onBindViewHolder(holder, inner);
            }
        }
    }

    /**
     * Marker type that lets onBindViewHolder tell header and footer holders from the inner
     * adapter's holders.
     */
    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
