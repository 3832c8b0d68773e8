/*
 * Binds TeamInfoModel items to three row kinds picked by view type. A team card shows the logo,
 * the location name with the player count, and an optional right arrow. An add-team row shows the
 * typed name after a green label. Any other type shows only the name, as in a history list. Every
 * row forwards its click to the listener if one is set and does nothing otherwise.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.model.TeamInfoModel;

public class FindTeamAdapter extends BaseRecyclerAdapter<TeamInfoModel> {

    /**
     * The view types handled in convert. Any type other than 1 or 2, including 3, gets the record
     * layout that field search history also uses.
     */
    public static final int TYPE_TEAM_ITEM = 1;
    public static final int TYPE_EMPTY_ITEM = 2;
    public static final int TYPE_TEMA_HISTORY_ITEM = 3;


    public interface OnListItemClickListener {
        public void onItemClick(TeamInfoModel item);
    }

    private OnListItemClickListener mOnListItemClickListener;


    /**
     * Defaults to shown. When false, the arrow is set to INVISIBLE rather than GONE, so the row
     * keeps its layout.
     */
    private boolean mShowRightArrow = true;


    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        mOnListItemClickListener = onListItemClickListener;
    }

    public FindTeamAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        return viewType == TYPE_TEAM_ITEM ? R.layout.join_football_team_item :
                viewType == TYPE_EMPTY_ITEM ? R.layout.join_football_team_add_item : R.layout.adapterview_field_search_record;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final TeamInfoModel item, int position) {
        if (getItemViewType(position) == TYPE_TEAM_ITEM) {
            holder.setText(R.id.team_name, item.getTeamName());

            // The location is turned into a display name first; a location name of A with 11
            // players reads "A(11人)".
            String locationaName = LocationPickerDialog.getLocationName(item.getLocation());
            holder.setText(R.id.team_info,
                    locationaName + "(" + item.getTotalPlayers() + "人)");
            // The logo is set when the logo string is non-empty and cleared otherwise.
            if (!item.getTeamLogo().isEmpty()) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.team_logo);
                imageView.setImageURI(Uri.parse(item.getTeamLogo()));
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous team's
                // logo. getTeamLogo must not return null for the check above.
                holder.<ImageView>getView(R.id.team_logo).setImageDrawable(null);
            }

            holder.setVisible(R.id.right_arrow, mShowRightArrow ? View.VISIBLE : View.INVISIBLE);
        } else if (getItemViewType(position) == TYPE_EMPTY_ITEM) {
            TextView tv = (TextView) holder.getView(R.id.add_team_text);
            // Html.fromHtml renders the label in green, followed by the typed team name.
            tv.setText(Html.fromHtml("<font color='#13ae67'>添加球队：</font>" + item.getTeamName()));
        } else {
            holder.setText(R.id.tv_name, item.getTeamName());
        }


        // The listener field is read at click time; with none set, the click does nothing.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnListItemClickListener != null) {
                    mOnListItemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * 是否显示右端箭头
     */
    public void setShowRightArrow(boolean showArrow) {
        // Affects rows bound after the call; rows already on screen keep their arrow state until
        // they are bound again.
        mShowRightArrow = showArrow;
    }

}
