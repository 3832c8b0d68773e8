/*
 * Binds Field items in a field search list to one of three row layouts picked by view type: a
 * search result with name and address, a past search record with name only, or a row offering to
 * add the typed name as a new field. Every row sends its click through getOnItemClickListener.
 * When the hosting context is a FieldSearchActivity, that listener saves the field to the stored
 * search record list and returns its name, plus its id when non-empty, as an OK result, then
 * finishes the activity. The context kept at construction therefore serves both as the source of
 * colors and as the activity that receives the result.
 */
package com.qihoo.lotterymate.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FieldSearchActivity;
import com.qihoo.lotterymate.dao.ManageSharedPrefrence;
import com.qihoo.lotterymate.model.Field;

import java.util.Collection;

public class FieldSearchAdapter extends BaseRecyclerAdapter<Field> {

    /**
     * Used for color lookups in getContentAddField and, on click, for the activity check,
     * setResult and finish.
     */
    private Context mContext;

    public FieldSearchAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        // Any view type other than 0, 1 or 2 falls back to the default result layout.
        int res = R.layout.adapterview_field_search_default; // 默认
        if (viewType == 0) { // 默认搜索结果
            res = R.layout.adapterview_field_search_default;
        } else if (viewType == 2) { // 搜索记录
            res = R.layout.adapterview_field_search_record;
        } else if (viewType == 1) { // 自建
            res = R.layout.adapterview_field_search_end;
        }
        return res;
    }

    @Override
    public void updateItems(Collection<Field> datas) {
        // Only delegates to the base class.
        super.updateItems(datas);
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final Field item, int position) {
        // The view type is read again so each branch touches only the view ids its own layout
        // contains; a type outside 0–2 binds nothing.
        if (getItemViewType(position) == 0) {
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_addr, item.getAddr());
            holder.getView(R.id.layout_frame).setOnClickListener(getOnItemClickListener(item));
        } else if (getItemViewType(position) == 2) {
            holder.setText(R.id.tv_name, item.getName());
            holder.getView(R.id.tv_name).setOnClickListener(getOnItemClickListener(item));
        } else if (getItemViewType(position) == 1) {
            TextView textView = (TextView) holder.getView(R.id.tv_add_field);
            textView.setText(getContentAddField(item.getName()));
            textView.setOnClickListener(getOnItemClickListener(item));
        }
    }


    /**
     * Prefixes the name with a five-character label, colors the label green and underlines it, and
     * colors the name gray. For the name "ABC", the label spans [0,5) and the gray span covers
     * [5,8). Exclusive spans keep text inserted at either edge from taking on the styling.
     */
    SpannableStringBuilder getContentAddField(String text) {
        String addstr = "添加球场:";
        SpannableStringBuilder style = new SpannableStringBuilder(addstr + text);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_standard)), 0, addstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new UnderlineSpan(), 0, addstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_gray)), addstr.length(), style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    private View.OnClickListener getOnItemClickListener(final Field field) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check guards the casts below; under any other context the click does
                // nothing.
                if (mContext instanceof FieldSearchActivity) {
                    ManageSharedPrefrence.addField2SearchRecordList(field);
                    Intent data = new Intent();
                    data.putExtra("name", field.getName());
                    // The id extra is added only when the field has a non-empty id, so the
                    // receiver has to handle its absence.
                    if (!TextUtils.isEmpty(field.getId())) {
                        data.putExtra("id", field.getId());
                    }
                    ((FieldSearchActivity) mContext).setResult(Activity.RESULT_OK, data);
                    ((FieldSearchActivity) mContext).finish();
                }
            }
        };
    }

}
