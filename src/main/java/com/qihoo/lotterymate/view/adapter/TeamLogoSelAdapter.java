/*
 * Shows logo choices and keeps exactly one of them marked as selected by index. Each row loads its
 * default URL. The selected row shows a highlight and has no click handler. Tapping any other row
 * makes it the selection, rebinds the list and then notifies the OnItemClickListener.
 * getCurrentUrl returns the selected item's real URL. setSelect moves the selection without
 * calling the listener.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamLogoSelItem;

public class TeamLogoSelAdapter extends BaseRecyclerAdapter<TeamLogoSelItem> {

    /**
     * Index of the selected row, starting at the first item. Both row clicks and setSelect change
     * it.
     */
    private int mSelIndex = 0;
    private OnItemClickListener mOnItemClickListener;



    public TeamLogoSelAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.team_logo_sel_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, TeamLogoSelItem item, final int position) {
        if (mSelIndex == position) {
            holder.setVisible(R.id.sel_bg, View.VISIBLE);
            // The already selected row gets a null click handler, so tapping it again does
            // nothing.
            holder.setOnItemClickListener(null);
        } else {
            holder.setVisible(R.id.sel_bg, View.INVISIBLE);
            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the new index before notifyDataSetChanged so that rebinding moves the
                    // highlight, and passes the updated index to the listener.
                    mSelIndex = position;
                    notifyDataSetChanged();

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mSelIndex);
                    }
                }
            });
        }

        SimpleDraweeView imageView = holder.<SimpleDraweeView>getView(R.id.img_view);
        imageView.setImageURI(Uri.parse(item.getDefaultUrl()));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public String getCurrentUrl() {
        // If getData returns null for the current index, the result is an empty string instead of
        // a URL.
        TeamLogoSelItem item = getData(mSelIndex);
        return item == null ? "" : item.getRealUrl();
    }

    public void setSelect(int index) {
        mSelIndex = index;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
