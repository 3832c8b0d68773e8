/*
 * Shows one match, training session or party record. The launching intent carries either a record
 * id or a serialized record. A DownloadJob fetches fresh details from the server, and once a
 * record is available the screen builds a type-specific header and a tabbed pager. The header
 * helper and tab adapter are created only on the first good update; later updates refresh the
 * header and reselect a tab. Pull-down, login events and a successful member-check result rerun
 * the fetch and refresh tab fragments, scrolling fades the title bar in, and the share button
 * shares the record link with its home logo.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.imagepipeline.datasource.SimpleBitmapDataSubscriber;
import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lottery.sharesdk.utils.Utils;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.TabPagerAdapter;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.model.MatchInfo;
import com.qihoo.lotterymate.model.MatchListModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.view.helper.match.HeaderHelper;
import com.qihoo.lotterymate.view.helper.match.MatchHeaderViewHelper;
import com.qihoo.lotterymate.view.helper.match.PartyHeaderViewHelper;
import com.qihoo.lotterymate.view.helper.match.TrainingHeaderViewHelper;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.StagedScrollLayout;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 赛事 主页面
 */
public class MatchHomePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Besides being intent extras, KEY_MATCH_ID, KEY_TEAM_ID, KEY_MATCH_STATE and KEY_MATCH_TYPE
     * are the keys of the bundle handed to the header helper, and KEY_MATCH_ID is also the request
     * parameter name.
     */
    public static final String KEY_MATCH_ID = "matchId";
    public static final String KEY_TEAM_ID = "teamId";
    public static final String KEY_MATCH_STATE = "matchState";
    public static final String KEY_MATCH_TYPE = "matchType";
    private static final String KEY_MATCH_RECORD = "match_record";
    private static final String KEY_TAB_POSITION = "tab_position";
    /**
     * Used when the launching context is an Activity, so that caller can receive this screen's
     * result, such as the RESULT_OK set when the record turns out to be missing.
     */
    public static final int ACTIVITY_REQUEST_CODE = 0x2780;

    /**
     * Compared with the record's getType() to pick the header helper; any value other than 1 or 2
     * falls to the party header.
     */
    public static final int TYPE_MATCH = 1;    //赛事
    public static final int TYPE_TRAINING = 2; //训练
    public static final int TYPE_PARTY = 3;    //聚会

    //赛事/训练/聚会 的列表位置
    public static final String TAB_POSITION = KEY_TAB_POSITION;
    /**
     * Tab indexes; a requested start tab of TAB_AUTO_LIST is always replaced by the statistic or
     * member tab in updateMatchInfo.
     */
    public static final int TAB_MEMBER = 0;
    public static final int TAB_STATISTIC = 1;//赛后统计
    public static final int TAB_GOAL_LIVE = 2;//进球直播
    public static final int TAB_AUTO_LIST = 3;//事件列表

    /**
     * The single outstanding info request; replaced on each fetch and cancelled in onDestroy.
     */
    private DownloadJob mJob;
    private String mMatchId;
    private MatchListModel.MatchRecord mMatchRecord;
    private FrameLayout mHeaderContentLayout;
    private HeaderHelper mHeaderHelper;
    private TabsAdapter mTabsAdapter;
    /**
     * Requested start tab, later overwritten by onPageSelected so a refetch keeps the tab the user
     * is on.
     */
    private int tabPosition = 0;
    private PagerSlidingTabStrip tabStrip;

    private PullLayout mPullRefresh;
    private ViewPager mViewPager;
    private StagedScrollLayout mStagedScrollLayout;
    private StatusView mStatusView;

    /**
     * Opens on the member tab.
     */
    public static void lunch(Context context, String matchID) {
        lunch(context, matchID, TAB_MEMBER);
    }

    /**
     * Only the id is passed, so nothing is drawn until the server reply arrives.
     */
    public static void lunch(Context context, String matchID, int tab_position) {
        Intent starter = new Intent(context, MatchHomePageActivity.class);
        starter.putExtra(KEY_MATCH_ID, matchID);
        starter.putExtra(KEY_TAB_POSITION, tab_position);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(starter);
        }
    }

    /**
     * Passing the whole record lets the header and tabs be drawn before the network reply arrives.
     */
    public static void lunch(Context context, MatchListModel.MatchRecord model, int tab_position) {
        Intent starter = new Intent(context, MatchHomePageActivity.class);
        starter.putExtra(KEY_MATCH_RECORD, model);
        starter.putExtra(KEY_TAB_POSITION, tab_position);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(starter);
        }
    }

    /**
     * Same as lunch with TAB_STATISTIC.
     */
    public static void lunchStatistics(Context context, String matchID) {
        Intent starter = new Intent(context, MatchHomePageActivity.class);
        starter.putExtra(KEY_MATCH_ID, matchID);
        starter.putExtra(KEY_TAB_POSITION, TAB_STATISTIC);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, ACTIVITY_REQUEST_CODE);
        } else {
            context.startActivity(starter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_home_page);
        // initData must come before initView, which reads mMatchRecord and mMatchId to draw and
        // fetch.
        initData();

        initCustomeHeader(R.drawable.navigation_back, null, R.drawable.football_team_share);
        setTitleBarBackground(R.color.transparent);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this repeats initView's fetch; getMatchInfo cancels the earlier job, so
        // only one request stays live.
        if (!TextUtils.isEmpty(mMatchId) && mMatchRecord == null) {
            getMatchInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown so a late reply does not reach this activity's views.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        super.onDestroy();
    }

    private void initData() {
        // Any exception while reading extras is swallowed; fields read before it keep their
        // values.
        try {
            mMatchId = getIntent().getStringExtra(KEY_MATCH_ID);
            mMatchRecord = (MatchListModel.MatchRecord) getIntent().getSerializableExtra(KEY_MATCH_RECORD);
            tabPosition = getIntent().getIntExtra(KEY_TAB_POSITION, 0);
        } catch (Exception e) {
        }

        // When launched with a record instead of an id, the id is taken from that record.
        if (TextUtils.isEmpty(mMatchId)) {
            mMatchId = mMatchRecord.getMatchId();
        }

    }

    /**
     * The reply arrives through this activity's listener methods: downloadEnd, onNetError or
     * onIntercept.
     */
    private void getMatchInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_MATCH_ID, mMatchId);
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        // The empty MatchInfo is the model the reply is parsed into.
        mJob = (new DownloadJob(null, ServerUri.URL_GET_MATCH_INFO, new MatchInfo(), ParamsTools.dealParamsTools(params)));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    /**
     * Returns null until the first record update has created the adapter.
     */
    private BaseFragment getFragment(int index) {
        return mTabsAdapter == null ? null : (BaseFragment) mTabsAdapter.getFragment(index);
    }

    private void initView() {
        mStatusView = (StatusView) findViewById(R.id.status_view);
        // Shown later only as loading or an error tip, and only while the staged layout is not yet
        // visible.
        mStatusView.hide();
        mHeaderContentLayout = (FrameLayout) findViewById(R.id.header_content);
        mPullRefresh = (PullLayout) findViewById(R.id.pull_refresh);
        mPullRefresh.setPullUpable(true);
        // Pull-up is disabled; pull-down is offered only when the staged layout's canPullDown
        // returns false.
        mPullRefresh.setPullable(new Pullable() {

            @Override
            public boolean canPullUp() {
                return false;
            }

            @Override
            public boolean canPullDown() {
                return !mStagedScrollLayout.canPullDown();
            }
        });
        mPullRefresh.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pullLayout) {
                // Only the visible tab refreshes here. The pull is closed later by downloadEnd,
                // onNetError or onIntercept, or at once with code 0 when there is no id.
                BaseFragment fragment = getFragment(mViewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.onFragmentRefresh();
                }
                if (!TextUtils.isEmpty(mMatchId)) {
                    if (mStagedScrollLayout.getVisibility() != View.VISIBLE) {
                        mStatusView.showLoading();
                    }
                    getMatchInfo();
                } else {
                    mPullRefresh.notifyPullHandled(0);
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.match_home_content);
        mStagedScrollLayout = (StagedScrollLayout) findViewById(R.id.match_home_staged_layout);
        // The staged layout scrolls the header up to the anchor view and then lets the pager
        // scroll.
        mStagedScrollLayout.setAnchorView(findViewById(R.id.ancher_view));
        mStagedScrollLayout.setScrollableView(mViewPager);
        mStagedScrollLayout.setScrollDetector(new StagedScrollLayout.ScrollDetector() {

            @Override
            public boolean canScroll() {
                BaseFragment fragment = getFragment(mViewPager.getCurrentItem());
                // With no fragment yet, scrolling is allowed.
                return fragment != null ? fragment.canScrollDown() : true;
            }
        });
        mStagedScrollLayout.returnInitState();
        mStagedScrollLayout.setOnScrollListener(new StagedScrollLayout.OnScrollListener() {

            @Override
            public void onScroll(int top, int height) {
                Log.d("height:" + top + "  totalHeight:" + height);

                // Title bar alpha grows with top/height: top 150 of height 300 gives 0.5 × 255,
                // truncated to 127, a half-transparent green. Top 0 gives a fully transparent bar.
                int color = getResources().getColor(R.color.green_standard);
                int alpha = Color.alpha(color);
                int newAlpha = (int) ((1.0f * top) / height * 255);
                int newcolor = Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
                titleBar.setTitleBarBackgroundColor(newcolor);
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setOnPageChangeListener(this);
        // A record from the intent is drawn immediately, and the fetch below still runs to replace
        // it with server data.
        if (mMatchRecord != null) {
            updateMatchInfo();
        }
        getMatchInfo();
    }

    @Override
    public void onEventMainThread(MyEvent.LoginEvent event) {
        // The null check in the loop condition skips everything before the adapter exists; after
        // login every tab refreshes, not just the visible one.
        for (int i = 0; mTabsAdapter != null && i < mTabsAdapter.getCount(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment != null) {
                fragment.onFragmentRefresh();
            }
        }
        if (!TextUtils.isEmpty(mMatchId)) {
            getMatchInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the member-check screen's result is handled. On RESULT_OK the info is refetched
            // and every tab refreshes, and exceptions are caught per fragment so one failure does
            // not stop the rest.
            case PreMemberCheckActivity.ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(mMatchId)) {
                        getMatchInfo();
                    }
                    for (int i = 0; i < mTabsAdapter.getCount(); i++) {
                        try {
                            getFragment(i).onFragmentRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    private void updateMatchInfo() {
        // A record without an id or home name counts as nonexistent: toast, RESULT_OK for the
        // caller, and close.
        if (TextUtils.isEmpty(mMatchRecord.getMatchId())
                || TextUtils.isEmpty(mMatchRecord.getHomeName())) {
            AppToastUtil.showToast(getString(R.string.no_such_match));
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The header type is fixed by the first good record; later records reuse this helper even
        // if their type differs.
        if (mHeaderHelper == null) {
            mHeaderContentLayout.removeAllViews();
            mStagedScrollLayout.setVisibility(View.VISIBLE);
            mStatusView.hide();
            if (mMatchRecord.getType() == TYPE_MATCH) {
                mHeaderHelper = new MatchHeaderViewHelper(this, mHeaderContentLayout);
            } else if (mMatchRecord.getType() == TYPE_TRAINING) {
                mHeaderHelper = new TrainingHeaderViewHelper(this, mHeaderContentLayout);
            } else {//TYPE_PARTY
                mHeaderHelper = new PartyHeaderViewHelper(this, mHeaderContentLayout);
            }
            mHeaderContentLayout.addView(mHeaderHelper.getHeaderView());
        }
        mHeaderHelper.updateHeadView(mMatchRecord);

        // Built once. Titles come from the header helper, which also gets the adapter and a bundle
        // holding the home team id, match state, match id and type.
        if (mTabsAdapter == null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TEAM_ID, mMatchRecord.getHomeId());
            bundle.putInt(KEY_MATCH_STATE, mMatchRecord.getMatchState());
            bundle.putString(KEY_MATCH_ID, mMatchRecord.getMatchId());
            bundle.putInt(KEY_MATCH_TYPE, mMatchRecord.getType());
            mTabsAdapter = new TabsAdapter(this, mViewPager);
            mTabsAdapter.setTabTitle(mHeaderHelper.getTabTitls());
            mHeaderHelper.setTabsAdapter(mTabsAdapter, bundle);
            tabStrip.setViewPager(mViewPager);
        }

        // Fallback start tab: statistic if the record is over, otherwise member. For example, a
        // request for tab 3 on a finished match becomes tab 1 even when the adapter has four tabs.
        if (tabPosition >= mTabsAdapter.getCount() || tabPosition < 0 || tabPosition == TAB_AUTO_LIST) {
            if (mMatchRecord.isOver()) {
                tabPosition = TAB_STATISTIC;
            } else {
                tabPosition = TAB_MEMBER;
            }
        }
        // false switches without a page animation.
        mViewPager.setCurrentItem(tabPosition, false);
    }

    @Override
    public void downloadEnd(IModel object) {
        // Any non-null reply closes the pull with code 0 before its content is checked.
        if (object != null) {
            mPullRefresh.notifyPullHandled(0);
            if (object instanceof MatchInfo) {
                MatchInfo info = (MatchInfo) object;
                // Code "0" means success. Otherwise the server message is shown, a list-change
                // event is posted so match lists refresh, and the screen closes.
                if (info.getXCode().equals("0")) {
                    mMatchRecord = info.getXValue();
                    updateMatchInfo();
                } else {
                    AppToastUtil.showToast(info.getXMessage());
                    //通知比赛列表刷新
                    EventBus.getDefault().post(new TeamManageEvents.MatchListChangeEvent());
                    finish();
                }
            }
        }
    }

    @Override
    public void onNetError() {
        // -1 closes the pull as failed; the empty tip appears only if no record has been drawn
        // yet.
        mPullRefresh.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
        if (mStagedScrollLayout.getVisibility() != View.VISIBLE) {
            mStatusView.showEmptyTips(getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        // After the base class handles the interception, the pull is closed as failed.
        mPullRefresh.notifyPullHandled(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.header_right_menu:
                if (mMatchRecord == null) {
                    break;
                }
                // The first share loads the home logo and caches its bytes in mapBytes, and later
                // shares decode those bytes without loading again.
                if (mapBytes == null) {
                    ImageUtil.loadBitmapByFresco(mMatchRecord.getHomeLogo(), new SimpleBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                            // The share starts from inside the load callback, as soon as the logo
                            // bitmap arrives.
                            mapBytes = Utils.bmpToByteArray(bitmap, false);
                            ShareSdk.getInstance().shareUrlWithImage(MatchHomePageActivity.this, mMatchRecord.getMainTitle(),
                                    mMatchRecord.getMatchUrl(), mMatchRecord.getSubTitle(), BitmapFactory.decodeByteArray(mapBytes, 0, mapBytes.length), true);
                        }
                    });
                } else {
                    ShareSdk.getInstance().shareUrlWithImage(MatchHomePageActivity.this, mMatchRecord.getMainTitle(),
                            mMatchRecord.getMatchUrl(), mMatchRecord.getSubTitle(), BitmapFactory.decodeByteArray(mapBytes, 0, mapBytes.length), true);
                }
                break;
        }
    }

    /**
     * Cached home logo bytes; null until the first share loads them.
     */
    private byte[] mapBytes;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Remembered so the next updateMatchInfo reselects the tab the user is on.
        tabPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pager adapter whose titles are set from the header helper; any position outside the title
     * array shows "TAB".
     */
    public class TabsAdapter extends TabPagerAdapter {
        private String[] tabTitle;

        public void setTabTitle(String[] titles) {
            tabTitle = titles;
        }

        public TabsAdapter(FragmentActivity activity, ViewPager pager) {
            super(activity, pager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle != null && position >= 0 && position < tabTitle.length ? tabTitle[position] : "TAB";
        }
    }
}
