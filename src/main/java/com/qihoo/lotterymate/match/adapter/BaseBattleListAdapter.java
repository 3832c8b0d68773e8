/*
 * Holds the data and shared row-binding helpers for an expandable list of matches grouped by date.
 * A BattleInfoModel, given via setData or merged by addDataToHead/addDataToBottom, is rebuilt into
 * two parallel lists: groups holds one header map per date and children holds one list of
 * BattleInfoItem per date, with the same index for both. After that, the optional filter hook runs
 * and empty groups are dropped. Subclasses implement the type, tab ID and row heights, and call
 * the protected setters to fill names, scores, times and follow checkboxes. A weakly referenced
 * Handler shakes visible rows whose matches changed and runs chunked smooth scrolling, so
 * setListView must be called before any method that touches mListView.
 */
package com.qihoo.lotterymate.match.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.IphoneTreeViewAdapter;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.interfaces.BattleListCallback;
import com.qihoo.lotterymate.match.model.MatchInfo;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoItem;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoModel;
import com.qihoo.lotterymate.match.service.MatchFollowService;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.delegate.TouchDelegateUtils;
import com.qihoo.lotterymate.widgets.MinuteView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public abstract class BaseBattleListAdapter extends IphoneTreeViewAdapter {

    public static final int INTERVAL = 5 * 1000;
    /**
     * Used both as the smooth-scroll duration in milliseconds and as the delay before the next
     * scroll chunk is posted, so each chunk finishes before the next starts.
     */
    public static final int SCROLL_DURATION = 250;
    /**
     * Message codes handled by MyHandler: MSG_SHAKING carries an ArrayList of {group, child}
     * pairs, and MSG_SCROLL carries a pixel distance as an Integer.
     */
    public static final int MSG_SHAKING = 3;
    public static final int MSG_SCROLL = 4;
    /**
     * The handler holds the adapter only weakly, so queued shake or scroll messages do not keep a
     * discarded adapter alive.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Keys into each group's HashMap; updateGroups writes both and row binding reads them back.
     */
    static final String KEY_DATE = "date";
    static final String KEY_ISSUE = "issue";

    // 泛型，第一个表示：父标题名称，第二个表示：子标题数据
    protected ArrayList<HashMap<String, String>> groups;
    /**
     * Parallel to groups: children.get(i) holds the rows shown under groups.get(i), so every add
     * or remove must touch both lists at the same index.
     */
    protected ArrayList<ArrayList<BattleInfoItem>> children;

    protected Context context;
    protected BattleInfoModel battleInfoModle;


    protected BattleListCallback listChangedCallback;
    /**
     * Package-visible so MyHandler can read it; it stays null until setListView runs, and expand,
     * shake and scroll calls need it.
     */
    ExpandableListView mListView;
    //reusable buffer
    private StringBuffer mBuffer = new StringBuffer();


    public BaseBattleListAdapter(Context context, int fragId) {
        this.context = context;
        // 初始化泛型数组
        groups = new ArrayList<>();
        children = new ArrayList<>();
    }

    public void setListView(ExpandableListView listView) {
        this.mListView = listView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public BattleInfoItem getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getCombinedGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected abstract int getType();


    class GroupViewHolder {

        TextView tvDate;
        TextView tvIssue;

        /**
         * A null view leaves both fields null, and setData then skips them instead of failing.
         */
        public GroupViewHolder(View group) {
            if (group != null) {
                tvDate = (TextView) group.findViewById(R.id.group_tv_date);
                tvIssue = (TextView) group.findViewById(R.id.group_tv_issue);
            }
        }

        /**
         * An empty date or issue leaves the TextView untouched, so a recycled header keeps
         * whatever text it showed before.
         */
        public void setData(String date, String issue) {
            if (tvDate != null && !TextUtils.isEmpty(date)) {
                tvDate.setText(date);
            }
            if (tvIssue != null && !TextUtils.isEmpty(issue)) {
                tvIssue.setText(issue);
            }
        }

    }

    class ChildViewHolder {

        TextView tvLeagueName;
        TextView tvHomeName;
        TextView tvAwayName;
        TextView tvScore;
        TextView tvMatchState;
        CheckBox cbxMark;
        SimpleDraweeView logoHome;
        SimpleDraweeView logoAway;
        ImageView  imgDivider;

        public ChildViewHolder(View child) {
            tvLeagueName = (TextView) child.findViewById(R.id.league_and_time);
            tvHomeName = (TextView) child.findViewById(R.id.name_home);
            tvAwayName = (TextView) child.findViewById(R.id.name_away);
            tvScore = (TextView) child.findViewById(R.id.tv_score);
            tvMatchState = (TextView) child.findViewById(R.id.match_state);
            cbxMark = (CheckBox) child.findViewById(R.id.cbx_attention);
            logoAway = (SimpleDraweeView) child.findViewById(R.id.logo_away);
            logoHome = (SimpleDraweeView) child.findViewById(R.id.logo_home);
        }
    }


    /**
     * Empties only the adapter's lists; the backing BattleInfoModel keeps its data so
     * getGroupsAndChildren can rebuild from it.
     */
    public void clearData() {
        groups.clear();
        children.clear();
    }

    public void expandAllGroup() {
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * Groups before the first group holding an available match are collapsed and the rest
     * expanded. For example, if the first such match is in group 2, groups 0 and 1 collapse and
     * groups 2 onward expand. When every match is finished, all groups are expanded instead.
     */
    public void expandGroupWithValideMatch() {
        if (isAllOver()) {
            expandAllGroup();
        } else {
            int firstGroupID = getFisrtValideMatchGroupID();
            for (int i = 0; i < groups.size(); i++) {
                if (i < firstGroupID) {
                    mListView.collapseGroup(i);
                } else {
                    mListView.expandGroup(i);
                }
            }
        }
    }

    /**
     * 是否列表中的比赛都结束了
     */
    protected boolean isAllOver() {
        // Empty or missing data counts as "all over". The break only leaves the inner loop, but
        // result stays false once set, so the outcome is unaffected.
        boolean result = true;
        if (groups == null || groups.size() == 0 || children == null || children.size() == 0) {
            return result;
        } else {
            for (int i = 0; i < children.size(); i++) {
                for (int j = 0; j < children.get(i).size(); j++) {
                    if (!MatchState.isFinish(children.get(i).get(j).getMatchState())) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取第一个有效比赛所在的posuonG
     * 没有有效比赛时返回first group position
     */
    protected int getFisrtValideMatchGroupID() {
        // Loops over groups.size() but indexes children, so children must have at least as many
        // entries as groups. The first child for which MatchState.isMatchAvaliable is true stops
        // both loops, leaving i at its group.
        int result = 0;
        if (groups == null || groups.size() == 0 || children == null || children.size() == 0) {
            return result;
        } else {
            boolean isValide = false;
            int i;
            for (i = 0; i < groups.size(); i++) {
                for (int j = 0; j < children.get(i).size(); j++) {
                    isValide = MatchState.isMatchAvaliable(children.get(i).get(j).getMatchState());

                    if (isValide) {
                        break;
                    }
                }
                if (isValide) {
                    break;
                }
            }
            // With no available match, i has run to groups.size(), so the result is forced back to
            // 0 rather than returning an out-of-range index.
            if (!isValide) {
                result = 0;
            } else {
                result = i;
            }
        }
        return result;
    }

    /**
     * Removes the same index from the model's battle list, groups and children. It then steps i
     * back so the group that shifted into position i is checked too; for child sizes [0, 0, 2],
     * index 0 is removed twice and one group remains.
     */
    public void removeEmptyGroup() {
        for (int i = 0; i < groups.size(); i++) {
            if (children.get(i).size() == 0) {
                // 如果这个标题下面没有子项目，则删除这个标题
                battleInfoModle.getBattleList().remove(i);
                groups.remove(i);
                children.remove(i);
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Full rebuild from battleInfoModle; locateFirst is not read here.
     */
    public void updateList(boolean locateFirst) {
        clearData();
        getGroupsAndChildren();
        notifyDataSetChanged();
    }

    /**
     * The order matters: groups come from the date list, children from the battle list, then
     * filter may empty some groups, and only then does removeEmptyGroup drop them so the two lists
     * stay aligned.
     */
    public void getGroupsAndChildren() {
        if (battleInfoModle != null) {
            updateGroups();
            updateChildren();
            filter();
            //移除空组 filter之后可能出现空组
            removeEmptyGroup();
        }
    }

    /**
     * Hook for subclasses to drop rows from children after they are built; any group it empties is
     * removed afterwards by removeEmptyGroup.
     */
    protected void filter(){
    }

    /**
     * In my-concern mode this returns fresh lists holding only marked items. Otherwise it returns
     * the model's own list, so updateChildren then shares the same inner lists with the model, and
     * removing a child also changes the model.
     */
    public ArrayList<ArrayList<BattleInfoItem>> getAllChildren() {
        if (getType() == GameLiveHelper.LIVE_TYPE_MY_CONCERN) {
            return getAttentionedChildren();
        } else {
            return battleInfoModle.getBattleList();
        }
    }

    /**
     * Keeps only in-play states (first half, half time, second half, plus). It adds one inner list
     * per model group, even when that list is empty, so indexes still line up with the date
     * groups. In my-concern mode an item must also be marked.
     */
    public ArrayList<ArrayList<BattleInfoItem>> getFigthingChildren() {
        ArrayList<ArrayList<BattleInfoItem>> tempChildren = new ArrayList<ArrayList<BattleInfoItem>>();
        ArrayList<ArrayList<BattleInfoItem>> battleList = battleInfoModle.getBattleList();
        for (int i = 0; i < battleList.size(); i++) {
            ArrayList<BattleInfoItem> child = new ArrayList<BattleInfoItem>();
            for (int j = 0; j < battleList.get(i).size(); j++) {
                int matchState = battleList.get(i).get(j).getMatchState();
                boolean isMark = battleList.get(i).get(j).isMarked();
                switch (matchState) {
                    case MatchState.FIRST_HALF:
                    case MatchState.HALF_TIME:
                    case MatchState.SECOND_HALF:
                    case MatchState.PLUS:
                        if (getType() == GameLiveHelper.LIVE_TYPE_MY_CONCERN) {
                            if (isMark) {
                                child.add(battleList.get(i).get(j));
                            }
                        } else {
                            child.add(battleList.get(i).get(j));
                        }
                        break;
                    default:
                        break;
                }
            }
            tempChildren.add(child);
        }
        return tempChildren;
    }

    /**
     * Same shape as getFigthingChildren, but keeps break-off, aborted, cancelled and over matches.
     */
    public ArrayList<ArrayList<BattleInfoItem>> getOverChildren() {
        ArrayList<ArrayList<BattleInfoItem>> tempChildren = new ArrayList<ArrayList<BattleInfoItem>>();
        ArrayList<ArrayList<BattleInfoItem>> battleList = battleInfoModle.getBattleList();
        for (int i = 0; i < battleList.size(); i++) {
            ArrayList<BattleInfoItem> child = new ArrayList<BattleInfoItem>();
            for (int j = 0; j < battleList.get(i).size(); j++) {
                int matchState = battleList.get(i).get(j).getMatchState();
                boolean isMark = battleList.get(i).get(j).isMarked();
                switch (matchState) {
                    case MatchState.BREAK_OFF:
                    case MatchState.ABORTED:
                    case MatchState.CANCEL:
                    case MatchState.OVER:
                        if (getType() == GameLiveHelper.LIVE_TYPE_MY_CONCERN) {
                            if (isMark) {
                                child.add(battleList.get(i).get(j));
                            }
                        } else {
                            child.add(battleList.get(i).get(j));
                        }
                        break;
                    default:
                        break;
                }
            }
            tempChildren.add(child);
        }
        return tempChildren;
    }

    /**
     * Same shape as getFigthingChildren, but keeps delayed, undetermined and not-started matches.
     */
    public ArrayList<ArrayList<BattleInfoItem>> getNotStartChildren() {
        ArrayList<ArrayList<BattleInfoItem>> tempChildren = new ArrayList<ArrayList<BattleInfoItem>>();
        ArrayList<ArrayList<BattleInfoItem>> battleList = battleInfoModle.getBattleList();
        for (int i = 0; i < battleList.size(); i++) {
            ArrayList<BattleInfoItem> child = new ArrayList<BattleInfoItem>();
            for (int j = 0; j < battleList.get(i).size(); j++) {
                int matchState = battleList.get(i).get(j).getMatchState();
                boolean isMark = battleList.get(i).get(j).isMarked();
                switch (matchState) {
                    case MatchState.DELAY:
                    case MatchState.UNDETERMINATED:
                    case MatchState.NOT_STARTED:
                        if (getType() == GameLiveHelper.LIVE_TYPE_MY_CONCERN) {
                            if (isMark) {
                                child.add(battleList.get(i).get(j));
                            }
                        } else {
                            child.add(battleList.get(i).get(j));
                        }
                        break;
                    default:
                        break;
                }
            }
            tempChildren.add(child);
        }
        return tempChildren;
    }

    /**
     * Keeps marked items regardless of state, with one possibly empty list per model group.
     */
    public ArrayList<ArrayList<BattleInfoItem>> getAttentionedChildren() {
        ArrayList<ArrayList<BattleInfoItem>> tempChildren = new ArrayList<ArrayList<BattleInfoItem>>();
        ArrayList<ArrayList<BattleInfoItem>> battleList = battleInfoModle.getBattleList();
        for (int i = 0; i < battleList.size(); i++) {
            ArrayList<BattleInfoItem> child = new ArrayList<BattleInfoItem>();
            for (int j = 0; j < battleList.get(i).size(); j++) {
                if (battleList.get(i).get(j).isMarked()) {
                    child.add(battleList.get(i).get(j));
                }
            }
            tempChildren.add(child);
        }
        return tempChildren;
    }

    public void setData(BattleInfoModel battleInfo) {
        this.battleInfoModle = battleInfo;
    }

    public void addDataToHead(BattleInfoModel battleInfo) {
        addData(true, battleInfo);
    }

    public void addDataToBottom(BattleInfoModel battleInfo) {
        addData(false, battleInfo);
    }

    /**
     * A null argument is ignored. Inserting at index 0 happens only when toHead is set and the
     * existing model already has battle entries; otherwise the new entries are appended.
     */
    private void addData(boolean toHead, BattleInfoModel battleInfo) {
        if (battleInfo == null) {
            return;
        }

        if (battleInfoModle == null) {
            battleInfoModle = new BattleInfoModel();
        }
        if (battleInfo.getBattleList() != null && battleInfo.getBattleList().size() > 0) {
            Log.d(getClass(), "列表数据获取成功");
            if (toHead && battleInfoModle.getBattleList().size() > 0) {
                battleInfoModle.getBattleList().addAll(0, battleInfo.getBattleList());
            } else {
                battleInfoModle.getBattleList().addAll(battleInfo.getBattleList());
            }
        } else {
            Log.d(getClass(), "无列表数据");
        }
        if (battleInfo.getDateList() != null && battleInfo.getDateList().size() > 0) {
            // This head-or-tail test reads the battle list size after the merge above, so date
            // entries follow the same placement decision only when the battle list was already
            // non-empty.
            if (toHead && battleInfoModle.getBattleList().size() > 0) {
                battleInfoModle.getDateList().addAll(0, battleInfo.getDateList());
            } else {
                battleInfoModle.getDateList().addAll(battleInfo.getDateList());
            }
        } else {
            Log.d(getClass(), "无日期数据");
        }
        // The merged model is then rebuilt into groups and children, and the list is refreshed.
        updateList(false);
    }


    public BattleInfoModel getBattleInfoModle() {
        return battleInfoModle;
    }

    public void updateGroups() {
        if (battleInfoModle != null) {
            // 在获取父标题时，不是从后台数据没有，需要自己手写父标题，把数据填充进去
            ArrayList<String> dateList = battleInfoModle.getDateList();
            // Every header gets the same issue string, and a date label such as the date followed
            // by a space and its weekday from DateUtils.getWeekWithDate.
            for (int i = 0; i < dateList.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put(KEY_ISSUE, battleInfoModle.getIssue());

                String date = dateList.get(i);
                String week = DateUtils.getWeekWithDate(date);
                map.put(KEY_DATE, date + " " + week);
                groups.add(map);
            }
        }

    }

    public void updateChildren() {
        children.addAll(getAllChildren());
    }

    public abstract int getGroupHeight();

    public abstract int getChildHeight();

    /**
     * Expects exactly six hex digits without '#', for example "1E90FF" becomes "#1E90FF". Any
     * other length, or a value Color.parseColor rejects, hides the flag view.
     */
    protected void setLeagueFlag(View flagView, String color) {
        if (!TextUtils.isEmpty(color) && color.length() == 6) {
            try {
                int colorColor = Color.parseColor("#" + color);
                flagView.setBackgroundColor(colorColor);
                flagView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                flagView.setVisibility(View.GONE);
            }
        } else {
            flagView.setVisibility(View.GONE);
        }
    }

    protected void setHomeName(TextView tvHome, String homeName, int homeRank, int matchState) {
        if (TextUtils.isEmpty(homeName)) {
            homeName = context.getResources().getString(R.string.home);
        }

        // A rank of 0 means no rank prefix. Otherwise the text looks like "[3] Roma": leftIndex is
        // 0 and rightIndex is 3, one past the ']'.
        if (homeRank != 0) {
            String strHome = "[" + homeRank + "] " + homeName;
            SpannableString ss = new SpannableString(strHome);
            int leftIndex = strHome.indexOf("[");
            int rightIndex = strHome.indexOf("]") + 1;
            // Names of up to 5 characters keep full size and only the rank shrinks to 0.6. Longer
            // names shrink to 0.8 from rightIndex + 1, which skips the space after ']', and the
            // rank shrinks to 0.5.
            if (homeName.length() <= 5) {
                ss.setSpan(new RelativeSizeSpan(0.6f), leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new RelativeSizeSpan(0.8f), rightIndex + 1, strHome.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.5f), leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvHome.setText(ss);
        } else {
            tvHome.setText(homeName);
        }

        // Finished matches draw the name in gray and all others in black.
        if (MatchState.isFinish(matchState)) {
            tvHome.setTextColor(CommonUtils.getResColor((R.color.text_gray)));
        } else {
            tvHome.setTextColor(CommonUtils.getResColor((R.color.text_black)));
        }
    }

    /**
     * A missing name falls back to the home or away string. The logo URI is built from teamID
     * alone and handed to the SimpleDraweeView to load.
     */
    protected void setTeamInfo(TextView tvTeamName, String teamName, SimpleDraweeView imgTeamLogo, String teamID, boolean isHome) {
        if (TextUtils.isEmpty(teamName)) {
            if (isHome) {
                teamName = context.getResources().getString(R.string.home);
            } else {
                teamName = context.getResources().getString(R.string.away);
            }
        }
        tvTeamName.setText(teamName);
        String url = "http://img.example/team/logo/" + teamID + ".png";
        Log.d(getClass(), "logo url is " + url);

        imgTeamLogo.setImageURI(Uri.parse(url));
    }

    protected void setAwayName(TextView tvAway, String awayName, int awayRank, int matchState) {
        if (TextUtils.isEmpty(awayName)) {
            awayName = context.getResources().getString(R.string.away);
        }
        if (awayRank != 0) {
            // The rank goes after the name here, for example "Lazio [7]" gives leftIndex 6 and
            // rightIndex 9.
            String strAway = awayName + " [" + awayRank + "]";
            SpannableString ss = new SpannableString(strAway);
            int leftIndex = strAway.indexOf("[");
            int rightIndex = strAway.indexOf("]") + 1;
            if (awayName.length() <= 5) {
                ss.setSpan(new RelativeSizeSpan(0.6f), leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // The name span ends at leftIndex - 1, so the space before '[' is left at normal
                // size.
                ss.setSpan(new RelativeSizeSpan(0.8f), 0, leftIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(0.5f), leftIndex, rightIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvAway.setText(ss);
        } else {
            tvAway.setText(awayName);
        }

        if (MatchState.isFinish(matchState)) {
            tvAway.setTextColor(CommonUtils.getResColor((R.color.text_gray)));
        } else {
            tvAway.setTextColor(CommonUtils.getResColor((R.color.text_black)));
        }

    }

    /**
     * Not started shows the start time and handicap text. In-play states show the live score with
     * the progress colon, and OVER shows the final score. Every other state, including delayed,
     * cancelled or aborted, shows "VS" in the start-time slot.
     */
    protected void setScore(LinearLayout linearScore, LinearLayout linearStartTime, TextView tvStartTime, TextView tvOpenStr, int homeGoals, int awayGoals, int matchState, String startTime, String handicap) {
        switch (matchState) {
            case MatchState.NOT_STARTED:
                linearStartTime.setVisibility(View.VISIBLE);
                linearScore.setVisibility(View.GONE);
                setStartTime(tvStartTime, tvOpenStr, startTime, handicap);
                break;
            case MatchState.FIRST_HALF:
            case MatchState.HALF_TIME:
            case MatchState.SECOND_HALF:
            case MatchState.PLUS:
                linearStartTime.setVisibility(View.GONE);
                linearScore.setVisibility(View.VISIBLE);
                setFightingScore(linearScore, homeGoals, awayGoals);
                break;
            case MatchState.OVER:
                linearStartTime.setVisibility(View.GONE);
                linearScore.setVisibility(View.VISIBLE);
                setOverScore(linearScore, homeGoals, awayGoals);
                break;
            default:
                linearStartTime.setVisibility(View.VISIBLE);
                linearScore.setVisibility(View.GONE);
                setVS(tvStartTime, tvOpenStr);
                break;
        }
    }


    /**
     * Both scores must be non-negative to print. Otherwise "VS" is shown, for example for a -1
     * placeholder.
     */
    protected void setScore(TextView tvScore, int homeScore, int awayScore, int matchState) {
        mBuffer.delete(0, mBuffer.length());
        if (homeScore >= 0 && awayScore >= 0) {
            // Single digits are padded with a space on the outer side, so 3 and 1 give " 3 - 1 ".
            // Scores of 10 or more are cut to two digits, so 123 prints as 23.
            if (homeScore < 10) {
                mBuffer.append(" ").append(homeScore);
            } else {
                mBuffer.append(homeScore % 100);
            }
            mBuffer.append(" - ");
            if (awayScore < 10) {
                mBuffer.append(awayScore).append(" ");
            } else {
                mBuffer.append(awayScore % 100);
            }
            // Ended states (over, cancelled, break-off, aborted) show black text, while live or
            // pending scores show green.
            if (matchState == MatchState.OVER || matchState == MatchState.CANCEL
                    || matchState == MatchState.BREAK_OFF || matchState == MatchState.ABORTED) {
                tvScore.setTextColor(context.getResources().getColor(R.color.text_black));
            } else {
                tvScore.setTextColor(context.getResources().getColor(R.color.green_standard));
            }
        } else {
            mBuffer.append("VS");
            tvScore.setTextColor(context.getResources().getColor(R.color.text_black));
        }

        tvScore.setText(mBuffer.toString());
    }

    protected void setMatchState(TextView tvMatchState, int matchState, String startTime, String halfStartTime, String direct) {
        mBuffer.delete(0, mBuffer.length());
        // For ended states the "complete" text is still written into the view, but the view is
        // hidden.
        if (matchState == MatchState.OVER || matchState == MatchState.CANCEL
                || matchState == MatchState.BREAK_OFF || matchState == MatchState.ABORTED) {
            mBuffer.append(context.getResources().getString(R.string.live_complete));
            tvMatchState.setVisibility(View.GONE);
        } else {
            tvMatchState.setVisibility(View.VISIBLE);
            // For any other state the text is the elapsed-time string DateUtils builds from the
            // start, half start and current time.
            String time = DateUtils.getMatchDuringTime(context, matchState, startTime, halfStartTime, GameLiveHelper.getCurrentTime());
            mBuffer.append(time);
        }
        // Only the exact value "1" shows the live icon. The bounds are set explicitly because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        if (!TextUtils.isEmpty(direct) && direct.equals("1")) {
            Drawable imgLive = context.getResources().getDrawable(R.drawable.icon_live_mark);
            imgLive.setBounds(0, 0, imgLive.getMinimumWidth(), imgLive.getMinimumHeight());
            tvMatchState.setCompoundDrawables(null, null, imgLive, null);
        } else {
            tvMatchState.setCompoundDrawables(null, null, null, null);

        }
        tvMatchState.setText(mBuffer.toString());

        ((MinuteView) tvMatchState).setFlash(true);

    }

    /**
     * The half-time score, such as "1:0", is shown from half time onward, including OVER. Earlier
     * or other states hide the layout.
     */
    protected void setHalfScore(View halfScoreLayout, TextView halfScore, int matchState, int halfHomeScore, int halfAwayScore) {
        switch (matchState) {
            case MatchState.HALF_TIME:
            case MatchState.SECOND_HALF:
            case MatchState.PLUS:
            case MatchState.OVER:
                halfScoreLayout.setVisibility(View.VISIBLE);
                halfScore.setText(halfHomeScore + ":" + halfAwayScore);
                break;
            default:
                halfScoreLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The row is cleared first because bound views are reused. Each side adds one digit image
     * below 10, or two images above that: 12 gives 1 and 2, and 123 gives (123 % 100) / 10 = 2 and
     * 3.
     */
    protected void setOverScore(LinearLayout linearScore, int homeGoals, int awayGoals) {
        linearScore.removeAllViews();
        if (homeGoals < 10) {
            ImageView img = new ImageView(context);
            img.setImageResource(getScoreDrawableResourse(homeGoals, true));
            linearScore.addView(img);
        } else {
            int first = (homeGoals % 100) / 10;
            int second = homeGoals % 10;
            ImageView firstImg = new ImageView(context);
            firstImg.setImageResource(getScoreDrawableResourse(first, true));
            linearScore.addView(firstImg);
            ImageView secondImg = new ImageView(context);
            secondImg.setImageResource(getScoreDrawableResourse(second, true));
            linearScore.addView(secondImg);
        }

        // The finished layout uses a static grey colon image between the two scores.
        ImageView colon = new ImageView(context);
        colon.setImageResource(R.drawable.colon_grey);
        linearScore.addView(colon);

        if (awayGoals < 10) {
            ImageView img = new ImageView(context);
            img.setImageResource(getScoreDrawableResourse(awayGoals, true));
            linearScore.addView(img);
        } else {
            int first = (awayGoals % 100) / 10;
            int second = awayGoals % 10;
            ImageView firstImg = new ImageView(context);
            firstImg.setImageResource(getScoreDrawableResourse(first, true));
            linearScore.addView(firstImg);
            ImageView secondImg = new ImageView(context);
            secondImg.setImageResource(getScoreDrawableResourse(second, true));
            linearScore.addView(secondImg);
        }
    }

    /**
     * Same digit split as setOverScore, but the digits use the not-finished images (false), and
     * the colon is inflated from the progress_colon layout.
     */
    protected void setFightingScore(LinearLayout linearScore, int homeGoals, int awayGoals) {
        linearScore.removeAllViews();
        if (homeGoals < 10) {
            ImageView img = new ImageView(context);
            img.setImageResource(getScoreDrawableResourse(homeGoals, false));
            linearScore.addView(img);
        } else {
            int first = (homeGoals % 100) / 10;
            int second = homeGoals % 10;
            ImageView firstImg = new ImageView(context);
            firstImg.setImageResource(getScoreDrawableResourse(first, false));
            linearScore.addView(firstImg);
            ImageView secondImg = new ImageView(context);
            secondImg.setImageResource(getScoreDrawableResourse(second, false));
            linearScore.addView(secondImg);
        }
        View colon = LayoutInflater.from(context).inflate(R.layout.progress_colon, null);
        linearScore.addView(colon);
        if (awayGoals < 10) {
            ImageView img = new ImageView(context);
            img.setImageResource(getScoreDrawableResourse(awayGoals, false));
            linearScore.addView(img);
        } else {
            int first = (awayGoals % 100) / 10;
            int second = awayGoals % 10;
            ImageView firstImg = new ImageView(context);
            firstImg.setImageResource(getScoreDrawableResourse(first, false));
            linearScore.addView(firstImg);
            ImageView secondImg = new ImageView(context);
            secondImg.setImageResource(getScoreDrawableResourse(second, false));
            linearScore.addView(secondImg);
        }
    }


    /**
     * The time is parsed as "yyyy-MM-dd HH:mm:ss" and shown as zero-padded HH:mm.
     */
    protected void setStartTime(TextView tvStartTime, TextView tvOpenStr, String startTime, String openDesc) {
        tvOpenStr.setVisibility(View.VISIBLE);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(startTime));
        } catch (ParseException e) {
            cal = null;
            e.printStackTrace();
        }
        // On a parse failure, the text after the first space is kept up to its last colon, so a
        // value ending in "19:45:00" shows "19:45". A remainder with no colon throws
        // StringIndexOutOfBoundsException.
        if (cal == null) { // fail to parse start time
            int spaceIndex = startTime.indexOf(" ");
            String time = startTime.substring(spaceIndex + 1);
            int colonIndex = time.lastIndexOf(":");
            time = time.substring(0, colonIndex); // remove seconds
            tvStartTime.setText(time);
        } else { // succeed to parse time
            String mTime = String.format("%1$02d", cal.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.format("%1$02d", cal.get(Calendar.MINUTE));
            tvStartTime.setText(mTime);
        }

        // An empty handicap shows "--". Text longer than 5 characters is drawn at 0.8 size so it
        // fits.
        if (TextUtils.isEmpty(openDesc)) {
            openDesc = "--";
        }
        if (openDesc.length() > 5) {
            SpannableString ss = new SpannableString(openDesc);
            ss.setSpan(new RelativeSizeSpan(0.8f), 0, openDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOpenStr.setText(ss);
        } else {
            tvOpenStr.setText(openDesc);
        }
    }

    /**
     * Same parsing and fallback as setStartTime, but the HH:mm text is returned instead of being
     * set on a view.
     */
    protected String getSimpleStartTime(String startTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(startTime));
        } catch (ParseException e) {
            cal = null;
            e.printStackTrace();
        }
        if (cal == null) { // fail to parse start time
            int spaceIndex = startTime.indexOf(" ");
            String time = startTime.substring(spaceIndex + 1);
            int colonIndex = time.lastIndexOf(":");
            time = time.substring(0, colonIndex); // remove seconds
            return time;
        } else { // succeed to parse time
            String mTime = String.format("%1$02d", cal.get(Calendar.HOUR_OF_DAY)) + ":"
                    + String.format("%1$02d", cal.get(Calendar.MINUTE));
            return mTime;
        }
    }

    protected void setVS(TextView tvStartTime, TextView tvOpenStr) {
        tvOpenStr.setVisibility(View.GONE);
        tvStartTime.setText("VS");
    }

    /**
     * Returns 0 here. setOverScore and setFightingScore take every digit image from this method,
     * so an override decides the drawable for each digit and finished flag.
     */
    protected int getScoreDrawableResourse(int num, boolean matchOver) {
        return 0;
    }

    protected void setMatchDuringTime(TextView tvDuringTime, int matchStatus, String startTime, String halfStartTime) {
        tvDuringTime.setText(DateUtils.getMatchDuringTime(context, matchStatus, startTime, halfStartTime, GameLiveHelper.getCurrentTime()));
    }

    protected void setMarkButtonListener(CheckBox cbxAttention, BattleInfoItem battleInfo, final int groupPosition, int childPosition) {

        // The CheckBox is reused across rows, so its state and listener are reset for each bind.
        TouchDelegateUtils.expandViewTouchableArea(cbxAttention);

        final int matchID = battleInfo.getMatchID();
        final int gp = groupPosition;
        final int cp = childPosition;
        // The old checked-change listener is removed before setChecked, so restoring the state of
        // a recycled box fires no stale callback. getIsfollowed must be non-null because equals is
        // called on it.
        cbxAttention.setOnCheckedChangeListener(null);
        if (battleInfo.getIsfollowed().equals("1")) {
            cbxAttention.setChecked(true);
        } else {
            cbxAttention.setChecked(false);
        }
        cbxAttention.setVisibility(View.VISIBLE);

        // 完结设为不可用
        cbxAttention.setEnabled(MatchState.isFinish(battleInfo.getMatchState()) ? false
                : true);

        // The match date and ID are captured now for the follow request, and gp and cp are
        // captured as this bind's indexes into children.
        final String date = DateUtils.getMatchDateSimple(battleInfo.getStartTime());

        cbxAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cbx = ((CheckBox) v);
                // By the time onClick runs, the CheckBox has already toggled. With no network, or
                // when GameLiveHelper refuses a repeat for this match, the toggle is undone and a
                // toast is shown.
                if (!NetUtils.isNetworkAvailable()) {
                    AppToastUtil.showToast(context.getResources().getString(R.string.tip_request_error));
                    cbx.setChecked(cbx.isChecked() ? false : true);
                } else if (!GameLiveHelper.isCanOperatAgain(matchID)) {
                    AppToastUtil.showToast("请勿频繁操作");
                    cbx.setChecked(cbx.isChecked() ? false : true);
                } else {
                    // On success the item's marked flag and follow state are updated, an EventBus
                    // event is posted, and the list is refreshed before the follow or cancel
                    // request is sent.
                    children.get(gp).get(cp).setMarked(cbx.isChecked());
                    setAttentionState(cbx.isChecked(), gp, cp);
                    if (cbx.isChecked()) {
                        Log.d("发送关注请求date is " + date + " && matchId is "
                                + matchID);
                        MatchFollowService.followMatches(context, date,
                                matchID);
                    } else {
                        Log.d("发送取消关注请求");
                        MatchFollowService.cancelMatches(context, date,
                                matchID);
                    }
                }
            }
        });
    }

    /**
     * Zero or a negative count hides the view.
     */
    protected void setCardNum(TextView tv, int cardNum, boolean red) {
        if (cardNum > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(cardNum + "");
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 对可见的变化比赛做抖动提示
     *
     * @param matchIDs 改变的比赛
     */
    public void showChangedInfos(ArrayList<MatchInfo> matchIDs) {

        // Only MatchInfo entries with isVirbate set are searched. Each is matched by
        // string-comparing its ID with the item's int ID, and the search stops at the first hit. A
        // hit is kept only if its flat list position is on screen at call time.
        ArrayList<Integer[]> positions = new ArrayList<>();
        int firstVisiblePosition = mListView.getFirstVisiblePosition();

        int lastVisiblePosition = mListView.getLastVisiblePosition();
        for (int k = 0; k < matchIDs.size(); k++) {
            if(!matchIDs.get(k).isVirbate()){
                continue;
            }
            for (int i = 0; i < children.size(); i++) {
                boolean isBreak = false;
                for (int j = 0; j < children.get(i).size(); j++) {
                    BattleInfoItem item = children.get(i).get(j);
                    if (!matchIDs.get(k).getMatchID().equals("" + item.getMatchID())) {
                        continue;
                    }
                    Integer[] location = new Integer[2];
                    location[0] = i;
                    location[1] = j;
                    int childFlatPosition = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j));
                    if (firstVisiblePosition <= childFlatPosition && childFlatPosition <= lastVisiblePosition) {
                        positions.add(location);
                    }
                    isBreak = true;
                    break;
                }
                if (isBreak) {
                    break;
                }
            }
        }
        // The shake runs through the handler. The handler recomputes the flat positions and checks
        // visibility again, because the list may scroll before the message runs.
        if (positions.size() > 0) {
            handler.obtainMessage(MSG_SHAKING, positions).sendToTarget();
        }


    }

    public void setChangedCallbackListener(BattleListCallback callback) {
        this.listChangedCallback = callback;
    }

    /**
     * The follow state is stored as "1" or "0", and a MatchCollectionEvent with the match ID and
     * flag is posted on the default EventBus.
     */
    public void setAttentionState(boolean bSave, int groupPosition, int childPosition) {
        children.get(groupPosition).get(childPosition).setIsfollowed(bSave ? "1" : "0");
        EventBus.getDefault().post(new MyEvent.MatchCollectionEvent(children.get(groupPosition).get(childPosition).getMatchID(), bSave));
        notifyDataSetChanged();
    }

    public void setLiveLinkFlag(boolean hasLiveLink, int group, int child) {
        children.get(group).get(child).setLiveLinkFlag(hasLiveLink ? "1" : "0");
    }

    /**
     * When the removal empties the group, its date is dropped from the model's date list.
     * removeEmptyGroup then removes the matching group, children entry and battle list entry, and
     * refreshes the list.
     */
    public void removeChildItem(int groupPostion, int childPostion) {
        if (groupPostion < children.size() && childPostion < children.get(groupPostion).size()) {
            children.get(groupPostion).remove(childPostion);
            if (children.get(groupPostion).size() == 0) {
                battleInfoModle.getDateList().remove(groupPostion);
            }
            removeEmptyGroup();
        }
    }

    /**
     * Both buttons only cancel the dialog. Back can dismiss it, but touching outside cannot.
     */
    protected void showFollowedTipDialog() {

        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.warmly_tip);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.follow_tip_msg));

        dialog.setPositionButton(context.getString(R.string.follow_tip_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int swhich) {
                        dialog.cancel();
                    }
                });
        dialog.setNegativeButton(context.getString(R.string.follow_tip_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        dialog.show();

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    public abstract int getTabID();

    /**
     * Not-started, delayed and undetermined matches append their HH:mm start time to the league
     * name. The live mark appears only when liveLinkFlag is "1" and the match is not in play.
     */
    protected void setLeagueView(TextView tvLeagueName, String leagueName, int matchState, String startTime, String liveLinkFlag) {
        mBuffer.delete(0, mBuffer.length());
        mBuffer.append(leagueName);
        if (matchState == MatchState.NOT_STARTED || matchState == MatchState.DELAY
                || matchState == MatchState.UNDETERMINATED) {
            mBuffer.append(" ").append(getSimpleStartTime(startTime));
        }
        tvLeagueName.setText(mBuffer.toString());
        if (!TextUtils.isEmpty(liveLinkFlag) && liveLinkFlag.equals("1") && !MatchState.isFighting(matchState)) {
            Drawable imgLive = context.getResources().getDrawable(R.drawable.icon_live_mark);
            imgLive.setBounds(0, 0, imgLive.getMinimumWidth(), imgLive.getMinimumHeight());
            tvLeagueName.setCompoundDrawables(null, null, imgLive, null);
        } else {
            tvLeagueName.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Returns {-1, -1} for an empty ID or no match. The break leaves only the inner loop, so later
     * groups are still scanned and a hit in a later group replaces an earlier one.
     */
    public int[] getPositionByMatchId(String matchId) {
        int gp = -1;
        int cp = -1;
        if (TextUtils.isEmpty(matchId)) {
            return new int[]{gp, cp};
        } else {
            for (int i = 0; i < children.size(); i++) {
                for (int j = 0; j < children.get(i).size(); j++) {
                    if (matchId.equals(Integer.toString(children.get(i).get(j).getMatchID()))) {
                        gp = i;
                        cp = j;
                        break;
                    }
                }
            }
            return new int[]{gp, cp};
        }
    }

    /**
     * Finds the first unfinished match in list order and returns the position just before it. If
     * it is child 2 of a group, the result is child 1 of that group. If it is child 0 of group 1,
     * the result is the last child of group 0, and if group 0 is empty the child index becomes -1.
     */
    public int[] getLastFinishMatchInAllChildrenList() {
        int gp = -1;
        int cp = -1;
        children:
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                if (!MatchState.isFinish(children.get(i).get(j).getMatchState())) {
                    if (j != 0) {
                        gp = i;
                        cp = j - 1;
                    } else {
                        if (i != 0) {
                            gp = i - 1;
                            cp = children.get(gp).size() - 1;
                        }
                    }
                    break children;
                }
            }
        }
        // {-1, -1} means either that every match is finished or that the very first row is
        // unfinished.
        return new int[]{gp, cp};
    }

    public static class MyHandler extends Handler {
        //使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等

        private WeakReference<BaseBattleListAdapter> ref;

        public MyHandler(BaseBattleListAdapter adapter) {
            ref = new WeakReference<BaseBattleListAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // The adapter may already have been collected, in which case the message is dropped.
            BaseBattleListAdapter instance = ref.get();
            if (instance == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHAKING:

                    // Every earlier group is counted as its header row plus, when expanded, all its
                    // children, and this child as cp + 1 rows past its own header. For example,
                    // gp = 1, cp = 2 with 3 children in expanded group 0 gives (3 + 1) + 3 = 7.
                    ArrayList<Integer[]> positions = (ArrayList<Integer[]>) msg.obj;
                    int count = positions.size();
                    int firstIndex = instance.mListView.getFirstVisiblePosition();
                    int lastIndex = instance.mListView.getLastVisiblePosition();
                    for (int k = 0; k < count; k++) {
                        Integer[] location = positions.get(k);
                        int gp = location[0];
                        int cp = location[1];
                        int totalPosition = 0;
                        for (int i = 0; i < gp + 1; i++) {
                            if (i == gp) {
                                totalPosition += cp + 1;
                            } else {
                                totalPosition += instance.mListView.isGroupExpanded(i) ? instance.children.get(i).size() + 1 : 1;
                            }
                        }

                        if (firstIndex <= totalPosition && totalPosition <= lastIndex) {
                            try {
                                // getChildAt works on the visible children, so offset by the first visible position
                                View view = instance.mListView.getChildAt(totalPosition - firstIndex);
                                Animation shakeAnim = AnimationUtils.loadAnimation(instance.context, R.anim.shake);
                                view.startAnimation(shakeAnim);
                                Log.d(getClass(), "shaking item position(" + gp + "," + cp + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case MSG_SCROLL:
                    Log.d(getClass(), "child real height = " + instance.mListView.getChildAt(instance.mListView.getChildCount() - 1).getHeight());
                    // The reflective call uses AbsListView's declared three-argument
                    // smoothScrollBy. If that lookup or call throws, the catch falls back to the
                    // public two-argument version with the full distance.
                    int distance = (int) msg.obj;
                    try {
                        Class<?> c = Class.forName("android.widget.AbsListView");
                        Method m = c.getDeclaredMethod("smoothScrollBy", new Class[]{int.class, int.class, boolean.class});
                        if (!m.isAccessible()) {
                            m.setAccessible(true);
                        }
                        // Distances taller than the list are split into one-screen chunks sent
                        // SCROLL_DURATION apart. For 2500 px on a 1000 px list, the steps are
                        // 1000, then 1000, then 500.
                        if (distance < instance.mListView.getHeight()) {
                            m.invoke(instance.mListView, distance, SCROLL_DURATION, true);
                        } else {
                            // scroll one screen now and the rest in the next message
                            m.invoke(instance.mListView, instance.mListView.getHeight(), SCROLL_DURATION, true);
                            Message msgScroll = instance.handler.obtainMessage(MSG_SCROLL, distance - instance.mListView.getHeight());
                            instance.handler.sendMessageDelayed(msgScroll, SCROLL_DURATION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        instance.mListView.smoothScrollBy(distance, SCROLL_DURATION);
                    }
                    break;
            }
        }
    }

    /**
     * Every child is overwritten: IDs in the set become "1" and all others "0". For the set {101},
     * only match 101 stays followed.
     */
    public void updateAttentionStateFromSet(HashSet<Integer> attentionSet) {
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                if (attentionSet.contains(children.get(i).get(j).getMatchID())) {
                    children.get(i).get(j).setIsfollowed("1");
                } else {
                    children.get(i).get(j).setIsfollowed("0");
                }
            }
        }
        notifyDataSetChanged();

    }

}
