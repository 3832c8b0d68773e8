/*
 * Binds ranking rows into one item layout. Each row shows an avatar, a display name, a shirt
 * number, a position and an appearance count, plus the stat columns that the fixed datatype picks.
 * The datatype is given at construction and never changes, so every row of one adapter shows the
 * same columns and hides the rest. Tapping a row hands the member's qid to the listener set
 * through setListener, or opens that member's user page when no listener is set.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.UserMainActivity;
import com.qihoo.lotterymate.model.RankItemModel;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.utils.StringUtil;

public class RankAdapter extends BaseRecyclerAdapter<RankItemModel> {
    /**
     * Chosen once in the constructor: 1 shows goals, 2 shows assists, and 3 shows pigeon times,
     * should-pitch count and on-pitch percentage. Any other value leaves every stat column as the
     * layout has it.
     */
    private int datatype;
    private Context mContext;
    /**
     * Read when the row is tapped, not when it is bound, so setting it after rows are shown still
     * takes effect. A null value means the tap falls back to opening the user page.
     */
    OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onClick(String qid);
    }

    public RankAdapter(Context context, int datatype) {
        super(context);
        mContext = context;
        this.datatype = datatype;
    }

    protected int getItemLayoutRes(int viewType) {
        return R.layout.item_rank;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final RankItemModel item, int position) {
        // Forced visible on every bind because recycled rows keep earlier state. When the URL is
        // null or empty, the image is cleared.
        holder.setVisible(R.id.image_head, View.VISIBLE);
        if (!TextUtils.isEmpty(item.getmImageUrl())) {
            SimpleDraweeView headIcon = holder.getView(R.id.image_head);
            headIcon.setImageURI(Uri.parse(item.getmImageUrl()));
        } else {
            holder.<SimpleDraweeView>getView(R.id.image_head).setImageURI((Uri) null);
        }
        // The team nickname wins; when it is null or empty, the account user name is shown
        // instead.
        String name = item.getmNickInTeam();
        if(TextUtils.isEmpty(name)) {
            name = item.getmUserName();
        }
        holder.setText(R.id.tv_name, name);
        holder.setText(R.id.tv_number, StringUtil.getStrWithEmpty(item.getmAssignedNumber()));
        holder.setText(R.id.tv_position, StringUtil.getStrWithEmpty(item.getmAssignedPosition()));

        holder.setText(R.id.tv_present, StringUtil.getStrWithZero(item.getmOnPitchTimes()));
        switch (datatype) {
            case 1:
                // Concatenating with an empty string turns the goal count into text before the
                // zero fallback is applied.
                holder.setText(R.id.tv_goal, StringUtil.getStrWithZero(""+item.getmGoals()));
                holder.setVisible(R.id.tv_assist, View.GONE);
                holder.setVisible(R.id.tv_pigeontimes, View.GONE);
                holder.setVisible(R.id.tv_should_pitch, View.GONE);
                holder.setVisible(R.id.tv_on_pitch_per, View.GONE);
                break;
            case 2:
                holder.setVisible(R.id.tv_goal, View.GONE);
                holder.setText(R.id.tv_assist, StringUtil.getStrWithZero(""+item.getmAssists()));
                holder.setVisible(R.id.tv_pigeontimes, View.GONE);
                holder.setVisible(R.id.tv_should_pitch, View.GONE);
                holder.setVisible(R.id.tv_on_pitch_per, View.GONE);
                break;
            case 3:
                holder.setVisible(R.id.tv_goal, View.GONE);
                holder.setVisible(R.id.tv_assist, View.GONE);
                holder.setText(R.id.tv_pigeontimes, StringUtil.getStrWithZero(item.getmPigeonTimes()));
                holder.setText(R.id.tv_should_pitch, StringUtil.getStrWithZero(item.getmShouldPitch()));
                try{
                    // The stored value is a fraction: "0.75" becomes 75 before formatScale and
                    // then gets a trailing %. Text that is not a number goes to the catch below
                    // and shows 0.0%.
                    holder.setText(R.id.tv_on_pitch_per, NumberFormatUtil.formatScale(Float.valueOf(item.getmOnPitchPer())*100)+"%");
                }catch (NumberFormatException e){
                    holder.setText(R.id.tv_on_pitch_per, "0.0%");
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        holder.getView(R.id.rank_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(item.getmQid());
                } else {
                    UserMainActivity.launch(getContext(), item.getmQid());
                }
            }
        });
    }
}
