/*
 * Shows finance change log entries as a vertical timeline. Every row uses the same layout, showing
 * the entry's HTML message and creation time. The row's position decides which connector lines are
 * visible.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamFinanceRecordModel;

public class TeamFinanceRecordAdapter extends BaseRecyclerAdapter<TeamFinanceRecordModel.RecordLog> {


    public TeamFinanceRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return R.layout.team_finance_record_list_item;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, TeamFinanceRecordModel.RecordLog item, int position) {
        // The message is parsed with Html.fromHtml, so markup inside it is rendered as styled text
        // instead of shown raw.
        holder.setText(R.id.tv_modify, Html.fromHtml(item.getMsgContent()));
        holder.setText(R.id.tv_time, item.getCreateTime());
        // With three rows, row 0 hides its top line, row 2 hides its bottom line and row 1 shows
        // both. With a single row only the first branch runs, so its bottom line stays visible.
        if (position == 0) {
            holder.setVisible(R.id.top_line, View.INVISIBLE);
            holder.setVisible(R.id.bottom_line, View.VISIBLE);
        } else if (position == getItemCount() - 1) {
            holder.setVisible(R.id.top_line, View.VISIBLE);
            holder.setVisible(R.id.bottom_line, View.INVISIBLE);
        } else {
            holder.setVisible(R.id.top_line, View.VISIBLE);
            holder.setVisible(R.id.bottom_line, View.VISIBLE);
        }
    }
}
