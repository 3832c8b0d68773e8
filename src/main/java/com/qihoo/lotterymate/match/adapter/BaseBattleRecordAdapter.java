/*
 * Builds and draws the expandable analysis list of a match, made of four groups: head-to-head
 * record, recent form, league standing and upcoming fixtures. Each group is a list of typed
 * ExpandItem rows. setAnalysisData fills the paired lists mGroupList and mChildList, where the
 * group title at index i owns the child list at that same index. The tree view then reads counts
 * and row types from these lists, and getChildView sends each row by its type to a view builder.
 * Recent-form rows and their three view kinds come from subclasses through the abstract methods,
 * while the other builders are shared here.
 */
package com.qihoo.lotterymate.match.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.IphoneTreeViewAdapter;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.match.fragment.details.MatchDetailsFragment;
import com.qihoo.lotterymate.match.model.old.AllRecordModel;
import com.qihoo.lotterymate.match.model.old.RecordArray;
import com.qihoo.lotterymate.match.model.old.TeamCreditsModel;
import com.qihoo.lotterymate.match.model.old.adapteritem.BattleExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.CreditsExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.ExpandItem;
import com.qihoo.lotterymate.match.model.old.adapteritem.SubTitleExpandItem;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Uses twelve child row types, numbered 0 to 11 by the TYPE_ constants, with TYPE_COUNT as their
 * count; each ExpandItem carries one of them, so view recycling hands each builder only a
 * convertView of its own layout. SuppressLint covers the inflate calls here that pass a null root.
 */
@SuppressLint("InflateParams")
public abstract class BaseBattleRecordAdapter extends IphoneTreeViewAdapter {

    /** 分割线 */
    public static final int TYPE_SPLIT = 0;
    /** sub标题 */
    public static final int TYPE_SUB_TITLE = 1;
    /** 无数据 */
    public static final int TYPE_NO_DATA = 2;
    /** 历史交锋head */
    public static final int TYPE_BATTLE_VS_HISTORY_HEAD = 3;
    /** 历史交锋item */
    public static final int TYPE_BATTLE_VS_HISTORY = 4;
    /** 近期战绩head */
    public static final int TYPE_BATTLE_HISTORY_HEAD = 5;
    /** 近期战绩item */
    public static final int TYPE_BATTLE_HISTORY = 6;
    /** 近期战绩 趋势 */
    public static final int TYPE_BATTLE_HISTORY_TREND = 7;
    /** 积分排名head */
    public static final int TYPE_CREDITS_HEAD = 8;
    /** 积分排名item */
    public static final int TYPE_CREDITS = 9;
    /** 未来赛事head */
    public static final int TYPE_BATTLE_FUTURE_HEAD = 10;
    /** 未来赛事item */
    public static final int TYPE_BATTLE_FUTURE = 11;
    /** ChildTypeCount */
    public static final int TYPE_COUNT = 12;
    /** group列表 */
    protected ArrayList<String> mGroupList = new ArrayList<>();
    /** group item列表 */
    protected ArrayList<ArrayList<ExpandItem>> mChildList = new ArrayList<>();
    /** 转换比赛页面传递过来的数据 */
    protected AllRecordModel mAllRecord;
    /** 转换比赛页面传递过来的数据 */
    protected TeamCreditsModel mCredits;
    /**
     * home排名
     */
    protected int mHomeRank;
    /**
     * away排名
     */
    protected int mAwayRank;
    /** Activity */
    protected Activity mActivity;
    /** Callback */
    protected MatchDetailsFragment.MatchDetailsCallback mCallback;

    /**
     * 构造函数
     * @param activity activity
     * @param callback 回调
     */
    public BaseBattleRecordAdapter(Activity activity, MatchDetailsFragment.MatchDetailsCallback callback) {
        // Stores the host activity, which getActivity returns and launchMatchDetailsActivity
        // starts the details screen from. Also stores the callback whose match id tells which
        // match is already on screen; a null callback makes head-to-head row clicks do nothing.
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count comes from the list built for the same group index by setAnalysisData;
        // groupPosition must be below getGroupCount, or get throws IndexOutOfBoundsException.
        return mChildList.get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        // Before setAnalysisData runs, or when it returns early because a team name is missing,
        // the group list is empty and the tree shows no groups.
        return mGroupList.size();
    }

    /**
     * 设置数据
     * 
     * @param allRecord 所有战绩
     * @param credits 积分
     * @param homeRank home排名
     * @param awayRank away排名
     */
    public void setAnalysisData(AllRecordModel allRecord, TeamCreditsModel credits,
            int homeRank, int awayRank) {
        // The inputs are stored in fields for subclasses before the early return, so they hold the
        // latest call's values even when no rows are built.
        this.mAllRecord = allRecord;
        this.mCredits = credits;
        this.mHomeRank = homeRank;
        this.mAwayRank = awayRank;

        // Both lists are cleared together so group and child indexes stay paired; clearing only
        // one would make getChildrenCount read another group's list or run past the end.
        mChildList.clear();
        mGroupList.clear();
        // Without both team names no group is added at all. allRecord itself must be non-null, and
        // once both names exist credits must be non-null too, since its getters are called below.
        if (allRecord.getHome() == null || allRecord.getAway() == null) {
            return;
        }

        // Head-to-head group: only the home team name is passed for the subtitle, and the flag
        // true marks that title as a confrontation history.
        mGroupList.add("历史交锋"); 
        mChildList.add(getBattleVsHistory(allRecord.getHome(), allRecord.getVsHistoryRecord(), true));
        mGroupList.add("近期战绩");
        // Recent-form group joins the home rows and the away rows from the subclass builder, with
        // one TYPE_SPLIT row between them. For example, 4 home rows and 4 away rows give 9
        // children, with the split at index 4.
        ArrayList<ExpandItem> battleHistory = new ArrayList<ExpandItem>();
        battleHistory.addAll(getBattleHistory(allRecord.getHome(), allRecord.getCurrentHomeRecord(), false));
        battleHistory.add(new ExpandItem(TYPE_SPLIT));
        battleHistory.addAll(getBattleHistory(allRecord.getAway(), allRecord.getCurrentAwayRecord(), false));
        mChildList.add(battleHistory);
        mGroupList.add("积分排名");
        // Standing group: each team adds an optional title, a head row, and then either its
        // credits row or a no-data row. With both names and both credits present the group holds 6
        // children.
        ArrayList<ExpandItem> creditsList = new ArrayList<ExpandItem>();
        creditsList.addAll(getCreditsList(allRecord.getHome(), credits.getHomeCredits(), homeRank));
        creditsList.addAll(getCreditsList(allRecord.getAway(), credits.getAwayCredits(), awayRank));
        mChildList.add(creditsList);
        mGroupList.add("未来赛事");
        // Fixtures group keeps the same home-then-away order as the other groups, so the title
        // added just above and this list share index 3.
        ArrayList<ExpandItem> battleFuture = new ArrayList<ExpandItem>();
        battleFuture.addAll(getBattleFuture(allRecord.getHome(), allRecord.getHomeFutureRecord()));
        battleFuture.addAll(getBattleFuture(allRecord.getAway(), allRecord.getAwayFutureRecord()));
        mChildList.add(battleFuture);
    }

    @Override
    public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha,
            boolean isGroupExpand) {
        // Mirrors getGroupView for the floating header: the title comes from the group list and
        // the checked state follows whether the group is expanded, so the header layout must
        // contain R.id.text_score_group_title.
        CheckedTextView textTitle = (CheckedTextView) header.findViewById(R.id.text_score_group_title);
        textTitle.setText(mGroupList.get(groupPosition));
        textTitle.setText(mGroupList.get(groupPosition));
        textTitle.setChecked(isGroupExpand);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type is stored on each row itself. It must lie in 0 to TYPE_COUNT - 1, because list
        // view recycling keeps one pool of views per type index.
        return mChildList.get(groupPosition).get(childPosition).getType();
    }

    @Override
    public int getChildTypeCount() {
        // Must be at least one more than the largest TYPE_ constant, 11; adding a row type means
        // raising this value as well.
        return TYPE_COUNT;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse convertView when one is given, so the title and checked state are set
        // again on every bind rather than only at inflate.
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_score_expandable_group, null);
        }
        CheckedTextView textTitle = (CheckedTextView) convertView.findViewById(R.id.text_score_group_title);
        textTitle.setText(mGroupList.get(groupPosition));
        textTitle.setChecked(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View result = null;
        // Dispatches on the row's stored type. A type with no case, including any newly added
        // constant, falls to default and leaves result null.
        switch (getChildType(groupPosition, childPosition)) {
            case TYPE_SPLIT:
                result = getSplitView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_SUB_TITLE:
                result = getSubTitleView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_NO_DATA:
                result = getNoDataView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_VS_HISTORY_HEAD:
                result = getBattleVsHistoryHeadView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_VS_HISTORY:
                result = getBattleVsHistoryView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_HISTORY_HEAD:
                // The three recent-form types go to the abstract builders, so subclasses decide
                // their layouts and binding.
                result = getBattleHistoryHeadView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_HISTORY:
                result = getBattleHistoryView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_HISTORY_TREND:
                result = getBattleHistoryTrendView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_CREDITS_HEAD:
                result = getCreditsHeadView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_CREDITS:
                result = getCreditsView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case TYPE_BATTLE_FUTURE_HEAD:
                result = getBattleFutureHeadView(groupPosition, childPosition, isLastChild,
                        convertView, parent);
                break;
            case TYPE_BATTLE_FUTURE:
                result = getBattleFutureView(groupPosition, childPosition, isLastChild, convertView,
                        parent);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 
     * 分割线 @param groupPosition groupPosition @param childPosition childPosition @param
     * isLastChild isLastChild @param convertView convertView @param parent parent 
     * @return View
     */
    private View getSplitView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Split rows carry no data, so a recycled view is returned as it is. This is the only
        // builder here that inflates against parent with attachToRoot false.
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_split, parent,
                    false);
        }
        return convertView;
    }

    /**
     * subTitle详情 @param groupPosition groupPosition @param childPosition childPosition @param
     * isLastChild isLastChild @param convertView convertView @param parent parent 
     * @return View
     */
    protected View getSubTitleView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_sub_title,
                    null);
        }
        TextView textTeam = (TextView) convertView.findViewById(R.id.text_battle_sub_title_team);
        TextView textExtra = (TextView) convertView.findViewById(R.id.text_battle_sub_title_extra);

        // The row at this position is cast to SubTitleExpandItem, so every TYPE_SUB_TITLE row must
        // be of that class.
        SubTitleExpandItem subTitle = (SubTitleExpandItem) mChildList.get(groupPosition).get(childPosition);
        textTeam.setText(subTitle.getMatch());
        // The extra is cleared explicitly when empty, because a recycled convertView may still
        // show the extra text of another team's title.
        if (TextUtils.isEmpty(subTitle.getExtra())) {
            textExtra.setText("");
        } else {
            textExtra.setText(subTitle.getExtra());
        }
        return convertView;
    }

    /**
     * 无数据详情 @param groupPosition groupPosition @param childPosition childPosition @param
     * isLastChild isLastChild @param convertView convertView @param parent parent 
     * @return View
     */
    protected View getNoDataView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Static layout with nothing to bind, so only a null convertView is inflated.
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_no_data, null);
        }
        return convertView;
    }

    /**
     * 
     * @param scoreTeam scoreTeam
     * @param contrastTeam contrastTeam
     * @return int
     */
    protected int getTeamNameColor(int scoreTeam, int contrastTeam) {
        // Picks a color resource id for the team scoring scoreTeam against contrastTeam. Any
        // negative score gives black, more goals give red, fewer give green_incoming, and a tie
        // gives blue. For example, 2 against 1 gives red, 1 against 1 blue, 0 against 3
        // green_incoming, and -1 against 0 black. The result is a resource id, so callers pass it
        // through CommonUtils.getResColor.
        int color;
        if (scoreTeam < 0 || contrastTeam < 0) {
            color = R.color.black;
        } else {
            if (scoreTeam > contrastTeam) {
                color = R.color.red;
            } else {
                if (scoreTeam < contrastTeam) {
                    color = R.color.green_incoming;
                } else {
                    color = R.color.blue;
                }
            }
        }
        return color;
    }

    /**
     * 
     * @param team team
     * @param record record
     * @param isConfrontation isConfrontation
     * @return ArrayList
     */
    protected ArrayList<ExpandItem> getBattleVsHistory(String team, RecordArray record,
            boolean isConfrontation) {
        // Builds one record block: an optional title, a head row, then the record's own items. A
        // no-data row takes the place of the items when the record is null or empty.
        ArrayList<ExpandItem> result = new ArrayList<ExpandItem>();
        if (record == null || record.size() <= 0) {
            // In the empty case the title is added only for a non-empty team name, and it gets
            // neither extra text nor the confrontation flag.
            if (!TextUtils.isEmpty(team)) {
                SubTitleExpandItem historyTitle = new SubTitleExpandItem();
                historyTitle.setMatch(team);
                result.add(historyTitle);
            }
            result.add(new ExpandItem(TYPE_BATTLE_VS_HISTORY_HEAD));
            result.add(new ExpandItem(TYPE_NO_DATA));
            return result;
        }
        // With data the title is always added, even for an empty team name. setBattleHistoryTitle
        // fills its extra with the win/draw/loss summary before it is listed.
        SubTitleExpandItem historyTitle = new SubTitleExpandItem();
        historyTitle.setMatch(team);
        historyTitle.setConfrontationHistory(isConfrontation);
        setBattleHistoryTitle(record, historyTitle);
        result.add(historyTitle);
        result.add(new ExpandItem(TYPE_BATTLE_VS_HISTORY_HEAD));
        // The record's items are added as they are, so each must already carry a type that
        // getChildView can draw, such as TYPE_BATTLE_VS_HISTORY.
        result.addAll(record.getList());
        return result;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected View getBattleVsHistoryHeadView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Static header layout holding no data, so a recycled view is returned unchanged.
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_vs_history_head, null);
        }
        return convertView;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    private View getBattleVsHistoryView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        BattleHolder holder;
        // Holder pattern: the five text views are looked up once at inflate and kept in the tag. A
        // recycled convertView must come from this same layout, which the per-type recycling pools
        // provide.
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_vs_history, null);
            holder = new BattleHolder();
            holder.textLeague = (TextView) convertView.findViewById(R.id.battle_history_league_text);
            holder.textLeftTeam = (TextView) convertView.findViewById(R.id.battle_history_text_home);
            holder.textRightTeam = (TextView) convertView.findViewById(R.id.battle_history_text_away);
            holder.textTime = (TextView) convertView.findViewById(R.id.battle_history_date_text);
            holder.textScore = (TextView) convertView.findViewById(R.id.battle_history_text_score);
            convertView.setTag(holder);
        } else {
            holder = (BattleHolder) convertView.getTag();
        }

        final BattleExpandItem battle = (BattleExpandItem) mChildList.get(groupPosition).get(childPosition);
        // The click listener is replaced on every bind, so a recycled view opens the match of the
        // row it now shows, not the row it was first made for. reverse is always false here.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchMatchDetailsActivity(battle.getMatchId(), false);
            }
        });

        holder.textLeftTeam.setText(battle.getLeftTeam());
        holder.textRightTeam.setText(battle.getRightTeam());
        holder.textLeague.setText(battle.getLeague());
        holder.textTime.setText(battle.getTime());
        holder.textScore.setText(battle.getScore());

        // getColorName names the team to highlight. Whichever side shows that name gets a result
        // color from getTeamNameColor, with its own score passed first; the other side is set to
        // black. For example, with colorName equal to the right team and scores left 2, right 1,
        // the else branch calls getTeamNameColor(1, 2): the right name turns green_incoming and
        // the left name black.
        if (holder.textLeftTeam.getText().toString().equals(battle.getColorName())) {
            int nameColor = getTeamNameColor(battle.getLeftFinalScore(), battle.getRightFinalScore());
            holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), 
                    CommonUtils.getResColor(nameColor)));
            // Both names are recolored on every bind, so a recycled view never keeps the colors of
            // the row it showed before.
            holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), 
                    CommonUtils.getResColor(R.color.black)));
        } else {
            int nameColor = getTeamNameColor(battle.getRightFinalScore(), battle.getLeftFinalScore());
            holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), 
                    CommonUtils.getResColor(nameColor)));
            holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), 
                    CommonUtils.getResColor(R.color.black)));
        }

        return convertView;
    }
    
    /**
     * 跳转到比赛统计
     *
     * @param matchId 比赛ID
     * @param reverse reverse
     */
    protected void launchMatchDetailsActivity(int matchId, boolean reverse) {
        // With no callback nothing happens. When the row's match id equals the one already on
        // screen, a toast is shown instead of opening a second details screen for the same match.
        // Any other id starts the details activity from getActivity.
        if (mCallback != null) {
            if (matchId == mCallback.getMatchId()) {
                //toast 提示当前已是该比赛
                AppToastUtil.showToast(R.string.it_has_been_current_match);
            } else {
                MatchDetailsActivity.launchBySelf(getActivity(), matchId, reverse);
            }
        }
    }
    
    /**
     * 
     * @param team team
     * @param creditsItem creditsItem
     * @param rank rank
     * @return ArrayList
     */
    protected ArrayList<ExpandItem> getCreditsList(String team, ExpandItem creditsItem, int rank) {
        ArrayList<ExpandItem> credits = new ArrayList<ExpandItem>();
        // creditsItem is cast before the null check. A null item passes the cast, but a non-null
        // item that is not a CreditsExpandItem throws ClassCastException.
        CreditsExpandItem teamCredits = (CreditsExpandItem) creditsItem;
        // The title object is always created but listed only for a non-empty team name; its extra
        // is still set below, where it then shows nowhere.
        SubTitleExpandItem title = new SubTitleExpandItem();
        if (!TextUtils.isEmpty(team)) {
            title.setMatch(team);
            credits.add(title);
        }

        credits.add(new ExpandItem(TYPE_CREDITS_HEAD));
        if (teamCredits != null) {
            credits.add(teamCredits);
            String extra;
            // A positive rank shows rank and credits: rank 3 with 45 credits fills
            // league_rank_and_credits with 3 and 45. A rank of 0 or below falls back to
            // league_credits with the credits only.
            if (rank > 0) {
                extra = CommonUtils.getResources().getString(
                        R.string.league_rank_and_credits, rank, teamCredits.getCredits());
            } else {
                extra = CommonUtils.getResources().getString(R.string.league_credits, teamCredits.getCredits());
            }
            title.setExtra(extra);
        } else {
            // Without credits data, a no-data row takes the place of the credits row and the title
            // keeps no extra.
            credits.add(new ExpandItem(TYPE_NO_DATA));
        }
        return credits;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected View getCreditsHeadView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Static header layout; a recycled view needs no binding.
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_credits_head, null);
        }
        return convertView;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected View getCreditsView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        CreditsHolder holder;

        // Holder pattern for the 27 text views of a standing row: total, home and away columns for
        // each of nine statistics are looked up once at inflate and kept in the tag.
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_credits, null);
            holder = new CreditsHolder();

            holder.awayConcedeGoalsText = (TextView) convertView.findViewById(R.id.text_credits_away_concede_goal);
            holder.awayCountText = (TextView) convertView.findViewById(R.id.text_credits_away_count);
            holder.awayCreditsText = (TextView) convertView.findViewById(R.id.text_away_credits);
            holder.awayDrawText = (TextView) convertView.findViewById(R.id.text_credits_away_draw);
            holder.awayGoalsText = (TextView) convertView.findViewById(R.id.text_credits_away_goal);
            holder.awayLoseText = (TextView) convertView.findViewById(R.id.text_credits_away_lose);
            holder.awayRankText = (TextView) convertView.findViewById(R.id.text_credits_away_rank);
            holder.awayRetainedGoalsText = (TextView) convertView.findViewById(R.id.text_credits_away_retained_goal);
            holder.awayWinText = (TextView) convertView.findViewById(R.id.text_credits_away_win);
            holder.homeConcedeGoalsText = (TextView) convertView.findViewById(R.id.text_credits_home_concede_goal);
            holder.homeCountText = (TextView) convertView.findViewById(R.id.text_credits_home_count);
            holder.homeCreditsText = (TextView) convertView.findViewById(R.id.text_home_credits);
            holder.homeDrawText = (TextView) convertView.findViewById(R.id.text_credits_home_draw);
            holder.homeGoalsText = (TextView) convertView.findViewById(R.id.text_credits_home_goal);
            holder.homeLoseText = (TextView) convertView.findViewById(R.id.text_credits_home_lose);
            holder.homeRankText = (TextView) convertView.findViewById(R.id.text_credits_home_rank);
            holder.homeRetainedGoalsText = (TextView) convertView.findViewById(R.id.text_credits_home_retained_goal);
            holder.homeWinText = (TextView) convertView.findViewById(R.id.text_credits_home_win);
            holder.concedeGoalsText = (TextView) convertView.findViewById(R.id.text_credits_concede_goal);
            holder.countText = (TextView) convertView.findViewById(R.id.text_credits_count);
            holder.creditsText = (TextView) convertView.findViewById(R.id.text_credits);
            holder.drawText = (TextView) convertView.findViewById(R.id.text_credits_draw);
            holder.goalsText = (TextView) convertView.findViewById(R.id.text_credits_goal);
            holder.loseText = (TextView) convertView.findViewById(R.id.text_credits_lose);
            holder.rankText = (TextView) convertView.findViewById(R.id.text_credits_rank);
            holder.retainedGoalsText = (TextView) convertView.findViewById(R.id.text_credits_retained_goal);
            holder.winText = (TextView) convertView.findViewById(R.id.text_credits_win);
            convertView.setTag(holder);
        } else {
            holder = (CreditsHolder) convertView.getTag();
        }

        // Cast to CreditsExpandItem, so every TYPE_CREDITS row must be that class, as
        // getCreditsList adds it.
        final CreditsExpandItem credits = (CreditsExpandItem) mChildList.get(groupPosition).get(childPosition);

        // String.valueOf turns each value into text; passing an int straight to setText would
        // instead look it up as a string resource id.
        holder.concedeGoalsText.setText(String.valueOf(credits.getConcedeGoals()));
        holder.countText.setText(String.valueOf(credits.getCount()));
        holder.creditsText.setText(String.valueOf(credits.getCredits()));
        holder.drawText.setText(String.valueOf(credits.getDraw()));
        holder.goalsText.setText(String.valueOf(credits.getGoals()));
        holder.loseText.setText(String.valueOf(credits.getLose()));
        holder.rankText.setText(String.valueOf(credits.getRank()));
        holder.retainedGoalsText.setText(String.valueOf(credits.getRetainedGoals()));
        holder.winText.setText(String.valueOf(credits.getWin()));

        // Every field is set on each bind, so no figure from a recycled row is left showing.
        holder.homeConcedeGoalsText.setText(String.valueOf(credits.getHomeConcedeGoals()));
        holder.homeCountText.setText(String.valueOf(credits.getHomeCount()));
        holder.homeCreditsText.setText(String.valueOf(credits.getHomeCredits()));
        holder.homeDrawText.setText(String.valueOf(credits.getHomeDraw()));
        holder.homeGoalsText.setText(String.valueOf(credits.getHomeGoals()));
        holder.homeLoseText.setText(String.valueOf(credits.getHomeLose()));
        holder.homeRankText.setText(String.valueOf(credits.getHomeRank()));
        holder.homeRetainedGoalsText.setText(String.valueOf(credits.getHomeRetainedGoals()));
        holder.homeWinText.setText(String.valueOf(credits.getHomeWin()));

        holder.awayConcedeGoalsText.setText(String.valueOf(credits.getAwayConcedeGoals()));
        holder.awayCountText.setText(String.valueOf(credits.getAwayCount()));
        holder.awayCreditsText.setText(String.valueOf(credits.getAwayCredits()));
        holder.awayDrawText.setText(String.valueOf(credits.getAwayDraw()));
        holder.awayGoalsText.setText(String.valueOf(credits.getAwayGoals()));
        holder.awayLoseText.setText(String.valueOf(credits.getAwayLose()));
        holder.awayRankText.setText(String.valueOf(credits.getAwayRank()));
        holder.awayRetainedGoalsText.setText(String.valueOf(credits.getAwayRetainedGoals()));
        holder.awayWinText.setText(String.valueOf(credits.getAwayWin()));

        return convertView;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected abstract View getBattleHistoryHeadView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected abstract View getBattleHistoryView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected abstract View getBattleHistoryTrendView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent);

    /**
     * 
     * @param team team
     * @param record record
     * @param isConfrontation isConfrontation
     * @return Collection
     */
    protected abstract Collection<? extends ExpandItem> getBattleHistory(String team,
            RecordArray record, boolean isConfrontation);

    /**
     * 
     * @param team team
     * @param record record
     * @return Collection
     */
    protected Collection<? extends ExpandItem> getBattleFuture(String team, RecordArray record) {
        // Builds one team's fixture block: an optional title, a head row, then the fixtures or a
        // single no-data row. For example, 3 fixtures with a team name give 5 rows, and the title
        // extra is future_matches filled with 3.
        ArrayList<ExpandItem> result = new ArrayList<ExpandItem>();
        SubTitleExpandItem historyTitle = new SubTitleExpandItem();
        if (!TextUtils.isEmpty(team)) {
            historyTitle.setMatch(team);
            result.add(historyTitle);
        }
        result.add(new ExpandItem(TYPE_BATTLE_FUTURE_HEAD));

        // The count extra is set on the title even when the title was left out of the list for an
        // empty team name.
        if (record != null && record.size() > 0) {
            historyTitle.setExtra(CommonUtils.getResources().getString(
                    R.string.future_matches, record.size()));
            result.addAll(record.getList());
        } else {
            result.add(new ExpandItem(TYPE_NO_DATA));
        }
        return result;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    protected View getBattleFutureHeadView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Static header layout with nothing to bind.
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_future_head, null);
        }
        return convertView;
    }

    /**
     * 
     * @param groupPosition groupPosition
     * @param childPosition childPosition
     * @param isLastChild isLastChild
     * @param convertView convertView
     * @param parent parent
     * @return View
     */
    private View getBattleFutureView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        BattleHolder holder;
        // Uses the same holder class as head-to-head rows, but this layout fills textInterval
        // instead of textScore, which stays null in these holders.
        if (convertView == null) {
            convertView = CommonUtils.getLayoutInflater().inflate(R.layout.item_battle_future, null);
            holder = new BattleHolder();
            holder.textLeague = (TextView) convertView.findViewById(R.id.battle_future_league_text);
            holder.textLeftTeam = (TextView) convertView.findViewById(R.id.battle_future_text_home);
            holder.textRightTeam = (TextView) convertView.findViewById(R.id.battle_future_text_away);
            holder.textTime = (TextView) convertView.findViewById(R.id.battle_future_date_text);
            holder.textInterval = (TextView) convertView.findViewById(R.id.battle_future_text_interval);
            convertView.setTag(holder);
        } else {
            holder = (BattleHolder) convertView.getTag();
        }

        // No click listener is set here, so fixture rows do not open match details from this
        // class.
        final BattleExpandItem battle = (BattleExpandItem) mChildList.get(groupPosition).get(childPosition);

        holder.textLeftTeam.setText(battle.getLeftTeam());
        holder.textRightTeam.setText(battle.getRightTeam());
        holder.textLeague.setText(battle.getLeague());
        holder.textTime.setText(battle.getTime());
        // The team named by getColorName is always red and the other black, since fixtures have no
        // score to compare. Both names are set on every bind to clear colors left from a recycled
        // row.
        if (holder.textLeftTeam.getText().toString().equals(battle.getColorName())) {
            holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), CommonUtils.getResColor(R.color.red)));
            holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), CommonUtils.getResColor(R.color.black)));
        } else {
            holder.textRightTeam.setText(CommonUtils.setSubStrColor(holder.textRightTeam.getText().toString(), CommonUtils.getResColor(R.color.red)));
            holder.textLeftTeam.setText(CommonUtils.setSubStrColor(holder.textLeftTeam.getText().toString(), CommonUtils.getResColor(R.color.black)));
        }
        // The date column shows the raw time text, while the interval column shows the days left
        // computed from that same text.
        holder.textInterval.setText(getInterval(battle.getTime()));

        return convertView;
    }

    /**
     * Turns the row's time text into the days left from the time GameLiveHelper.getCurrentTime
     * returns. The text is taken to start with a two-digit year, so "20" is prefixed to form the
     * four-digit year of the yyyy-MM-dd pattern. A negative count from DateUtils.calInterval with
     * unit "d" shows "--". Zero or more shows the count followed by 天, so 5 gives "5天".
     */
    private String getInterval(String time) {
        Date now = new Date(GameLiveHelper.getCurrentTime());
        Date future = DateUtils.parse("20" + time, "yyyy-MM-dd");
        int interval = DateUtils.calInterval(now, future, "d");
        return interval < 0 ? "--" : interval + "天";
    }

    /**
     * 设置title
     * @param record record
     * @param historyTitle historyTitle
     */
    protected void setBattleHistoryTitle(RecordArray record, SubTitleExpandItem historyTitle) {
        // The rate uses win + draw + lose as its base, while the 共…场 total shows
        // record.getCount(). For example, 3 wins, 1 draw and 1 loss give sum 5 and rate 0.6,
        // rounded to 60, so the text reads 共5场 3胜1平1负 胜率60% when getCount is 5.
        int sum = record.getWin() + record.getDraw() + record.getLose();

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With no results the division is skipped and the no_battle_info string is shown instead.
        if (sum > 0) {
            // The cast to double keeps the division from truncating: 2 wins out of 3 gives 0.667,
            // rounded to 67%, rather than 0.
            double rate = ((double) record.getWin()) / sum;
            builder.append("共" + record.getCount() + "场 ");
            builder.append(record.getWin() + "胜");
            builder.append(record.getDraw() + "平");
            builder.append(record.getLose() + "负");
            builder.append(" 胜率" + (int)Math.round(rate * 100) + "%");
        } else {
            builder.append(CommonUtils.getResources().getString(R.string.no_battle_info));
        }
        // The span covers the whole text, drawing it at 90% of the view's text size. It is applied
        // after all appends so the full length is known.
        builder.setSpan(new RelativeSizeSpan(0.9f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Passes the builder itself as the title's extra, which getSubTitleView then shows in
        // text_battle_sub_title_extra.
        historyTitle.setExtra(builder);
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        // Returns the activity given to the constructor; launchMatchDetailsActivity starts the
        // details screen from it.
        return mActivity;
    }

    /**
     * 积分排行
     */
    public static class CreditsHolder {
        /**
         * homeCreditsText
         */
        TextView homeCreditsText;
        /**
         * awayCreditsText
         */
        TextView awayCreditsText;
        /**
         * countText
         */
        TextView countText;
        /**
         * winText
         */
        TextView winText;
        /**
         * drawText
         */
        TextView drawText;
        /**
         * loseText
         */
        TextView loseText;
        /**
         * goalsText
         */
        TextView goalsText;
        /**
         * concedeGoalsText
         */
        TextView concedeGoalsText;
        /**
         * creditsText
         */
        TextView creditsText;
        /**
         * rankText
         */
        TextView rankText;
        /**
         * homeCountText
         */
        TextView homeCountText;
        /**
         * awayCountText
         */
        TextView awayCountText;
        /**
         * homeWinText
         */
        TextView homeWinText;
        /**
         * awayWinText
         */
        TextView awayWinText;
        /**
         * homeDrawText
         */
        TextView homeDrawText;
        /**
         * awayDrawText
         */
        TextView awayDrawText;
        /**
         * homeLoseText
         */
        TextView homeLoseText;
        /**
         * awayLoseText
         */
        TextView awayLoseText;
        /**
         * homeGoalsText
         */
        TextView homeGoalsText;
        /**
         * awayGoalsText
         */
        TextView awayGoalsText;
        /**
         * homeConcedeGoalsText
         */
        TextView homeConcedeGoalsText;
        /**
         * awayConcedeGoalsText
         */
        TextView awayConcedeGoalsText;
        /**
         * retainedGoalsText
         */
        TextView retainedGoalsText;
        /**
         * homeRetainedGoalsText
         */
        TextView homeRetainedGoalsText;
        /**
         * awayRetainedGoalsText
         */
        TextView awayRetainedGoalsText;
        /**
         * homeRankText
         */
        TextView homeRankText;
        /**
         * awayRankText
         */
        TextView awayRankText;
    }

    /**
     * 比赛信息view holder
     */
    public static class BattleHolder {
        /**
         * league
         */
        TextView textLeague;
        /**
         * left team
         */
        TextView textLeftTeam;
        /**
         * right team
         */
        TextView textRightTeam;
        /**
         * time
         */
        TextView textTime;
        /**
         * score
         */
        TextView textScore;
        /**
         * interval
         */
        TextView textInterval;
    }
}
