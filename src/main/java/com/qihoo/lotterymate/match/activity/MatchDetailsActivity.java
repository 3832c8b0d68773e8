/*
 * Shows one football match as a header (teams, logos, ranks, score and state) above four swipeable
 * tabs, and keeps the header current by polling the match-detail query. Parameters come from the
 * saved state or the launching intent; an invalid match id shows an error toast and closes the
 * screen. Each response goes through handleMatchDetails, which checks the id, builds the tabs on
 * the first load, redraws the header through updateUi and posts EventBus events. A Timer
 * re-requests every REFRESH_INTERVAL while the match is not over and the screen is resumed;
 * onPause, onDestroy and abort stop it. Fragments read match data back through the
 * MatchDetailsCallback getters, which return placeholder values until the first response arrives.
 */
package com.qihoo.lotterymate.match.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.NotificationBaseFragmentActivity;
import com.qihoo.lotterymate.adapter.TabPagerAdapter;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.chat.ChatFragment;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.fragment.details.BattleRecordFragment;
import com.qihoo.lotterymate.match.fragment.details.BriefReportFragment;
import com.qihoo.lotterymate.match.fragment.details.LiveFragment;
import com.qihoo.lotterymate.match.fragment.details.MatchDetailsFragment;
import com.qihoo.lotterymate.match.model.old.MatchDetailsModel;
import com.qihoo.lotterymate.match.service.MatchFollowService;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.ScoreViewWithImageNum;
import com.qihoo.lotterymate.widgets.StagedScrollLayout;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MatchDetailsActivity extends NotificationBaseFragmentActivity
        implements MatchDetailsFragment.MatchDetailsCallback {

    /**
     * Extra keys shared by the launch helpers, onSaveInstanceState and initParamsFromBundle.
     * KEY_MATCH_ID and KEY_CONCERNED also label the result intent that setFollowCheckState sets.
     */
    public static final String KEY_TAB = "key.tab";
    public static final String KEY_MATCH_ID = "key.match.id";
    public static final String KEY_ISSUE = "key.issue";
    public static final String KEY_SALE_STATUS = "key.sale.status";
    public static final String KEY_CONCERNED = "key.concerned";
    public static final String KEY_VS_REVERSE = "key.vs.reverse";

    /**
     * Page indexes. They must stay in the order setupTabs adds the tabs, because they are used
     * both to select pages and to look up fragments through getFragment.
     */
    public static final int TAB_BRIEF_REPORT = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_BATTLE_RECORD = 2;
    public static final int TAB_LIVE = 3;

    /**
     * Polling period in milliseconds. It is both the first delay and the repeat period, so the
     * first automatic refresh comes 30 s after scheduling and then one comes every 30 s.
     */
    private static final int REFRESH_INTERVAL = 30000;

    private String mIssue;
    private int mMatchId;
    /**
     * mTab is -1 when no tab was asked for, which lets setupTabs choose one from the match state.
     * mSaleStatus is -1 when the key is absent.
     */
    private int mTab;
    private int mSaleStatus;
    private boolean mVsReverseFlag;

    /**
     * The single detail request in flight; requestMatchDetails cancels it before starting a new
     * one.
     */
    private DownloadJob mMatchDetailsJob;

    private TextView mMatchState;
    private TextView mStartDate;
    private ScoreViewWithImageNum mScoreView;
    private TextView mAwayName;
    private TextView mHomeName;
    private TextView mAwayRank;
    private TextView mHomeRank;
    private ImageButton mCheckAttention;
    private SimpleDraweeView mAwayIcon;
    private SimpleDraweeView mHomeIcon;
    private ImageButton btnLive;

    private StagedScrollLayout mScrollLayout;

    private TabPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;
    private PagerSlidingTabStrip mSlidingTab;

    /**
     * True until the first response is handled. It selects which DownloadJob constructor is used
     * and is cleared in handleMatchDetails.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Set by onResume and onPause so that a response arriving while paused does not restart
     * polling.
     */
    private boolean mIsPaused;

    /**
     * Null until the first response and again after onNewIntent, which makes onResume request
     * fresh data instead of redrawing old data.
     */
    private MatchDetailsModel mMatchDetails;
    private Timer mTimer;
    private Handler mHandler = new Handler();
    private TextView mVsReverseView;
    /**
     * Runs on the Handler's thread after the Timer thread posts it. The mTimer check makes a post
     * that was already queued when unscheduleRefresh ran do nothing.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                refresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // Saved state wins over the intent, so a recreated screen keeps the page that was showing.
        // Either path fails when the match id is not positive.
        boolean success;
        if (saveInstance != null) {
            success = initParamsFromBundle(saveInstance);
        } else {
            success = initParamsFromIntent();
        }
        // On failure the layout is never inflated, so no view field is set before finish.
        if (!success) {
            AppToastUtil.showToast("比赛信息有误！");
            this.finish();
        } else {
            setContentView(R.layout.activity_match_details);
            // The title starts blank; updateUi replaces it with the league name.
            initCustomeHeader(R.drawable.navigation_back, this.getString(R.string.blank), null);
            initUi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // With no data yet (first start or after onNewIntent) this fetches it. Otherwise it
        // redraws from the kept model and resumes polling only for a match that is not over,
        // because onPause stopped the timer.
        if (mMatchDetails == null) {
            refresh();
        } else {
            updateUi();
            if (MatchState.notOver(mMatchDetails.getMatchState())) {
                scheduleRefresh(REFRESH_INTERVAL);
            } else if (MatchState.isFinish(mMatchDetails.getMatchState())) {
                unscheduleRefresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        unscheduleRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running request and the polling timer when the screen is destroyed.
        if (this.mMatchDetailsJob != null && this.mMatchDetailsJob.isRunning()) {
            this.mMatchDetailsJob.cancel();
        }
        unscheduleRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because initParamsFromIntent reads getIntent(). Clearing
        // mMatchDetails makes the following onResume fetch the new match; tabs that were already
        // built are kept.
        setIntent(intent);
        boolean success = initParamsFromIntent();
        if (!success) {
            AppToastUtil.showToast("比赛信息有误！");
            this.finish();
        } else {
            mMatchDetails = null;
        }
    }

    /**
     * Shared exit path for a bad id or a mismatched response. It cancels the request, stops
     * polling and closes the screen.
     */
    private void abort() {
        if (this.mMatchDetailsJob != null && this.mMatchDetailsJob.isRunning()) {
            this.mMatchDetailsJob.cancel();
        }
        unscheduleRefresh();
        this.finish();
    }

    /**
     * Reloads only the header data; pullRefresh also refreshes the page being shown.
     */
    protected void refresh() {
        requestMatchDetails(mMatchId);
    }

    private void pullRefresh() {
        refresh();
        MatchDetailsFragment currentFragment = getCurFragment();
        if (currentFragment != null) {
            currentFragment.refresh();
        }
    }

    /**
     * Returns null until setupTabs has created the adapter. The cast assumes every page fragment
     * is a MatchDetailsFragment.
     */
    private MatchDetailsFragment getCurFragment() {
        MatchDetailsFragment f;
        if (mPagerAdapter != null && mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            f = (MatchDetailsFragment) mPagerAdapter.getFragment(index);
        } else {
            f = null;
        }
        return f;
    }

    private void initUi() {
        // The reverse hint and the follow button stay hidden until updateUi has data. INVISIBLE
        // keeps the button's space in the layout.
        mVsReverseView = (TextView) findViewById(R.id.match_details_reverse_hint);
        mVsReverseView.setVisibility(View.GONE);
        mCheckAttention = (ImageButton) findViewById(R.id.ib_collection);
        mCheckAttention.setVisibility(View.INVISIBLE);
        // Clicks on the follow and live buttons are handled by onClick in this class.
        mCheckAttention.setOnClickListener(this);

        mHomeName = (TextView) findViewById(R.id.match_details_home);
        mAwayName = (TextView) findViewById(R.id.match_details_away);
        mScoreView = (ScoreViewWithImageNum) findViewById(R.id.match_details_score);
        mScoreView.showVs();

        mMatchState = (TextView) findViewById(R.id.match_details_timing);
        mStartDate = (TextView) findViewById(R.id.match_details_start_date);
        mHomeRank = (TextView) findViewById(R.id.match_details_home_rank);
        mAwayRank = (TextView) findViewById(R.id.match_details_away_rank);
        mHomeIcon = (SimpleDraweeView) findViewById(R.id.match_details_home_logo);
        mAwayIcon = (SimpleDraweeView) findViewById(R.id.match_details_away_logo);

        mViewPager = (ViewPager) findViewById(R.id.match_details_pager);
        mSlidingTab = (PagerSlidingTabStrip) findViewById(R.id.match_details_tab_strip);
        mScrollLayout = (StagedScrollLayout) findViewById(R.id.match_details_staged_layout);
        // The staged layout is given its anchor view and its scrolling view. canScroll asks the
        // page being shown whether it can pull down, and answers false before tabs exist.
        mScrollLayout.setAnchorView(mSlidingTab);
        mScrollLayout.setScrollableView(mViewPager);
        mScrollLayout.setScrollDetector(new StagedScrollLayout.ScrollDetector() {
            @Override
            public boolean canScroll() {
                MatchDetailsFragment currentFragment = getCurFragment();
                return currentFragment != null ? currentFragment.canPullDown() : false;
            }
        });
        btnLive = (ImageButton) findViewById(R.id.ib_live);
        btnLive.setOnClickListener(this);
    }

    private void setupTabs() {
        // Called from every handleMatchDetails, but the null adapter check means the tabs are
        // built only once.
        if (mPagerAdapter == null && mSlidingTab != null && mViewPager != null) {
            mPagerAdapter = new TabPagerAdapter(this, mViewPager);
            mPagerAdapter.addTab(R.string.tab_brief_report, BriefReportFragment.class, null);
            mPagerAdapter.addTab(R.string.tab_chat, ChatFragment.class, null);
            mPagerAdapter.addTab(R.string.tab_battle_record, BattleRecordFragment.class, null);
            mPagerAdapter.addTab(R.string.tab_live, LiveFragment.class, null);

            // An offscreen limit equal to the tab count keeps every page retained instead of
            // destroyed when it is not visible.
            mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
            // Page choice: a requested tab in range wins. Otherwise an in-play match opens chat, a
            // match with live data opens live, a sale status of 1, 2 or 3 opens the brief report,
            // and anything else opens the battle record. These branches read mMatchDetails, which
            // is set before setupTabs is called.
            if (mTab >= 0 && mTab < mPagerAdapter.getCount()) {
                mViewPager.setCurrentItem(mTab);
            } else if (MatchState.isFighting(mMatchDetails.getMatchState())) {
                // 选择直播室
                mViewPager.setCurrentItem(TAB_CHAT);
            } else if (MatchState.hasLiveData(mMatchDetails.getMatchState())) {
                // 默认直播
                mViewPager.setCurrentItem(TAB_LIVE);
            } else if (isSaled()) {
                // 默认情报
                mViewPager.setCurrentItem(TAB_BRIEF_REPORT);
            } else {
                // 默认战绩
                mViewPager.setCurrentItem(TAB_BATTLE_RECORD);
            }
            mSlidingTab.setViewPager(mViewPager);
        }
    }

    //从Intent中恢复数据
    private boolean initParamsFromIntent() {
        // Fails when there is no intent; a null extras bundle fails in initParamsFromBundle.
        boolean success;
        Intent intent = getIntent();
        if (intent == null) {
            success = false;
        } else {
            Bundle extras = intent.getExtras();
            success = initParamsFromBundle(extras);
        }
        return success;
    }

    //从Bundle中恢复数据
    private boolean initParamsFromBundle(Bundle b) {
        // Every field is overwritten even when the id check fails. Missing keys give -1 for the
        // numbers, null for the issue and false for the reverse flag. Only a positive match id
        // counts as success, so a missing id fails.
        boolean success = false;
        if (b != null) {
            mIssue = b.getString(KEY_ISSUE);
            mMatchId = b.getInt(KEY_MATCH_ID, -1);
            mTab = b.getInt(KEY_TAB, -1);
            mSaleStatus = b.getInt(KEY_SALE_STATUS, -1);
            mVsReverseFlag = b.getBoolean(KEY_VS_REVERSE, false);
            if (mMatchId > 0) {
                success = true;
            }
        }
        return success;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current pager page is saved under KEY_TAB, so after recreation setupTabs reopens
        // that page instead of choosing one from the match state. Without a pager no tab is saved,
        // and -1 is restored.
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ISSUE, mIssue);
        outState.putInt(KEY_MATCH_ID, mMatchId);
        if (mViewPager != null) {
            outState.putInt(KEY_TAB, mViewPager.getCurrentItem());
        }
        outState.putInt(KEY_SALE_STATUS, mSaleStatus);
        outState.putBoolean(KEY_VS_REVERSE, mVsReverseFlag);
    }

    private void requestMatchDetails(int matchId) {
        // Keeps at most one detail request in flight.
        if (mMatchDetailsJob != null) {
            mMatchDetailsJob.cancel();
            mMatchDetailsJob = null;
        }
        // A non-positive id cannot be queried, so the screen closes.
        if (matchId <= 0) {
            abort();
        } else {
            // The query sends the match id and the device id.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("match", String.valueOf(matchId));
            params.put("dno", AppUtils.getDeviceID());
            // The first request passes this activity to DownloadJob; later polling requests are
            // built without it.
            if (mIsFirstLoad) {
                mMatchDetailsJob = new DownloadJob(this, ServerOdds.QUERY_JCZQ_MATCH_DETAIL,
                        new MatchDetailsModel(), params);
            } else {
                mMatchDetailsJob = new DownloadJob(ServerOdds.QUERY_JCZQ_MATCH_DETAIL, new MatchDetailsModel(), params);
            }
            // Only a completed download and the two error callbacks act. The error callbacks show
            // a toast and leave any running timer as it is.
            mMatchDetailsJob.setDownloadJobListener(new DownLoadJobInterceptableListener() {
                @Override
                public void onPrepareParams() {

                }

                @Override
                public void onIntercept() {

                }

                @Override
                public void onCancelProgDlg() {

                }

                @Override
                public void downloadEnded(IModel response) {
                    handleMatchDetails((MatchDetailsModel) response);
                }

                @Override
                public void onResponseError() {
                    AppToastUtil.showRequestErrorToast();
                }

                @Override
                public void onConnectedError(int httpStatusCode) {
                    AppToastUtil.showRequestErrorToast();
                }
            });
            mMatchDetailsJob.start();
        }
    }

    protected void handleMatchDetails(MatchDetailsModel model) {
        // A null model is ignored. A response whose id differs from mMatchId shows an error and
        // closes the screen.
        if (model != null) {
            if (model.getMatchId() != mMatchId) {
                AppToastUtil.showToast("比赛信息有误！");
                this.abort();
            } else {
                mMatchDetails = model;
                // Posts the server's follow state for this match on the EventBus.
                EventBus.getDefault().post(new MyEvent.MatchCollectionEvent(mMatchDetails.getMatchId(), mMatchDetails.isAttentioned()));
                // Polling continues for a match that is not over unless the screen is paused, and
                // stops once the state counts as finished.
                if (MatchState.notOver(mMatchDetails.getMatchState()) && !mIsPaused) {
                    scheduleRefresh(REFRESH_INTERVAL);
                } else if (MatchState.isFinish(mMatchDetails.getMatchState())) {
                    unscheduleRefresh();
                }
                mIsFirstLoad = false;
                // setupTabs must run before updateUi, which reaches into the live tab's fragment.
                // It must also run before openChatServiceIfNecessary, which needs the chat tab.
                setupTabs();
                updateUi();
                openChatServiceIfNecessary();
            }
        }
    }

    private void downloadLogo(SimpleDraweeView teamLogo, int teamId) {
        // The logo address is a fixed path plus the team id and ".png", so id 42 ends in
        // "/42.png". The drawee view loads it.
        StringBuilder imageLink = new StringBuilder("http://img.example/d/_zaixianyingxiao/liansai/team/logo/");
        imageLink.append(teamId);
        imageLink.append(".png");
        Uri uri = Uri.parse(imageLink.toString());
        teamLogo.setImageURI(uri);
    }

    protected void scheduleRefresh(int interval) {
        // Any earlier timer is cancelled first, so only one exists. The TimerTask runs on the
        // Timer's own thread, so it only posts mRefreshTask to mHandler, which was created with
        // the activity and runs refresh on that thread.
        unscheduleRefresh();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mRefreshTask);
            }
        }, interval, interval);
    }

    protected void unscheduleRefresh() {
        // Removing queued callbacks as well as cancelling the timer drops a refresh that was
        // posted but has not yet run.
        if (mTimer != null) {
            mHandler.removeCallbacks(mRefreshTask);
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void updateUi() {
        // Redraws the whole header from mMatchDetails after every response and on resume. It
        // relies on setupTabs having already created the adapter.
        if (mVsReverseFlag) {
            mVsReverseView.setVisibility(View.VISIBLE);
        } else {
            mVsReverseView.setVisibility(View.GONE);
        }

        // Logos load only for positive team ids.
        if (mMatchDetails.getHomeId() > 0) {
            downloadLogo(mHomeIcon, mMatchDetails.getHomeId());
        }
        if (mMatchDetails.getAwayId() > 0) {
            downloadLogo(mAwayIcon, mMatchDetails.getAwayId());
        }

        // The follow button is enabled and shown once data exists. setFollowCheckState also
        // refreshes the activity result.
        mCheckAttention.setEnabled(true);
        mCheckAttention.setVisibility(View.VISIBLE);
        setFollowCheckState(mMatchDetails.isAttentioned());

        // Empty league or team names fall back to string resources.
        if (!TextUtils.isEmpty(mMatchDetails.getLeagueName())) {
            setTitleText(mMatchDetails.getLeagueName());
        } else {
            setTitleText(getString(R.string.league));
        }

        if (!TextUtils.isEmpty(mMatchDetails.getHomeName())) {
            setTeamName(mHomeName, mMatchDetails.getHomeName());
        } else {
            mHomeName.setText(getString(R.string.home));
        }
        if (!TextUtils.isEmpty(mMatchDetails.getAwayName())) {
            setTeamName(mAwayName, mMatchDetails.getAwayName());
        } else {
            mAwayName.setText(getString(R.string.away));
        }

        setLeagueRank();

        // Both header texts are hidden first, and each branch shows only what applies. Not
        // started, delayed or cancelled matches show the start time and VS. In-play states show
        // the running score and the timing text. Interrupted, abandoned or finished matches show
        // the start time and final score, plus a result line only when a finished match went to
        // extra time or penalties.
        mMatchState.setVisibility(View.GONE);
        mStartDate.setVisibility(View.GONE);
        switch (mMatchDetails.getMatchState()) {
            case MatchState.DELAY:
            case MatchState.CANCEL:
            case MatchState.NOT_STARTED:
                setStartTime();
                setVs();
                break;
            case MatchState.FIRST_HALF:
            case MatchState.HALF_TIME:
            case MatchState.SECOND_HALF:
            case MatchState.PLUS:
                setLiveScore();
                setMatchState();
                break;
            case MatchState.BREAK_OFF:
            case MatchState.ABORTED:
            case MatchState.OVER:
                setStartTime();
                setWholeScore();
                if (mMatchDetails.getMatchState() == MatchState.OVER && !isNormalEnd(mMatchDetails)) {
                    setMatchState();
                }
                break;
            default:
                break;
        }
        // Mark info is passed as a notice to the live tab's fragment.
        if (!TextUtils.isEmpty(mMatchDetails.getMarkInfo())) {
            ((MatchDetailsFragment) mPagerAdapter.getFragment(TAB_LIVE)).setNotice(mMatchDetails.getMarkInfo());
        }

        // Half-time info, when present, is posted together with the match id and state.
        if (!TextUtils.isEmpty(mMatchDetails.getHalfMatchTime())) {
            EventBus.getDefault().post(new MyEvent.MatchOverStateEvent(mMatchDetails.getMatchId(),
                    mMatchDetails.getHalfMatchTime(),
                    mMatchDetails.getMatchState()));
        }

        // 是否显示直播标记（直接按钮）
        boolean isLiveing = !TextUtils.isEmpty(mMatchDetails.getLiveLink());
        // The live button shows only when the model has a live link. The sticky post keeps the
        // last LiveMarkEvent for subscribers that register later.
        if (isLiveing) {
            btnLive.setVisibility(View.VISIBLE);
        } else {
            btnLive.setVisibility(View.GONE);
        }
        // 发布直播标记（直接角标）
        EventBus.getDefault().postSticky(new MyEvent.LiveMarkEvent(mMatchDetails.getMatchId(), isLiveing));
    }

    /**
     * Returns true only for sale status 1, 2 or 3. Every launcher that takes no sale status
     * argument passes 3.
     */
    private boolean isSaled() {
        switch (mSaleStatus) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private void setLeagueRank() {
        // Each rank starts hidden. A positive numeric rank is shown through the rank_number
        // format. Otherwise the rank2 string is split on underscores and shown only when it has
        // exactly three parts, as the first and third joined by a colon: "x_y_z" gives "x:z".
        // Anything else leaves the rank hidden.
        mHomeRank.setVisibility(View.INVISIBLE);
        if (mMatchDetails.getHomeRank() > 0) {
            mHomeRank.setText(getString(R.string.rank_number, String.valueOf(mMatchDetails.getHomeRank())));
            mHomeRank.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(mMatchDetails.getHomeRank2())) {
                String[] rank2 = mMatchDetails.getHomeRank2().split("_");
                if (rank2.length == 3) {
                    mHomeRank.setText(rank2[0] + ":" + rank2[2]);
                    mHomeRank.setVisibility(View.VISIBLE);
                }
            }
        }

        mAwayRank.setVisibility(View.INVISIBLE);
        if (mMatchDetails.getAwayRank() > 0) {
            mAwayRank.setText(getString(R.string.rank_number, String.valueOf(mMatchDetails.getAwayRank())));
            mAwayRank.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(mMatchDetails.getAwayRank2())) {
                String[] rank2 = mMatchDetails.getAwayRank2().split("_");
                if (rank2.length == 3) {
                    mAwayRank.setText(rank2[0] + ":" + rank2[2]);
                    mAwayRank.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the full-match goals with the playing flag set, unlike setWholeScore.
     */
    private void setLiveScore() {
        if (mScoreView != null) {
            mScoreView.setHomeScore(mMatchDetails.getHomeWholeGoals());
            mScoreView.setAwayScore(mMatchDetails.getAwayWholeGoals());
            mScoreView.setPlaying(true);
        }
    }

    /**
     * Names of six or more characters are broken after the fourth character and drawn small, so
     * "ABCDEFG" becomes "ABCD" over "EFG". Five-character names are drawn small on one line, and
     * four or fewer use the big size. Sizes are set in pixels from dimension resources.
     */
    private void setTeamName(TextView textView, String teamName) {
        if (teamName == null) {
            textView.setText("");
        } else {
            if (teamName.length() >= 6) {
                teamName = teamName.substring(0, 4) + "\n" + teamName.substring(4);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.team_name_small_size));
            } else if (teamName.length() > 4) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.team_name_small_size));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.team_name_big_size));
            }
            textView.setText(teamName);
        }
    }

    /**
     * The start date shows only when DateUtils returns exactly two non-empty parts, which are
     * joined by a space; otherwise it stays hidden.
     */
    private void setStartTime() {
        if (!TextUtils.isEmpty(mMatchDetails.getMatchTime())) {
            String[] times = DateUtils.getDayString(mMatchDetails.getMatchTime());
            if (times != null && times.length == 2 && !TextUtils.isEmpty(times[0])
                    && !TextUtils.isEmpty(times[1])) {
                mStartDate.setText(times[0] + " " + times[1]);
                mStartDate.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setMatchState() {
        // The view is always made visible in green, but its text is set only when the model has a
        // match time. The kick-off time falls back to the match time when no start time is given.
        mMatchState.setVisibility(View.VISIBLE);
        mMatchState.setTextColor(getResources().getColor(R.color.green_standard));
        if (!TextUtils.isEmpty(mMatchDetails.getMatchTime())) {
            String startTime;
            if (TextUtils.isEmpty(mMatchDetails.getMatchStartTime())) {
                startTime = mMatchDetails.getMatchTime();
            } else {
                startTime = mMatchDetails.getMatchStartTime();
            }

            // For extra time, the total adds the over goals to the full-match goals. The penalty
            // part also adds the kick goals and is appended only if either side scored a penalty.
            // For example, full 1:1, over 0:0 and kicks 4:3 give 1:1 after extra time and 5:4
            // after penalties. A negative value on either side skips that part.
            if (mMatchDetails.getMatchState() == MatchState.OVER && !isNormalEnd(mMatchDetails)) {
                // 加时赛（点球赛）
                StringBuilder stateBuilder = new StringBuilder();
                if (mMatchDetails.getHomeOverGoals() >= 0 && mMatchDetails.getAwayOverGoals() >= 0) {
                    stateBuilder.append("加时结束 " + (mMatchDetails.getHomeWholeGoals() + mMatchDetails.getHomeOverGoals()) +
                            ":" + (mMatchDetails.getAwayWholeGoals() + mMatchDetails.getAwayOverGoals()));
                }
                if (mMatchDetails.getHomeKickGoals() >= 0 && mMatchDetails.getAwayKickGoals() >= 0) {
                    if (mMatchDetails.getHomeKickGoals() > 0 || mMatchDetails.getAwayKickGoals() > 0) {
                        stateBuilder.append(" 点球结束 " +
                                (mMatchDetails.getHomeWholeGoals() + mMatchDetails.getHomeOverGoals() + mMatchDetails.getHomeKickGoals()) +
                                ":" +
                                (mMatchDetails.getAwayWholeGoals() + mMatchDetails.getAwayOverGoals() + mMatchDetails.getAwayKickGoals()));
                    }
                }

                mMatchState.setText(stateBuilder.toString());
            } else {
                // Otherwise the timing text comes from DateUtils, using the state, kick-off time,
                // half-time info and server timestamp.
                mMatchState.setText(DateUtils.getMatchDuringTime(this,
                        mMatchDetails.getMatchState(),
                        startTime,
                        mMatchDetails.getHalfMatchTime(),
                        mMatchDetails.getTimeStamp(), true));
            }
        }
    }

    /**
     * A match ended normally when neither extra time nor penalties produced a goal. For each one,
     * a negative value on either side counts as none, and so do both values at or below zero. Over
     * 0:0 with kicks -1:-1 is normal; over 1:0 is not.
     */
    private boolean isNormalEnd(MatchDetailsModel matchDetail) {
        if ((matchDetail.getHomeOverGoals() < 0 || matchDetail.getAwayOverGoals() < 0
                || (matchDetail.getHomeOverGoals() <= 0 && matchDetail.getAwayOverGoals() <= 0))
                &&
                (matchDetail.getHomeKickGoals() < 0 || matchDetail.getAwayKickGoals() < 0
                        || (matchDetail.getHomeKickGoals() <= 0 && matchDetail.getAwayKickGoals() <= 0))) {
            return true;
        }
        return false;
    }

    private void setWholeScore() {
        if (mScoreView != null && mMatchDetails != null) {
            // Negative full-match goals mean no score is known, so VS is shown instead.
            if (mMatchDetails.getHomeWholeGoals() < 0 || mMatchDetails.getAwayWholeGoals() < 0) {
                setVs();
            } else {
                mScoreView.setHomeScore(mMatchDetails.getHomeWholeGoals());
                mScoreView.setAwayScore(mMatchDetails.getAwayWholeGoals());
                mScoreView.setPlaying(false);
            }
        }
    }

    private void setVs() {
        if (mScoreView != null) {
            mScoreView.showVs();
        }
    }

    private void setFollowCheckState(boolean isChecked) {
        // Besides the icon, this writes the flag into the model and sets RESULT_OK with the match
        // id and follow flag, so a caller that used launchForResult gets the latest state. It runs
        // on every updateUi as well as on a tap.
        if (isChecked) {
            mCheckAttention.setImageResource(R.drawable.mat_follow);
        } else {
            mCheckAttention.setImageResource(R.drawable.mat_unfollow);
        }
        mMatchDetails.setAttentioned(isChecked);
        {
            // 发送结果
            Intent data = new Intent();
            data.putExtra(KEY_MATCH_ID, mMatchDetails.getMatchId());
            data.putExtra(KEY_CONCERNED, isChecked);
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the header's left button, the live button and the follow button; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.header_left_menu:
                this.finish();
                break;
            case R.id.ib_live:
                onClickBtnLive();
                break;
            case R.id.ib_collection:
                setAttentionState();
                break;
            default:
                break;
        }
    }

    private void onClickBtnLive() {
        // The live link opens only when online and after the live window has started. Once the
        // window has ended, it opens only while the match is still in play.
        if (!NetUtils.isNetworkAvailable()) {
            AppToastUtil.showRequestErrorToast();
        } else if (!DateUtils.isLiveTimeStart(mMatchDetails.getMatchTime())) {
            AppToastUtil.showToast("直播尚未开始，请耐心等待");
        } else if (DateUtils.isLiveTimeEnd(mMatchDetails.getMatchTime()) && !MatchState.isFighting(mMatchDetails.getMatchState())) {
            AppToastUtil.showToast("直播已结束，请关注其他赛事");
        } else {
            // The link is URL-decoded, then the HTML entities &amp; and &nbsp; are replaced.
            // Example: "a%26b&amp;c" decodes to "a&b&amp;c" and ends as "a&b&c". URLDecoder also
            // turns '+' into a space.
            try {
                String url = mMatchDetails.getLiveLink();
                String decodeLink = URLDecoder.decode(url, "utf-8");
                String replaceDecodeLink = decodeLink.replaceAll("&amp;", "&").replaceAll("&nbsp;", " ");
                BrowserActivity.launchByExternalBrowser(this, replaceDecodeLink, false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.d(getClass(), "跳转咨询失败");
            }
        }
    }

    private void setAttentionState() {
        // Following needs loaded details, a non-empty belong date and a positive id; otherwise the
        // tap does nothing.
        if (mMatchDetails != null
                && !TextUtils.isEmpty(mMatchDetails.getBelongDate()) && mMatchId > 0) {
            boolean isChecked;
            if (!NetUtils.isNetworkAvailable()) {
                AppToastUtil.showToast("网络连接失败");
            } else {
                // The new state is the opposite of the model's. The event, the follow service call
                // and the icon update all happen at once, without waiting for a service result.
                if (!mMatchDetails.isAttentioned()) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                EventBus.getDefault().post(new MyEvent.MatchCollectionEvent(mMatchDetails.getMatchId(), isChecked));
                if (isChecked) {
                    MatchFollowService.followMatches(this, mMatchDetails.getBelongDate(), mMatchId);
                } else {
                    MatchFollowService.cancelMatches(this, mMatchDetails.getBelongDate(), mMatchId);
                }
                setFollowCheckState(isChecked);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The chat page gets the first chance at Back. Default handling runs only when chat is not
        // the current page or it returns false.
        MatchDetailsFragment f = getCurFragment();
        if (!(f instanceof ChatFragment) || !((ChatFragment) f).onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void openChatServiceIfNecessary() {
        // Asks the chat tab, if its fragment is a ChatFragment, to open its chat service. This is
        // called after every response.
        if (mPagerAdapter != null && mViewPager != null) {
            MatchDetailsFragment f = (MatchDetailsFragment) mPagerAdapter.getFragment(TAB_CHAT);
            if (f instanceof ChatFragment) {
                ((ChatFragment) f).openChatServiceIfNecessary();
            }
        }
    }

    @Override
    public int getLeagueId() {
        // Before the first response, these callback getters return placeholders: Integer.MIN_VALUE
        // for league id and state, 0 for ranks and "" for strings.
        return mMatchDetails == null ? Integer.MIN_VALUE : mMatchDetails.getLeagueId();
    }

    @Override
    public int getMatchId() {
        return mMatchId;
    }

    @Override
    public boolean getReverseFlag() {
        return mVsReverseFlag;
    }

    @Override
    public int getMatchState() {
        return mMatchDetails == null ? Integer.MIN_VALUE : mMatchDetails.getMatchState();
    }

    @Override
    public String getMatchTime() {
        return mMatchDetails == null ? "" : mMatchDetails.getMatchTime();
    }

    @Override
    public String getHomeName() {
        return mMatchDetails == null ? "" : mMatchDetails.getHomeName();
    }

    @Override
    public String getAwayName() {
        return mMatchDetails == null ? "" : mMatchDetails.getAwayName();
    }

    @Override
    public int getHomeRank() {
        return mMatchDetails == null ? 0 : mMatchDetails.getHomeRank();
    }

    @Override
    public int getAwayRank() {
        return mMatchDetails == null ? 0 : mMatchDetails.getAwayRank();
    }

    @Override
    public String getIssue() {
        String issue;
        // The launch issue wins. Otherwise the result is the model's belong date with each '-'
        // removed, so "12-34" gives "1234", or "" when neither exists.
        if (!TextUtils.isEmpty(mIssue)) {
            issue = mIssue;
        } else if (mMatchDetails == null) {
            issue = "";
        } else {
            String belongDate = mMatchDetails.getBelongDate();
            issue = TextUtils.isEmpty(belongDate) ? "" : belongDate.replace("-", "");
        }
        return issue;
    }

    @Override
    public int getSaleStatus() {
        return mSaleStatus;
    }

    @Override
    public void addIgnoreView(View view) {
        // Lets a fragment exclude a view from the staged layout's scroll handling; does nothing
        // before initUi.
        if (mScrollLayout != null) {
            mScrollLayout.addIgnoreView(view);
        }
    }

    @Override
    public void removeIgnoreView(View view) {
        if (mScrollLayout != null) {
            mScrollLayout.removeIgnoreView(view);
        }
    }

    public static void launchBySelf(Context context, int matchId, boolean reverse) {
        // NEW_TASK lets a non-activity context start the screen. No issue or tab is passed.
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Context context, String issue, int matchId, boolean reverse) {
        // CLEAR_TOP removes activities above an existing instance. If that instance receives the
        // intent through onNewIntent, it reloads for the new match.
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra(KEY_ISSUE, issue);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launch(Context context, int matchId, boolean reverse, int saleStatus) {
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, saleStatus);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launch(Context context, String issue, int matchId, int tab, boolean reverse) {
        // This is the only launcher that passes a tab, and setupTabs uses it when it is in range.
        Intent intent = new Intent(context, MatchDetailsActivity.class);
        intent.putExtra(KEY_ISSUE, issue);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_TAB, tab);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launchForResult(Fragment fragment, int requestCode, String issue, int matchId, boolean reverse) {
        // Started for a result, which setFollowCheckState fills with the follow state.
        Intent intent = new Intent(fragment.getActivity(), MatchDetailsActivity.class);
        intent.putExtra(KEY_ISSUE, issue);
        intent.putExtra(KEY_MATCH_ID, matchId);
        intent.putExtra(KEY_VS_REVERSE, reverse);
        intent.putExtra(KEY_SALE_STATUS, 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Requests here report through the listener set in requestMatchDetails, so this callback has
     * no work.
     */
    @Override
    public void downloadEnd(IModel response) {
    }

    @Override
    public void onNetError() {
    }
}
