/*
 * Hosts four swipeable match-list pages (focus, lottery football, all, followed) and keeps them in
 * step with the date the user picks, the allowed date window and live score pushes. Each page gets
 * its own request URL and adapter, while this fragment decides when and for which date the current
 * page loads. Two shared jobs run against the server: one fetch is used either for the server
 * clock or for instant changes, and a separate job fetches live-linked matches. An EventBus
 * subscription, active from construction until onDestroy, receives located-match, refresh-notify
 * and match-time events, and a located-match event that arrives before the views exist is held
 * until firstLoadData consumes it. Instant-change results are merged field by field into every
 * page's loaded data, and the date window is then recomputed.
 */
package com.qihoo.lotterymate.match.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.AlarmHelper;
import com.qihoo.lotterymate.match.DatePickerDialog;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.ServerGameLive;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.match.adapter.BaseBattleListAdapter;
import com.qihoo.lotterymate.match.adapter.GameLivePagerAdapter;
import com.qihoo.lotterymate.match.interfaces.BattleListCallback;
import com.qihoo.lotterymate.match.interfaces.BattleListLoadCallback;
import com.qihoo.lotterymate.match.model.InstantChangeModel;
import com.qihoo.lotterymate.match.model.LiveLinkMatchModel;
import com.qihoo.lotterymate.match.model.MatchInfo;
import com.qihoo.lotterymate.match.model.ServerTimeModel;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoItem;
import com.qihoo.lotterymate.match.model.battleinfo.BattleInfoModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MatchFragment extends BaseFragment implements BattleListCallback,
        BattleListLoadCallback, DatePickerDialog.OnDateSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Tab indices double as ViewPager positions and as the index passed to getMatchListRequestUrl,
     * so they must stay 0..TAG_LENGTH-1 in page order.
     */
    public static final int TAB_FOCUS = 0;
    public static final int TAB_LOTTERY_FOOTBALL = 1;
    public static final int TAB_ALL = 2;
    public static final int TAB_ATTENTION = 3;
    /**
     * Later edge of the queryable window: now plus 3 days; see updateCalendars.
     */
    private Calendar calendarBottom;
    /**
     * Earlier edge of the queryable window: now minus 8 days.
     */
    private Calendar calendarTop;

    /**
     * Number of pages built by getNewBattleFragments; must equal the count of TAB_ constants.
     */
    private static final int TAG_LENGTH = 4;

    public static final String KEY_REQUEST_URL = "requestUrl";

    private ViewPager liveViewPager;
    private PagerSlidingTabStrip slidingTab;
    private View rootView;
    private DatePickerDialog datePickerDialog;

    /**
     * Passed to GameLiveHelper when building each page adapter; nothing in this class changes it
     * from 0.
     */
    private int curTabID = 0;

    /**
     * Date for the non-followed pages in yyyy-MM-dd form; empty means no date picked, so onRefresh
     * falls back to a plain refresh.
     */
    private String curDate = "";

    /**
     * Separate date for the followed tab; onPageSelected clears it on every page change, so a
     * picked date only sticks while that tab stays shown.
     */
    private String attentionCurDate = "";

    /**
     * Scratch calendar shared by isDateOutOfBounds and updateViewWithEvent; each clears it before
     * setting a new time.
     */
    private Calendar mCalendar = Calendar.getInstance(Locale.CHINESE);

    private GameLivePagerAdapter livePagerAdapter;

    /**
     * Makes onPageSelected ignore exactly one page-selection callback.
     */
    private boolean isFirstLoad = true;

    /**
     * Located-match event buffered while the view pager does not exist yet; consumed and cleared
     * by firstLoadData.
     */
    private MyEvent.MatchListLocatedEvent matchListLocatedEvent = null;

    /**
     * 当前job
     */
    private DownloadJob curJob;

    /**
     * 获取直播关联的比赛接口
     */
    private DownloadJob job4GetLiveLinkMatchs;

    /**
     * Registering here rather than in onCreateView means events can arrive before the views exist,
     * which is why handlers check liveViewPager or livePagerAdapter for null.
     */
    public MatchFragment() {
        EventBus.getDefault().register(this);
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateCalendars();
    }

    /**
     * Rebuilds the window from GameLiveHelper.getCurrentTime(), so it shifts whenever that time
     * changes. Example: if that time is day 10, the window runs from day 2 to day 13.
     */
    private void updateCalendars() {
        calendarBottom = Calendar.getInstance(Locale.CHINESE);
        calendarBottom.setTimeInMillis(GameLiveHelper.getCurrentTime());
        calendarBottom.add(Calendar.DATE, +3);

        calendarTop = Calendar.getInstance(Locale.CHINESE);
        calendarTop.setTimeInMillis(GameLiveHelper.getCurrentTime());
        calendarTop.add(Calendar.DATE, -8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_live, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initCustomeHeader(null,
                getString(R.string.event), R.drawable.icon_calander);
        initUI();
        firstLoadData();
        initAlarmTick();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMatchDuringTime();
    }

    /**
     * The adapter must be assigned before getNewBattleFragments runs, because getBattleListName
     * reads page titles from livePagerAdapter.
     */
    private void initUI() {
        liveViewPager = (ViewPager) rootView.findViewById(R.id.game_live_act_vPager);
        livePagerAdapter = new GameLivePagerAdapter(getChildFragmentManager());
        livePagerAdapter.setFragments(getNewBattleFragments());
        liveViewPager.setAdapter(livePagerAdapter);

        // 进入界面默认显示全部
        liveViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveViewPager.setCurrentItem(TAB_ALL);
            }
        }, 200);

        slidingTab = (PagerSlidingTabStrip) rootView
                .findViewById(R.id.game_live_act_tabStrip);
        slidingTab.setViewPager(liveViewPager);
        slidingTab.setOnPageChangeListener(this);

        // The server-time fetch starts a second later; because it goes through curJob, a later
        // requestMatchChangedInfo cancels it if still running.
        slidingTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                getServerTime();
            }
        }, 1000);

    }

    /**
     * Either replays a buffered located-match event or, after the same 200 ms delay as the default
     * page switch, refreshes whichever page is current by then.
     */
    private void firstLoadData() {
        if (matchListLocatedEvent != null) {
            updateViewWithEvent(matchListLocatedEvent);
            matchListLocatedEvent = null;
        } else {
            final BattleListFragment fragment = getCurFragment();

            if (fragment != null) {
                liveViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.refreshData();
                    }
                }, 200);
            }
        }
    }

    /**
     * Cancels both jobs so no listener fires into a destroyed fragment, then unregisters and stops
     * the alarm started by initAlarmTick.
     */
    @Override
    public void onDestroy() {
        resetCurJob();
        if (job4GetLiveLinkMatchs != null) {
            job4GetLiveLinkMatchs.cancel();
            job4GetLiveLinkMatchs = null;
        }
        EventBus.getDefault().unregister(this);
        cancleAlarmTick();
        super.onDestroy();
    }

    /**
     * 创建新的赛事管理fragment
     */
    private ArrayList<BattleListFragment> getNewBattleFragments() {
        // Builds one page per tab index, each carrying its request URL in the arguments under
        // KEY_REQUEST_URL.
        ArrayList<BattleListFragment> list = new ArrayList<BattleListFragment>();
        for (int i = 0; i < TAG_LENGTH; i++) {
            BattleListFragment battleListFragment = new BattleListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_REQUEST_URL, getMatchListRequestUrl(i));
            battleListFragment.setBattleAdapter(getBattleListAdapter(i));
            battleListFragment.setBattleTitle(getBattleListName(i));
            battleListFragment.setArguments(bundle);
            list.add(battleListFragment);
        }
        return list;
    }

    private BaseBattleListAdapter getBattleListAdapter(int tab) {
        return GameLiveHelper.getBattleListAdapter(getActivity(), curTabID,
                tab);
    }

    private CharSequence getBattleListName(int tab) {
        return livePagerAdapter.getPageTitle(tab);
    }

    /*
     * 显示选择日期对话框
     */
    private void showChooseDialog() {
        // The dialog is created once and reused; this fragment receives the picked date via
        // onDateSelected.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    R.style.dialog);
            datePickerDialog.setOnDateSelectedListener(this);
        }
        // The followed tab shows its own date so the dialog opens on the date that tab is using.
        if (liveViewPager.getCurrentItem() == TAB_ATTENTION) {
            datePickerDialog.showDateList(attentionCurDate);
        } else {
            datePickerDialog.showDateList(curDate);
        }

    }

    /*
     * 日期是否不在当前对阵开放的查询范围
     */
    private boolean isDateOutOfBounds(String dateSelectedStr) {
        // Null or empty means no date bound exists, so loading may continue rather than stop.
        if (dateSelectedStr == null || dateSelectedStr.equals("")) {
            return false;
        }
        mCalendar.clear();
        mCalendar.setTime(DateUtils.parseNoTimeStringToDate(dateSelectedStr));
        // Example with the window day 2 to day 13: day 14 is after calendarBottom and day 1 is
        // before calendarTop, so both count as out of range.
        return mCalendar.after(calendarBottom)
                || mCalendar.before(calendarTop);
    }

    private void finishRefresh(int state) {
        getCurFragment().finishRefresh(state);
        // Only the two no-more states also show the empty-record tip on the current page.
        if (state == BattleListFragment.COMPLETE_TYPE_NO_MORE_BOTTOM || state == BattleListFragment.COMPLETE_TYPE_NO_MORE_HEADER) {
            getCurFragment().showNoRecordTip();
        }
    }

    /**
     * 获取请求URL
     */
    private String getMatchListRequestUrl(int tab) {
        String requestUrl;
        switch (tab) {
            case TAB_FOCUS: // 焦点
                requestUrl = ServerGameLive.QUERY_MACH_LIST_FOCUS;
                break;
            case TAB_LOTTERY_FOOTBALL: // 竞彩足球
                requestUrl = ServerGameLive.QUERY_MACH_LIST_LOTTERY;
                break;
            case TAB_ALL: // 全部
                requestUrl = ServerGameLive.QUERY_MACH_LIST_ALL;
                break;
            case TAB_ATTENTION: // 关注
                requestUrl = ServerGameLive.QUERY_MACH_LIST_ATTENTION;
                break;
            // An index outside the four tabs yields an empty URL.
            default:
                requestUrl = "";
                break;
        }
        return requestUrl;
    }

    /**
     * curJob is shared by getServerTime and requestMatchChangedInfo, so starting either cancels
     * whichever was running.
     */
    private void resetCurJob() {
        if (curJob != null) {
            curJob.cancel();
            curJob = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's right menu shows the calendar icon set in onViewCreated and opens the
            // date picker.
            case R.id.header_right_menu:
                showChooseDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(getClass(), requestCode + " //resultCode is " + resultCode);
    }

    @Override
    public void onDateSelected(String newDate) {
        // 日期发生改变时，才发起请求
        if (!(curDate.equals(newDate)) || liveViewPager.getCurrentItem() == TAB_ATTENTION) {
            if (!(attentionCurDate.equals(newDate)) || liveViewPager.getCurrentItem() != TAB_ATTENTION) {
                QHStatAgentHelper.onEvent(getActivity(), "switch_" + getFragmentTag() + "_date");
                // Every page is cleared, not only the current one, so other pages reload for the
                // new date when next shown.
                for (int i = 0; i < livePagerAdapter.getCount(); i++) {
                    livePagerAdapter.getFragment(i).clearData();
                }
                // Clearing happens before this check, so an empty date leaves every page empty and
                // only shows the error toast.
                if (TextUtils.isEmpty(newDate)) {
                    AppToastUtil.showToast("查询范围有误");
                    return;
                }
                // Converts the picker's yyyy.MM.dd form to the yyyy-MM-dd form used elsewhere;
                // both dates are set so every tab shares the new date.
                newDate = newDate.replace(".", "-");
                curDate = newDate;
                attentionCurDate = newDate;

                BattleListFragment fragment = getCurFragment();
                if (fragment != null) {
                    fragment.refreshData();
                }
            }
        }
    }

    @Override
    protected BattleListFragment getCurFragment() {
        int index = liveViewPager.getCurrentItem();
        return livePagerAdapter.getFragment(index);
    }

    @Override
    public void onLoadDateBeforHeader() {
        // Stops header loading once the date before the top of the list leaves the window;
        // otherwise the page loads the earlier day.
        if (isDateOutOfBounds(getCurFragment().getDateBeforHeader())) {// 超出查询范围
            finishRefresh(BattleListFragment.COMPLETE_TYPE_NO_MORE_HEADER);
        } else {
            getCurFragment().job4LoadMatchListHeader();
        }
    }

    @Override
    public void onLoadDateAfterBottom() {
        // Same rule at the bottom: the date after the last loaded day must still be inside the
        // window.
        if (isDateOutOfBounds(getCurFragment().getDateAfterBottom())) {// 超出查询范围
            finishRefresh(BattleListFragment.COMPLETE_TYPE_NO_MORE_BOTTOM);
        } else {
            getCurFragment().job4LoadMatchListBottom();
        }

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onDataChanged(int size) {
    }

    @Override
    public void onResponseIntercept() {

    }

    /**
     * With no picked date the page does its default refresh; otherwise it loads the picked date
     * with 0 as the first argument.
     */
    @Override
    public void onRefresh() {
        if (liveViewPager.getCurrentItem() == TAB_ATTENTION) {
            if (attentionCurDate.equals("")) {
                getCurFragment().job4MatchListRefresh();
            } else {
                getCurFragment().job4GetMatchListByDate(0, attentionCurDate);
            }
        } else {
            if (curDate.equals("")) {
                getCurFragment().job4MatchListRefresh();
            } else {
                getCurFragment().job4GetMatchListByDate(0, curDate);
            }
        }
    }

    @Override
    public void startMatchDetailsActivity(int matchID, boolean hasTrendIcon) {
        // Uses GameLiveHelper's request code, so results come back to onActivityResult, which only
        // logs them.
        MatchDetailsActivity.launchForResult(this, GameLiveHelper.REQUEST_CODE_MATCHDETAILACTIVITY, "", matchID, hasTrendIcon);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Runs on each tab change except the first one swallowed by isFirstLoad; the live-linked match
     * request below still runs even while a located-match event is buffered.
     */
    @Override
    public void onPageSelected(int position) {
        if (isFirstLoad) {
            isFirstLoad = false;
            return;
        }
        if (matchListLocatedEvent == null) {
            final BattleListFragment fragment = getCurFragment();
            if (fragment == null) {
                return;
            }
            fragment.resetEmptyView();
            // Leaving a tab drops any date picked on the followed tab.
            attentionCurDate = "";

            // Pages that already hold data keep it, but the followed tab always reloads.
            if (fragment.getBattleInfoModel() == null || liveViewPager.getCurrentItem() == TAB_ATTENTION) {
                fragment.refreshData();
            }

            fragment.expandAllGroup();
        } else
            Log.d("live log", "onPageScrollStateChanged : not need update");

        getLiveLinkMatches();
    }

    /**
     * Public and null-checked because onResume and the match-time event can call it before the
     * adapter exists.
     */
    public void refreshMatchDuringTime() {
        if (livePagerAdapter == null)
            return;
        BattleListFragment fragment;
        for (int i = 0; i < livePagerAdapter.getCount(); i++) {
            fragment = livePagerAdapter.getFragment(i);
            if (fragment != null) {
                fragment.refreshMatchDuringTime();
            }
        }
    }

    /**
     * Result is delivered to this fragment's downloadEnded, which merges it into the pages.
     */
    private void requestMatchChangedInfo() {
        resetCurJob();
        curJob = DownLoadJobFactory.creatDownLoadJob(null, ServerGameLive.QUERY_MATCH_LIST_INSTANT_CHANGE, new InstantChangeModel());
        curJob.setDownloadJobListener(this);
        curJob.start();
    }

    public void onEventMainThread(MyEvent.MatchListLocatedEvent event) {
        // A new event replaces any buffered one; it is only buffered again if the pager does not
        // exist yet.
        matchListLocatedEvent = null;
        if (liveViewPager != null) {
            updateViewWithEvent(event);
        } else {
            matchListLocatedEvent = event;
        }
    }

    public void onEventMainThread(MyEvent.HasRefreshNotifyComeEvent event) {
        requestMatchChangedInfo();
    }

    public void onEventMainThread(MyEvent.HasRefresMatchTimeEvent event) {
        refreshMatchDuringTime();
    }

    /**
     * An empty date does nothing; a date that fails to parse stops after the pages are cleared; an
     * empty matchID sets curDate but switches no tab; an unknown tab stops before any refresh.
     */
    private void updateViewWithEvent(MyEvent.MatchListLocatedEvent event) {
        if (TextUtils.isEmpty(event.date)) {
            return;
        }
        try {
            for (int i = 0; i < livePagerAdapter.getCount(); i++) {
                livePagerAdapter.getFragment(i).clearData();
            }
            mCalendar.clear();
            mCalendar.setTime(DateUtils.parseStringToDate(event.date));
            // Only curDate is set here; attentionCurDate is left as is.
            curDate = DateFormat.format("yyyy-MM-dd", mCalendar).toString();
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(event.matchID)) {
            return;
        }
        int curTab = event.tab;

        if (curTab == TAB_ALL || curTab == TAB_FOCUS
                || curTab == TAB_ATTENTION
                || curTab == TAB_LOTTERY_FOOTBALL) {
            liveViewPager.setCurrentItem(curTab);
        } else {
            return;
        }

        final BattleListFragment fragmentPointed = getCurFragment();
        if (fragmentPointed != null) {
            // Waits 200 ms, like the other post-switch refreshes, then asks the page to load
            // around the given match.
            liveViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragmentPointed.refreshData(event.matchID);
                }
            }, 200);
        }
    }

    private void initAlarmTick() {
        // The same action string must be used in cancleAlarmTick or the alarm will not be
        // cancelled.
        AlarmHelper.getInstance().setMatchRefreshAlarm(getActivity(), "com.qihoo.lotteryjczq.MatchTimeRefresh");
    }

    private void cancleAlarmTick() {
        AlarmHelper.getInstance().cancleMatchRefreshAlarm(getActivity(), "com.qihoo.lotteryjczq.MatchTimeRefresh");
    }

    /**
     * Merges instant changes into each page's loaded battle lists in place, then redraws each page
     * that has data.
     */
    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        if (response instanceof InstantChangeModel) {
            final InstantChangeModel instantChangeModel = (InstantChangeModel) response;
            final long serverTime = instantChangeModel.getServerTime();
            // A zero server time or an empty change map returns early, skipping the offset update,
            // the event and updateCalendars.
            if (serverTime == 0 || instantChangeModel.getMapInfos().size() < 1) {
                return;
            }

            // Offset is server time minus local time: server 1,000,500 ms against local 1,000,000
            // ms gives +500.
            GameLiveHelper.setLocalTimeOffset(serverTime
                    - System.currentTimeMillis());

            EventBus.getDefault().post(new MyEvent.NewsLiveUpdateEvent(instantChangeModel.getMatchList()));

            if (livePagerAdapter == null)
                return;

            for (int i = 0; i < livePagerAdapter.getCount(); i++) {
                BattleInfoModel battleInfoModel = livePagerAdapter.getFragment(i).getBattleInfoModel();

                // Pages with no model or no groups are skipped and not redrawn.
                if (battleInfoModel == null || battleInfoModel.getBattleList().size() < 1) {
                    continue;
                }

                ArrayList<ArrayList<BattleInfoItem>> allList = battleInfoModel.getBattleList();

                for (int j = 0; j < allList.size(); j++) {
                    ArrayList<BattleInfoItem> list = allList.get(j);

                    for (BattleInfoItem infoItem : list) {

                        // Changes are keyed by the match ID as a string, so the int ID is
                        // converted before lookup.
                        if (instantChangeModel.getMapInfos()
                                .containsKey(infoItem.getMatchID() + "")) {

                            MatchInfo matchInfo = instantChangeModel.getMapInfos()
                                    .get(infoItem.getMatchID() + "");

                            // Also requires the entry's own match ID to equal the item's, so a
                            // mismatched entry is ignored.
                            if (matchInfo == null || !(infoItem.getMatchID() + "").equals(matchInfo.getMatchID()))
                                continue;
                            int oldState = infoItem.getMatchState();
                            int newState = NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getMatchState());
                            // A state change counts as a vibrate-worthy change only when the match
                            // starts or ends; other state moves update silently.
                            if (MatchState.isMatchChangeToOver(oldState, newState) || MatchState.isMatchChangeToStart(oldState, newState)) {
                                matchInfo.setVirbate(true);
                            }

                            infoItem.setMatchState(newState);

                            // Goal and red card changes mark the entry for vibration, while yellow
                            // cards below are copied without marking it.
                            int oldHomeGoal = infoItem.getHomeWholeGoals();
                            int newHomeGoalResult = NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getHomeWholeGoals());
                            if (oldHomeGoal != newHomeGoalResult) {
                                infoItem
                                        .setHomeWholeGoals(newHomeGoalResult);
                                matchInfo.setVirbate(true);
                            }

                            int oldAwayGoal = infoItem.getAwayWholeGoals();
                            int newAwayGoalResult = NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getAwayWholeGoals());

                            if (oldAwayGoal != newAwayGoalResult) {
                                infoItem
                                        .setAwayWholeGoals(newAwayGoalResult);
                                matchInfo.setVirbate(true);
                            }

                            int oldHomeRed = infoItem.getHomeRedCard();
                            int newHomeRed = NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getHomeRedCard());

                            if (oldHomeRed != newHomeRed) {
                                infoItem
                                        .setHomeRedCard(newHomeRed);
                                matchInfo.setVirbate(true);
                            }

                            int oldAwayRed = infoItem.getAwayRedCard();
                            int newAwayRed = NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getAwayRedCard());

                            if (oldAwayRed != newAwayRed) {
                                infoItem
                                        .setAwayRedCard(newAwayRed);
                                matchInfo.setVirbate(true);
                            }

                            infoItem.setHomeYellowCard(NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getHomeYellowCard()));
                            infoItem.setAwayYellowCard(NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getAwayYellowCard()));

                            // SECOND_HALF updates the half time and FIRST_HALF the start time, both
                            // taken from the same match time field.
                            if (NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getMatchState()) == MatchState.SECOND_HALF) {
                                infoItem.setHalfTime(matchInfo.getMatchTime());
                            } else if (NumberFormatUtil.ParseIntegerDefaultZero(matchInfo.getMatchState()) == MatchState.FIRST_HALF
                                    && !"0".equals(matchInfo.getMatchTime())) { // 以防没有比赛时间
                                infoItem.setStartTime(matchInfo
                                        .getMatchTime());
                            }
                        }
                    }
                }
                // Redraws with false as the second argument after all of this page's items are
                // merged.
                livePagerAdapter.getFragment(i).update(battleInfoModel, false);
            }
        }

        // Reached only when the merge ran, so the window follows the newly set time offset.
        updateCalendars();
    }

    /**
     * 获取服务器时间
     */
    private void getServerTime() {
        // Uses the shared curJob slot; a later requestMatchChangedInfo cancels this fetch if it
        // has not ended.
        resetCurJob();
        curJob = DownLoadJobFactory.creatDownLoadJob(
                ServerGameLive.QUERY_SERVER_TIME, new ServerTimeModel());
        curJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
            @Override
            public void onConnectedError(int httpStatusCode) {

            }

            @Override
            public void downloadEnded(IModel response) {
                ServerTimeModel timeModel = (ServerTimeModel) response;
                Log.d(getClass(), "服务器时间戳" + timeModel.getServerTime());
                // Same offset rule as in downloadEnded: server time minus local clock.
                GameLiveHelper.setLocalTimeOffset(timeModel.getServerTime()
                        - System.currentTimeMillis());
            }

            @Override
            public void onIntercept() {
            }

            @Override
            public void onResponseError() {

            }

            @Override
            public void onPrepareParams() {

            }

            @Override
            public void onCancelProgDlg() {

            }
        });
        curJob.start();
    }

    /**
     * 请求获取直播比赛
     */
    private void getLiveLinkMatches() {
        // Any earlier request is cancelled so only the latest tab change's response is applied.
        if (job4GetLiveLinkMatchs != null) {
            job4GetLiveLinkMatchs.cancel();
            job4GetLiveLinkMatchs = null;
        }

        job4GetLiveLinkMatchs = DownLoadJobFactory.creatDownLoadJob(ServerUri.QUERY_LIVE_LINK_MATCHES, new LiveLinkMatchModel());
        job4GetLiveLinkMatchs.setDownloadJobListener(new DownLoadJobInterceptableListener() {
            @Override
            public void onConnectedError(int httpStatusCode) {
            }

            @Override
            public void downloadEnded(IModel response) {
                LiveLinkMatchModel liveModel = (LiveLinkMatchModel) response;
                // An empty list posts nothing and leaves every page's live flags as they were.
                if (liveModel.getItems().size() > 0) {
                    EventBus.getDefault().post(new MyEvent.LiveMarkListEvent(liveModel.getItems()));
                    // Each page is told about the same list, not only the current one.
                    for (int i = 0; i < livePagerAdapter.getCount(); i++) {
                        livePagerAdapter.getFragment(i).notifyLiveFlagChanged(liveModel.getItems());
                    }
                }
            }

            @Override
            public void onIntercept() {

            }

            @Override
            public void onResponseError() {
                // 忽略接口报错
            }

            @Override
            public void onPrepareParams() {

            }

            @Override
            public void onCancelProgDlg() {

            }
        });
        job4GetLiveLinkMatchs.start();
    }
}
