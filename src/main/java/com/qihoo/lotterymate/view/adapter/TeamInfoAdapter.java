/*
 * Lists a team's honors. View type 1 inflates a green title layout and binds nothing. Every other
 * type uses the honor layout, and only type 0 is filled with the honor's year-month time and
 * title.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.utils.DateUtils;

public class TeamInfoAdapter extends BaseRecyclerAdapter<Honor> {

    public TeamInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Only type 1 selects the title layout. All other types fall through to the honor layout.
        return viewType == 1 ? R.layout.item_green_title : R.layout.item_honor_list;
    }


    @Override
    public void convert(BaseRecyclerViewHolder holder, Honor item, int position) {
        if (getItemViewType(position) == 0) {
            holder.setText(R.id.tv_time, DateUtils.formatDateOnlyString(item.getHonorTime(),"yyyy-MM"));
            holder.setText(R.id.tv_name, item.getHonorTitle());
        }
    }
}
