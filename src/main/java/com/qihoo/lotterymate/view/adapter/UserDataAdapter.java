/*
 * Builds a user's data page from mixed BaseRecyclerItem rows: group titles, average height, weight
 * and age, score bars, a single team card, up to three team cards, and goal and assist counts.
 * Each nested item class fixes its type constant through getDataType. convert switches on that
 * constant, casts the item to the matching class and fills the layout through the private helpers.
 * getItemLayoutRes maps view types to layouts using the same constants. Team cards open the team's
 * home page when tapped.
 */
package com.qihoo.lotterymate.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FootballTeamHomeActivity;
import com.qihoo.lotterymate.model.UserDataModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.view.model.AvgDataItem;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;
import com.qihoo.lotterymate.view.model.ScoreDataItem;
import com.qihoo.lotterymate.view.model.TeamDataTitleItem;
import com.qihoo.lotterymate.view.widget.CustomWidthView;

import java.util.ArrayList;
import java.util.List;

public class UserDataAdapter extends BaseRecyclerAdapter<BaseRecyclerItem> {

    /**
     * Matches no case in either switch, so this type inflates the blank footer and binds nothing.
     */
    public final static int ITEM_TYPE_OTHER = -1;
    public final static int ITEM_TYPE_GROUP_TITLE = 1;
    public final static int ITEM_TYPE_BASIC_INFO = 2;
    public final static int ITEM_TYPE_SCORE = 3;
    public final static int ITEM_TYPE_TEAM_INFO = 4;
    public final static int ITEM_TYPE_TEAM_INFO_MORE = 5;
    public final static int ITEM_TYPE_GOALS_ASSISTS = 6;

    public UserDataAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutRes(int viewType) {
        int resId;
        switch (viewType) {
            case ITEM_TYPE_GROUP_TITLE:
                resId = R.layout.team_data_title_item;
                break;
            case ITEM_TYPE_BASIC_INFO:
                resId = R.layout.team_member_data_items;
                break;
            case ITEM_TYPE_SCORE:
                resId = R.layout.user_data_score;
                break;
            case ITEM_TYPE_TEAM_INFO:
                resId = R.layout.user_data_team_info;
                break;
            case ITEM_TYPE_TEAM_INFO_MORE:
                resId = R.layout.user_data_team_info_more;
                break;
            case ITEM_TYPE_GOALS_ASSISTS:
                resId = R.layout.user_data_goals_assists;
                break;
            default:
                // Unknown view types, including ITEM_TYPE_OTHER, get the blank footer layout.
                resId = R.layout.blank_footer;
                break;
        }

        return resId;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, BaseRecyclerItem item, int position) {
        // Each case casts to the nested class whose getDataType returns that constant, so a type
        // code and its class must stay paired. A data type with no case here is left unbound.
        switch(item.getDataType()) {
            case ITEM_TYPE_GROUP_TITLE:
                holder.setText(R.id.team_data_title, ((UserDataTitleItem) item).getTitle());
                break;
            case ITEM_TYPE_BASIC_INFO: {
                UserDataBasicInfoItem dataItem = (UserDataBasicInfoItem) item;
                // Each of the three cells is an included member-data view filled by
                // setMemberDataItem with a title, value and unit.
                setMemberDataItem(holder.getView(R.id.avg_height), CommonUtils.getResString(R.string.height_title), dataItem.getAvgHeight(),
                        CommonUtils.getResString(R.string.avg_height_unit));
                setMemberDataItem(holder.getView(R.id.avg_weight), CommonUtils.getResString(R.string.weight_title), dataItem.getAvgWeight(),
                        CommonUtils.getResString(R.string.avg_weight_unit));
                setMemberDataItem(holder.getView(R.id.avg_age), CommonUtils.getResString(R.string.age_title), dataItem.getAvgAge(),
                        CommonUtils.getResString(R.string.avg_age_unit));
                break;
            }
            case ITEM_TYPE_SCORE: {
                UserDataScoreItem dataItem = (UserDataScoreItem)item;
                setScoreItem(holder, dataItem.getScoreTitle(), dataItem.getProgress(), dataItem.getColorResId(), dataItem.getScoreDataType());
                break;
            }
            case ITEM_TYPE_TEAM_INFO: {
                UserDataTeamItem dataItem = (UserDataTeamItem)item;
                UserDataModel.TeamInfo teamInfo = dataItem.teamInfo;
                setTeamDataItem(holder.getView(R.id.team_info), teamInfo);
                setMemberDataItem(holder.getView(R.id.nick_name), CommonUtils.getResString(R.string.nick_name),
                                  teamInfo.getNickInTeam(), "");
                // If both position and number are empty, a fixed placeholder is shown. Otherwise
                // the two are joined by a slash, with each part passed through getStrWithEmpty;
                // position "FW" and number "9" give "FW/9".
                String posAndNum;
                if (TextUtils.isEmpty(teamInfo.getAssignedPosition()) && TextUtils.isEmpty(teamInfo.getAssignedNumber())) {
                    posAndNum = "无";
                } else {
                    posAndNum = StringUtil.getStrWithEmpty(teamInfo.getAssignedPosition()) + "/" +
                                StringUtil.getStrWithEmpty(teamInfo.getAssignedNumber());
                }
                setMemberDataItem(holder.getView(R.id.pos_and_num), CommonUtils.getResString(R.string.position_and_number),
                                  posAndNum, "");
                break;
            }
            case ITEM_TYPE_TEAM_INFO_MORE: {
                UserDataTeamItemMore dataItem = (UserDataTeamItemMore)item;
                List<UserDataModel.TeamInfo>teamInfos = dataItem.teamsInfo;
                // There are three fixed slots, and slots past the list's size get null, which
                // setTeamDataItem hides. With two teams, slots one and two are filled and slot
                // three is hidden. The constructor guarantees the list is not null.
                setTeamDataItem(holder.getView(R.id.team_info_1), teamInfos.size() >= 1 ? teamInfos.get(0) : null);
                setTeamDataItem(holder.getView(R.id.team_info_2), teamInfos.size() >= 2 ? teamInfos.get(1) : null);
                setTeamDataItem(holder.getView(R.id.team_info_3), teamInfos.size() >= 3 ? teamInfos.get(2) : null);
                break;
            }
            case ITEM_TYPE_GOALS_ASSISTS: {
                UserDataGoalAssistItem dataItem = (UserDataGoalAssistItem)item;
                // The goal and assist counts are passed through StringUtil.getStrWithZero before
                // display.
                setGoalAssistDataItem(holder.getView(R.id.goals_data), dataItem.mGoalItem.mResId,
                                      StringUtil.getStrWithZero(dataItem.mGoalItem.mTimes), dataItem.mGoalItem.mTitle);
                setGoalAssistDataItem(holder.getView(R.id.assists_data), dataItem.mAssistItem.mResId,
                                      StringUtil.getStrWithZero(dataItem.mAssistItem.mTimes), dataItem.mAssistItem.mTitle);
                break;
            }
        }
    }

    /**
     * Fills one included title, value and unit view. The unit is shown only when the raw value is
     * non-empty and is removed with GONE otherwise.
     */
    private void setMemberDataItem(View view, String title, String value, String unit) {
        TextView titleView = ((TextView)view.findViewById(R.id.member_data_title));
        titleView.setText(title);
        TextView valueView = ((TextView)view.findViewById(R.id.member_data_value));
        valueView.setText(StringUtil.getStrWithEmpty(value));
        TextView unitView = (TextView)view.findViewById(R.id.member_data_unit);

        if (!TextUtils.isEmpty(value)) {
            unitView.setText(unit);
            unitView.setVisibility(View.VISIBLE);
        } else {
            unitView.setVisibility(View.GONE);
        }
    }

    private void setScoreItem(BaseRecyclerViewHolder viewHolder, String titleStr, float progress, int colorRes, int scoreDataType) {
        CustomWidthView scale = viewHolder.<CustomWidthView>getView(R.id.score_scale);
        // Progress is scaled by 100 before it reaches the bar and the label, so 0.35 becomes 35.
        progress *= 100.0f;
        scale.setProgress(progress);

        // The bar gets the item's colour and divider gray as its two colours.
        scale.setColor(getContext().getResources().getColor(colorRes),
                getContext().getResources().getColor(R.color.divider_gray));
        TextView title = viewHolder.<TextView>getView(R.id.score_title);
        title.setText(titleStr);
        title.setTextColor(getContext().getResources().getColor(colorRes));
        TextView value = viewHolder.<TextView>getView(R.id.score_value);
        // Forces the value label visible on every bind.
        value.setVisibility(View.VISIBLE);

        value.setText(String.format(getContext().getResources().getString(R.string.score_progress), NumberFormatUtil.formatScale(progress)));
        // A score of zero or below uses gray text, and any positive score uses the item's colour.
        if (progress <= 0.0f) {
            value.setTextColor(getContext().getResources().getColor(R.color.text_gray));
        } else {
            value.setTextColor(getContext().getResources().getColor(colorRes));
        }
    }

    private void setTeamDataItem(View view, final UserDataModel.TeamInfo teamInfo) {
        // INVISIBLE rather than GONE keeps an empty slot's space, so the remaining cards keep
        // their places.
        if (teamInfo == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            SimpleDraweeView imageLogo = (SimpleDraweeView)view.findViewById(R.id.image_team_logo);
            imageLogo.setImageURI(Uri.parse(teamInfo.getTeamLogo()));
            TextView tvTeamName = (TextView)view.findViewById(R.id.tv_team_name);
            tvTeamName.setText(teamInfo.getTeamName());
            // Opens the team home activity with this team's id and the fixed argument 4.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FootballTeamHomeActivity.startActivity(getContext(), teamInfo.getTeamId(), 4);
                }
            });
        }
    }

    private void setGoalAssistDataItem(View view, int resId, String times, String title) {
        ImageView image = (ImageView)view.findViewById(R.id.image_type);
        image.setImageResource(resId);
        TextView value = (TextView)view.findViewById(R.id.tv_time);
        value.setText(times);
        TextView titleView = (TextView)view.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    /**
     * Each nested item class only supplies the type constant that selects its layout and its
     * binding branch in convert.
     */
    public static class UserDataTitleItem extends TeamDataTitleItem {
        public UserDataTitleItem(String title) {
            super(title);
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_GROUP_TITLE;
        }
    }

    public static class UserDataBasicInfoItem extends AvgDataItem {
        public UserDataBasicInfoItem(String avgHeight, String avgWeight, String avgAge) {
            super(avgHeight, avgWeight, avgAge);
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_BASIC_INFO;
        }
    }

    public static class UserDataScoreItem extends ScoreDataItem {
        /**
         * Both constructors pass straight through to ScoreDataItem: one with match counts and one
         * with a ready progress value.
         */
        public UserDataScoreItem(int colorResId, String scoreTitle, int matchs, int totalMatchs, int scoreDataType) {
            super(colorResId, scoreTitle, matchs, totalMatchs, scoreDataType);
        }

        public UserDataScoreItem(int colorResId, String scoreTitle, float progress, int scoreDataType) {
            super(colorResId, scoreTitle, progress, scoreDataType);
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_SCORE;
        }
    }

    public static class UserDataTeamItem implements BaseRecyclerItem {
        /**
         * Package-private so that convert can read it directly.
         */
        UserDataModel.TeamInfo teamInfo = null;

        public UserDataTeamItem(UserDataModel.TeamInfo teamInfo) {
            this.teamInfo = teamInfo;
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_TEAM_INFO;
        }
    }

    public static class UserDataTeamItemMore implements BaseRecyclerItem {
        List<UserDataModel.TeamInfo> teamsInfo = null;

        public UserDataTeamItemMore(List<UserDataModel.TeamInfo> teamsInfo) {
            this.teamsInfo = teamsInfo;
            // A null list is replaced with an empty one so that the size checks in convert never
            // see null.
            if (this.teamsInfo == null) {
                this.teamsInfo = new ArrayList<UserDataModel.TeamInfo>();
            }
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_TEAM_INFO_MORE;
        }
    }

    public static class UserDataGoalAssistItem implements BaseRecyclerItem {
        /**
         * Private fields, read directly by the enclosing adapter, which Java permits for nested
         * classes.
         */
        private GoalAssistItem mGoalItem;
        private GoalAssistItem mAssistItem;

        public UserDataGoalAssistItem(GoalAssistItem goalItem, GoalAssistItem assistItem) {
            mGoalItem = goalItem;
            mAssistItem = assistItem;
        }

        @Override
        public int getDataType() {
            return ITEM_TYPE_GOALS_ASSISTS;
        }

        /**
         * Holds the data for one count cell: an icon resource, the count as a string and a title.
         */
        public static class GoalAssistItem {
            int mResId;
            String mTimes;
            String mTitle;

            public GoalAssistItem(int resId, String times, String title) {
                mResId = resId;
                mTimes = times;
                mTitle = title;
            }
        }
    }
}
