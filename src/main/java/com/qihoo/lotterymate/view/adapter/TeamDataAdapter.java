/*
 * Renders a team statistics page as a list of mixed rows: group titles, colored score bars,
 * goals-for versus goals-against, top scorer and top assister cards, and average height, weight
 * and age. getItemLayoutRes maps each type constant to its layout and sends any other type,
 * including ITEM_TYPE_OTHER, to the blank footer. convert switches on the item's data type and
 * casts the item to the matching subclass, so an item must report the type of its own class. The
 * team id set through setTeamId is shared by the click handlers, which read it at click time to
 * open the details screen or to show a not-found toast.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.TeamDataDetailsActivity;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.view.model.AvgDataItem;
import com.qihoo.lotterymate.view.model.BaseTeamDataItem;
import com.qihoo.lotterymate.view.model.FootballInOutItem;
import com.qihoo.lotterymate.view.model.HornorDataItem;
import com.qihoo.lotterymate.view.model.ScoreDataItem;
import com.qihoo.lotterymate.view.model.TeamDataTitleItem;
import com.qihoo.lotterymate.view.widget.CustomWidthView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class TeamDataAdapter extends BaseRecyclerAdapter<BaseTeamDataItem> {
    /**
     * Has no case of its own: it inflates the blank footer, and convert leaves it unbound.
     */
    public static final int ITEM_TYPE_OTHER = -1;

    // 标题部分
    public static final int ITEM_TYPE_GROUP_TITLE = 1;

    // 动态比例
    public static final int ITEM_TYPE_SCORE_ITEM = 2;

    // 进出球比例
    public static final int ITEM_TYPE_FOOTBALL_IN_OUT_ITEM = 3;

    // 射手榜
    public static final int ITEM_TYPE_HORNOR_ITEM = 4;

    // 队员数据
    public static final int ITEM_TYPE_TEAM_MEMBER_DATA_ITEM = 5;

    /**
     * Starts empty rather than null, so the equals checks work before setTeamId is called. An
     * empty value means no team is known.
     */
    private String mTeamId = "";

    public TeamDataAdapter(Context context) {
        super(context);
    }

    public void setTeamId(String teamid) {
        mTeamId = teamid;
    }

    protected int getItemLayoutRes(int viewType) {
        return viewType == ITEM_TYPE_GROUP_TITLE ? R.layout.team_data_title_item
                : viewType == ITEM_TYPE_SCORE_ITEM ? R.layout.user_data_score
                : viewType == ITEM_TYPE_FOOTBALL_IN_OUT_ITEM ? R.layout.football_in_out_item
                : viewType == ITEM_TYPE_HORNOR_ITEM ? R.layout.hornor_items
                : viewType == ITEM_TYPE_TEAM_MEMBER_DATA_ITEM ? R.layout.team_member_data_items
                : R.layout.blank_footer;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder,
                        final BaseTeamDataItem item, int position) {
        // The data type reported here picks the cast below, so an item whose type constant does
        // not match its class throws ClassCastException.
        switch (item.getDataType()) {
            case ITEM_TYPE_GROUP_TITLE: {
                holder.setText(R.id.team_data_title, ((TeamDataTitleItem) item).getTitle());
            }
            break;
            case ITEM_TYPE_SCORE_ITEM: {
                ScoreDataItem scoreDataItem = (ScoreDataItem) item;
                // Only the team-present score row links to details, and only once a team id is
                // set.
                if (scoreDataItem.getScoreDataType() == ScoreDataItem.TEAM_PRESENT
                        && !(mTeamId.equals(""))) {
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            TeamDataDetailsActivity.launch(getContext(), mTeamId, 3);

                        }
                    });
                } else {
                    // Clearing is needed because a recycled row view may still carry the listener
                    // from an earlier team-present row.
                    holder.getItemView().setOnClickListener(null);
                }
                setScoreItem(holder, scoreDataItem.getScoreTitle(), scoreDataItem.getProgress(), scoreDataItem.getColorResId(), scoreDataItem.getScoreDataType());
            }
            break;
            case ITEM_TYPE_FOOTBALL_IN_OUT_ITEM: {
                FootballInOutItem fbItem = (FootballInOutItem) item;
                // The in and out counts are filled into string resource format arguments.
                holder.setText(R.id.football_in_value, getContext().getString(R.string.football_in_value, fbItem.getInNum()));
                holder.setText(R.id.football_out_value, getContext().getString(R.string.football_out_value, fbItem.getOutNum()));

                CustomWidthView inScale = (CustomWidthView) holder.getView(R.id.football_in_scale);
                inScale.setColor(getContext().getResources().getColor(R.color.wine_color),
                        getContext().getResources().getColor(R.color.defeat_color));
                // Clamping keeps the bar between 10 and 90: 95 draws as 90, 3 draws as 10, and 45
                // stays unchanged.
                float progress = fbItem.getInProgress();
                if (progress > 90) { // 如果超过90%，显示90%
                    progress = 90;
                }
                if (progress < 10) { // 如果不足10%，显示10%
                    progress = 10;
                }
                inScale.setProgress(progress);
            }
            break;
            case ITEM_TYPE_HORNOR_ITEM: {
                HornorDataItem hornorDataItem = (HornorDataItem) item;
                View shooterView = holder.getView(R.id.hornor_shooter);
                // The shooter and assist cards open the same details screen and differ only in the
                // mode argument: 1 here and 2 for assists. The score row passes 3.
                shooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (!mTeamId.equals("")) {
                            Log.e("sheshou ");
                            TeamDataDetailsActivity.launch(getContext(), mTeamId, 1);
                        } else {
                            AppToastUtil.showToast("找不到球队");
                        }
                    }
                });

                View assistView = holder.getView(R.id.hornor_assist);
                assistView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (!mTeamId.equals("")) {
                            TeamDataDetailsActivity.launch(getContext(), mTeamId, 2);
                        } else {
                            AppToastUtil.showToast("找不到球队");
                        }
                    }
                });

                // Listeners are attached before the cards are filled, and setHornorItem runs for
                // both cards even when an item is null.
                setHornorItem(shooterView, hornorDataItem.getShooterItem());

                setHornorItem(assistView, hornorDataItem.getAssistItem());
            }
            break;
            case ITEM_TYPE_TEAM_MEMBER_DATA_ITEM: {
                AvgDataItem avgDataItem = (AvgDataItem) item;
                // Averages pass through String.valueOf with no rounding or formatting, and the
                // unit comes from a separate resource string.
                setMemberDataItem(holder.getView(R.id.avg_height),
                        getContext().getString(R.string.avg_height_title),
                        String.valueOf(avgDataItem.getAvgHeight()),
                        getContext().getString(R.string.avg_height_unit));

                setMemberDataItem(holder.getView(R.id.avg_weight),
                        getContext().getString(R.string.avg_weight_title),
                        String.valueOf(avgDataItem.getAvgWeight()),
                        getContext().getString(R.string.avg_weight_unit));

                setMemberDataItem(holder.getView(R.id.avg_age),
                        getContext().getString(R.string.avg_age_title),
                        String.valueOf(avgDataItem.getAvgAge()),
                        getContext().getString(R.string.avg_age_unit));
            }
            break;
            default:
                break;

        }
    }

    /**
     * Fills one honor card from views found by id inside it. A null item or a count of 0 or less
     * shows the empty state: the avatar is hidden but keeps its space, the backgrounds are plain,
     * the no-members text appears and the count is blank. In that state the title is set only when
     * the item exists. Otherwise the card gets focus backgrounds, the avatar, the username and a
     * count line.
     */
    private void setHornorItem(View view, HornorDataItem.HornorItem item) {
        SimpleDraweeView headIcon = (SimpleDraweeView) view.findViewById(R.id.head_icon);
        ImageView hornorBg = (ImageView) view.findViewById(R.id.hornor_bg);
        ImageView hornorItem = (ImageView) view.findViewById(R.id.hornor_item);
        TextView hornorName = (TextView) view.findViewById(R.id.hornor_name);
        TextView hornorUsername = (TextView) view.findViewById(R.id.hornor_username);
        TextView hornorCount = (TextView) view.findViewById(R.id.hornor_count);

        if (item == null || item.getCount() <= 0) { // 没有统计结果
            headIcon.setVisibility(View.INVISIBLE);
            hornorBg.setBackgroundResource(R.drawable.hornor_bg);
            hornorItem.setBackgroundResource(R.drawable.hornor_item);
            if (item != null) {
                hornorName.setText(item.getHornorTitle());
            }
            hornorUsername.setText(getContext().getString(R.string.no_members));
            hornorCount.setText("");
        } else { // 统计成功
            headIcon.setVisibility(View.VISIBLE);
            headIcon.setImageURI(Uri.parse(item.getHeadIconUrl()));
            hornorBg.setBackgroundResource(R.drawable.hornor_bg_focus);
            hornorItem.setBackgroundResource(R.drawable.hornor_item_focus);
            hornorName.setText(item.getHornorTitle());
            hornorUsername.setText(item.getUsername());
            // The count line joins the item's value text, a space, and the member-count resource
            // formatted with the count.
            hornorCount.setText(item.getHornorValue() + " " + getContext().getString(R.string.some_members_count, item.getCount()));
        }
    }

    /**
     * Expects view to contain member_data_title, member_data_value and member_data_unit text
     * views, and writes the three strings into them unchanged.
     */
    private void setMemberDataItem(View view, String title, String value, String unit) {

        TextView titleView = (TextView) view.findViewById(R.id.member_data_title);
        titleView.setText(title);

        TextView valueView = (TextView) view.findViewById(R.id.member_data_value);
        valueView.setText(value);

        TextView unitView = (TextView) view.findViewById(R.id.member_data_unit);
        unitView.setText(unit);
    }

    /**
     * progress is treated as a fraction: 0.42 draws the bar at 42 and feeds 42 to formatScale for
     * the score text.
     */
    private void setScoreItem(BaseRecyclerViewHolder viewHolder, String titleStr,
                              float progress, int colorRes, int scoreDataType) {
        CustomWidthView scale = (CustomWidthView) viewHolder.getView(R.id.score_scale);
        scale.setProgress(progress * 100);
        scale.setColor(getContext().getResources().getColor(colorRes),
                getContext().getResources().getColor(R.color.divider_gray));

        TextView title = (TextView) viewHolder.getView(R.id.score_title);
        title.setText(titleStr);
        title.setTextColor(getContext().getResources().getColor(colorRes));

        TextView value = (TextView) viewHolder.getView(R.id.score_value);
        value.setVisibility(View.VISIBLE);
        value.setText(String.format(getContext().getResources().getString(R.string.score_progress), NumberFormatUtil.formatScale(progress * 100)));

        // A progress of zero or below greys only the value text; the bar and title keep the item's
        // color.
        if (progress <= 0) {
            value.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        } else {
            value.setTextColor(getContext().getResources().getColor(colorRes));
        }
    }
}
