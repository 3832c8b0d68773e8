/*
 * Supplies rows for a list of honors, building each row in code as a horizontal LinearLayout with
 * a month-precision time and a single-line title. resetList replaces the contents, while
 * updateList appends non-empty batches. getView builds views once and reuses them through a
 * ViewHolder kept in the view's tag. It resets the background on every bind so that only the last
 * row has the end style.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HonorListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter; callers' lists are copied in with addAll, so later changes to them do
     * not reach it.
     */
    private ArrayList<Honor> list;

    public HonorListAdapter(Context context) {
        mContext = context;
        list = new ArrayList<Honor>();
    }

    public void resetList(List<Honor> object) {
        list.clear();
        // Null or empty input leaves the list cleared, and both branches notify so the view
        // empties too.
        if (object != null && object.size() >= 1) {
            list.addAll(object);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void updateList(List<Honor> object) {
        // Null or empty input is ignored and no notify is sent.
        if (object != null && object.size() >= 1) {
            list.addAll(object);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Honor getItem(int position) {
        // Returns null for out-of-range positions instead of throwing.
        return position >= 0 && position < list.size() ?
                list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Honor item = getItem(position);
        ViewHolder holder = null;
        Resources res = mContext.getResources();

        // A row is built only when no recycled view is given; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = new LinearLayout(mContext);
            // Every row gets a fixed height of default_menu_height, and the same padding value
            // serves as the row padding and the text margins.
            int minHeight = res.getDimensionPixelSize(R.dimen.default_menu_height);
            int padding = res.getDimensionPixelSize(R.dimen.default_hor_padding);
            // Both texts use 14 sp.
            float textSize = 14f;
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    minHeight
            ));
            convertView.setPadding(padding, 0, padding, 0);
            convertView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_match_list_child));
            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) convertView).setGravity(Gravity.CENTER_VERTICAL);

            holder.tvTime = new TextView(mContext);
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            timeParams.setMargins(padding, 0, 0, 0);
            holder.tvTime.setLayoutParams(timeParams);
            holder.tvTime.setTextColor(res.getColor(R.color.text_black));
            holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            holder.tvTime.setSingleLine();
            ((LinearLayout) convertView).addView(holder.tvTime);

            holder.tvTitle = new TextView(mContext);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleParams.setMargins(padding, 0, padding, 0);
            holder.tvTitle.setLayoutParams(titleParams);
            holder.tvTitle.setTextColor(res.getColor(R.color.text_black));
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            holder.tvTitle.setSingleLine();
            // Long titles are cut with an ellipsis at the end.
            holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            ((LinearLayout) convertView).addView(holder.tvTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled view may still carry the end background; with 3
        // items, only position 2 gets it.
        if (position == list.size() - 1) {
            convertView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_match_list_child_end));
        } else {
            convertView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_match_list_child));
        }
        // Shows only the year and month of the honor time, as in the pattern "yyyy-MM".
        holder.tvTime.setText(DateUtils.formatDateOnlyString(item.getHonorTime(), "yyyy-MM"));
        holder.tvTitle.setText(item.getHonorTitle());

        return convertView;
    }

    /**
     * Caches the two TextViews, so rebinding needs no view lookup.
     */
    class ViewHolder {
        TextView tvTime;
        TextView tvTitle;
    }
}
