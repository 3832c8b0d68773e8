/*
 * Supplies an expandable list with ranking tables. Each group is a name in groupList, and its rows
 * are the IntegralInfo entries at the same index in childList, so the two lists must stay
 * parallel. leagueType chooses the layouts and how rows are bound: 2 gives cup tables with named
 * groups and 1 gives a league table. rankType chooses which set of league columns is shown.
 * setData replaces the content and clear empties it, while an inner ChildViewHolder fills each
 * recycled row and points its logo view at an image address built from the team id.
 */
package com.qihoo.lotterymate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.CupIntegralRankModel;
import com.qihoo.lotterymate.model.LeagueIntegralRankModel;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

import java.util.ArrayList;

public class TopIntegralAdapter extends IphoneTreeViewAdapter {

    /**
     * Outer index is the group position and inner index the row position, as read by getChildView
     * and getChildrenCount.
     */
    private ArrayList<ArrayList<LeagueIntegralRankModel.IntegralInfo>> childList = new ArrayList<ArrayList<LeagueIntegralRankModel.IntegralInfo>>();
    private ArrayList<String> groupList = new ArrayList<String>();
    /**
     * 1 or 2 once data is set; clear sets it to -1.
     */
    private int leagueType;
    private int rankType;

    private Context context;

    public TopIntegralAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getChild(int arg0, int arg1) {
        return null;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        // Packs group and child positions into one id, so ids follow positions rather than teams.
        return ExpandableListView.getPackedPositionForChild(arg0, arg1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        View childView = convertView;
        // Only a freshly inflated row gets a new holder; a recycled row reuses the holder in its
        // tag, so setContent has to set every field again.
        if (null == childView) {
            childView = LayoutInflater.from(context).inflate(
                    R.layout.item_integral_child, parent, false);
            holder = new ChildViewHolder(childView);
            childView.setTag(holder);
        } else {
            holder = (ChildViewHolder) childView.getTag();
        }
        holder.setContent(leagueType, childList.get(groupPosition).get(childPosition));
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return null == childList ? 0 : childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return null == groupList ? 0 : groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ExpandableListView.getPackedPositionForGroup(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Inflates a new header on every call instead of reusing convertView. For cup tables the
        // title is the group name plus the 组排名 suffix, so "A" becomes "A组排名", while league headers
        // keep the text from their layout.
        View groupView = LayoutInflater.from(context).inflate(
                getGroupLayoutResID(), parent, false);
        if (leagueType == 2) {
            TextView tvName = (TextView) groupView
                    .findViewById(R.id.integral_group_tv_name);
            String name = groupList.get(groupPosition) + "组排名";
            tvName.setText(name);
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Copies the elements of the given outer lists into the adapter's own lists, so later adds or
     * removals on the caller's outer lists do not reach the adapter. It does not notify the list,
     * so the caller must trigger a refresh afterwards.
     */
    public void setData(int leagueType, int rankType, ArrayList<String> groupList,
                        ArrayList<ArrayList<LeagueIntegralRankModel.IntegralInfo>> acdronymList) {
        this.leagueType = leagueType;
        this.rankType = rankType;
        this.groupList.clear();
        this.groupList.addAll(groupList);
        this.childList.clear();
        this.childList.addAll(acdronymList);
    }

    /**
     * Returns 0 for any other type, such as the -1 set by clear; clear also empties groupList,
     * which makes the group count 0.
     */
    private int getGroupLayoutResID() {
        if (leagueType == 2) {
            return R.layout.item_integral_group_cup;
        } else if (leagueType == 1) {
            return R.layout.item_integral_group_league;
        } else {
            return 0;
        }
    }

    public void clear() {
        leagueType = -1;
        rankType = -1;
        if (groupList != null) {
            groupList.clear();

        }
        if (childList != null) {
            childList.clear();

        }
        notifyDataSetInvalidated();
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition,
                                    int childPosition, int alpha, boolean isGroupExpand) {
        // Writes the same group title as getGroupView into the given header for every type except
        // league tables.
        if (header != null && leagueType != 1) {
            TextView tvName = (TextView) header.findViewById(R.id.integral_group_tv_name);
            String name = groupList.get(groupPosition) + "组排名";
            tvName.setText(name);
        }
    }

    /**
     * Non-static, so it reads the adapter's rankType and context when binding.
     */
    private class ChildViewHolder {
        SimpleDraweeView imgLogo;
        LinearLayout parentView;
        TextView tvRank;
        TextView tvName;
        TextView tvCount;
        TextView tvWinCount;
        TextView tvDrawCount;
        TextView tvLoseCount;
        TextView tvIntegral;
        TextView tvGoals;


        public ChildViewHolder(View rootView) {
            // A null root leaves every view field null.
            if (null != rootView) {
                parentView = (LinearLayout) rootView.findViewById(R.id.integral_child_linear_rootView);
                tvRank = (TextView) rootView.findViewById(R.id.integral_child_tv_rank);
                tvName = (TextView) rootView.findViewById(R.id.integral_child_tv_name);
                tvCount = (TextView) rootView.findViewById(R.id.integral_child_tv_count);
                tvWinCount = (TextView) rootView.findViewById(R.id.integral_child_tv_winCount);
                tvDrawCount = (TextView) rootView.findViewById(R.id.integral_child_tv_drawCount);
                tvLoseCount = (TextView) rootView.findViewById(R.id.integral_child_tv_loseCount);
                tvIntegral = (TextView) rootView.findViewById(R.id.integral_child_tv_integral);
                tvGoals = (TextView) rootView.findViewById(R.id.integral_child_tv_goals);
                imgLogo = (SimpleDraweeView) rootView.findViewById(R.id.integral_child_img_logo);

            }
        }

        /**
         * Casts the row to the subtype matching leagueType: type 2 rows must be cup entries and
         * type 1 rows league entries. Any other type binds nothing, and a recycled row keeps its
         * previous content.
         */
        public void setContent(int leagueType, LeagueIntegralRankModel.IntegralInfo integralData) {
            if (leagueType == 2) {
                setContent((CupIntegralRankModel.CupIntegralInfo) integralData);
            } else if (leagueType == 1) {
                setContent((LeagueIntegralRankModel.LeagueIntegralInfo) integralData);
            }
        }

        private void setContent(LeagueIntegralRankModel.LeagueIntegralInfo leagueIntegralInfo) {

            // 1001 fills the whole-season figures, 1002 the home figures and 1003 the away
            // figures; any other value leaves these six fields as they were.
            switch (rankType) {
                case 1001:
                    tvRank.setText(leagueIntegralInfo.getRank());
                    tvIntegral.setText(leagueIntegralInfo.getWholeIntegral());
                    tvCount.setText(leagueIntegralInfo.getWholeTime());
                    tvWinCount.setText(leagueIntegralInfo.getWinTime());
                    tvDrawCount.setText(leagueIntegralInfo.getDrawTime());
                    tvLoseCount.setText(leagueIntegralInfo.getLoseTime());
                    break;

                case 1002:
                    tvRank.setText(leagueIntegralInfo.getHomeRank());
                    tvIntegral.setText(leagueIntegralInfo.getHomeScore());
                    tvCount.setText(leagueIntegralInfo.getHomeTimes());
                    tvWinCount.setText(leagueIntegralInfo.getHomeWin());
                    tvDrawCount.setText(leagueIntegralInfo.getHomeDraw());
                    tvLoseCount.setText(leagueIntegralInfo.getHomeLose());
                    break;
                case 1003:
                    tvRank.setText(leagueIntegralInfo.getAwayRank());
                    tvIntegral.setText(leagueIntegralInfo.getAwayScore());
                    tvCount.setText(leagueIntegralInfo.getAwayTimes());
                    tvWinCount.setText(leagueIntegralInfo.getAwayWin());
                    tvDrawCount.setText(leagueIntegralInfo.getAwayDraw());
                    tvLoseCount.setText(leagueIntegralInfo.getAwayLose());
                    break;
            }
            // Home and away figures are always added, whatever rankType is, and unparseable values
            // count as 0. For example, goals "12" and "9" with losses "8" and "" show "21/8".
            int goals = NumberFormatUtil.ParseIntegerDefaultZero(leagueIntegralInfo
                    .getHomeGoals()) + NumberFormatUtil
                    .ParseIntegerDefaultZero(leagueIntegralInfo.getAwayGoals());
            int loseGoals = NumberFormatUtil.ParseIntegerDefaultZero(leagueIntegralInfo
                    .getHomeLosses()) + NumberFormatUtil
                    .ParseIntegerDefaultZero(leagueIntegralInfo.getAwayLosses());

            tvGoals.setText(goals + "/" + loseGoals);
            tvName.setText(leagueIntegralInfo.getTeamName());
            String strColor = leagueIntegralInfo.getColor();

            // The colored circle is drawn only for rankType 1001 with a non-empty color.
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on an unknown color string.
            if (!TextUtils.isEmpty(strColor) && rankType == 1001) {
                int color = Color.parseColor(leagueIntegralInfo.getColor());
                ViewGroup.LayoutParams lp = tvRank.getLayoutParams();
                // The circle radius is half the rank view's layout width, so a width of 40 gives a
                // radius of 20; the row takes the highlight style only when a bitmap comes back.
                Bitmap bmp = ImageUtil.createCircleWithColor(lp.width / 2, color);
                if (bmp != null) {
                    tvRank.setBackgroundDrawable(new BitmapDrawable(bmp).getCurrent());
                    tvRank.setTextColor(context.getResources().getColor(R.color.white));
                    parentView.setBackgroundColor(context.getResources().getColor(R.color.database_focus_color));
                }
            } else {
                // Resetting the style is needed because rows are recycled; without it a
                // highlighted row's look would carry over to the next team shown in that view.
                tvRank.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                tvRank.setTextColor(context.getResources().getColor(R.color.darkgray));
                parentView.setBackgroundColor(context.getResources().getColor(R.color.white));

            }
            downloadLogo(imgLogo, leagueIntegralInfo.getTeamID());
        }


        private void setContent(CupIntegralRankModel.CupIntegralInfo cupIntegralInfo) {
            // Unparseable counts become 0, and a 0 in either value turns the highlight off.
            int proCount = NumberFormatUtil.ParseIntegerDefaultZero(cupIntegralInfo.getProCount());
            int rank = NumberFormatUtil.ParseIntegerDefaultZero(cupIntegralInfo.getRank());
            // Teams ranked within proCount are highlighted; with proCount 2, ranks 1 and 2 get the
            // red circle and rank 3 does not.
            if (proCount != 0 && rank != 0 && proCount >= rank) {
                ViewGroup.LayoutParams lp = tvRank.getLayoutParams();
                Bitmap bmp = ImageUtil.createCircleWithColor(lp.width / 2, context.getResources().getColor(R.color.red));
                tvRank.setBackgroundDrawable(new BitmapDrawable(bmp).getCurrent());
                tvRank.setTextColor(context.getResources().getColor(R.color.white));
                parentView.setBackgroundColor(context.getResources().getColor(R.color.database_focus_color));
            } else {
                tvRank.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                tvRank.setTextColor(context.getResources().getColor(R.color.darkgray));
                parentView.setBackgroundColor(context.getResources().getColor(R.color.white));

            }
            // Scored and conceded goals are shown as given, without parsing, joined by a slash.
            tvGoals.setText(cupIntegralInfo.getGoals() + "/" + cupIntegralInfo.getLoseGoals());
            tvRank.setText(cupIntegralInfo.getRank());
            tvName.setText(cupIntegralInfo.getTeamName());
            tvCount.setText(cupIntegralInfo.getTimes());
            tvWinCount.setText(cupIntegralInfo.getWinTimes());
            tvLoseCount.setText(cupIntegralInfo.getLoseTImes());
            tvDrawCount.setText(cupIntegralInfo.getDrawTimes());
            tvIntegral.setText(cupIntegralInfo.getPoints());
            downloadLogo(imgLogo, cupIntegralInfo.getTeamID());

        }

        /**
         * Builds the logo address from the team id with a .png suffix and hands it to the drawee
         * view, which loads and shows the image. A recycled view is simply pointed at the new
         * team's address.
         */
        private void downloadLogo(SimpleDraweeView teamLogo, String teamId) {
            String url = "http://images.example/d/_zaixianyingxiao/liansai/team/logo/" + teamId + ".png";
            teamLogo.setImageURI(Uri.parse(url));
        }
    }
}
