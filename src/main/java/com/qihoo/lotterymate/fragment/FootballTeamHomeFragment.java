/*
 * Shows one football team's home screen: a header with logo, name and join button above a four-tab
 * pager, inside a scroll stage wrapped in a pull-to-refresh layout. A download job fetches the
 * team info. Its result arrives in downloadEnded, together with join-request results;
 * downloadEnded stores the model and then redraws the header, join button, title-bar menu, tab
 * hints and role-dependent tab state. Pull-down, EventBus events, the MemberInfoTools callback and
 * activity results all lead back to requestTeamInfo and per-tab onFragmentRefresh calls. The
 * shared mModel stays null until the first response, so most view updates check it first. The
 * arguments must be read in onViewCreated before initView builds the tabs.
 */
package com.qihoo.lotterymate.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateDynamicPostActivity;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.activity.FindTeamActivity;
import com.qihoo.lotterymate.activity.TeamFinanceMainActivity;
import com.qihoo.lotterymate.activity.TeamInfoActivity;
import com.qihoo.lotterymate.adapter.TabPagerAdapter;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.TeamCommonInfo;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.FilesUtil;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.MemberInfoTools;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.BaseDialog;
import com.qihoo.lotterymate.view.widget.MoreMenuPopWindow;
import com.qihoo.lotterymate.widgets.PagerSlidingTabStrip;
import com.qihoo.lotterymate.widgets.TeamMainStage;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * Listens for pager page changes and receives MemberInfoTools callbacks; both the info job and the
 * join job also set this fragment as their listener, so their results come back here.
 */
public class FootballTeamHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MemberInfoTools.OnRequestCallBack {
    private SimpleDraweeView mTeamLogo;
    private TextView mTeamName;
    private ImageView mTeamJoin;

    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private View mRootView;
    private DownloadJob mInfoJob;
    private DownloadJob mJoinJob;
    private TeamInfoModel mModel;
    private PullLayout mPullRefresh;
    private BaseDialog mJoinFootBallDialog;
    private EditText mJoinFootInputMsg;
    private PagerSlidingTabStrip tabStrip;
    private String teamId;
    /**
     * The verify-flag value that makes joining go through the message dialog instead of sending
     * the request at once.
     */
    private final String NEED_VERIFY = "1";

    private View mLayoutRemind;
    private TextView mReindHits;

    private View mPostForumBtn;
    private String[] tabTitle = null;
    private Bitmap bitmapLogo;
    private Bitmap bitmapApp;
    /**
     * A value from 0 to 3 picks a tab directly; any other value, 4 by default, lets
     * updateTabPosition pick one from the team's counts.
     */
    private int tabPosition = 0;
    private TeamMainStage mTeamMainStage;
    /**
     * Read from the sub_page argument, which newInstance does not put, so it is true only when a
     * caller adds that key; it changes the left header icon and what the left menu and pull-down
     * do.
     */
    private boolean isSubPage = false; //默认是点击TAB进入, 其他方式进入需置为true
    private byte[] mapBytes;
    private boolean isJoinSuccess = false;
    /**
     * Makes downloadEnded apply the requested tab only on the first team info response, so later
     * refreshes keep the tab the user is on.
     */
    private boolean isFirst = true;

    /**
     * The popup is cached together with the permission it was built for; showPopMenu compares the
     * two to decide whether to rebuild it.
     */
    private MoreMenuPopWindow mMoreMenuPopWindow = null;
    private boolean mMoreMenuHasManagerPermission = false;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    /**
     * 使用arguments传递数据
     *
     * @param teamId
     * @return
     */
    public static FootballTeamHomeFragment newInstance(String teamId, int tabPosition) {
        // The tab_position stored here is read back by initData, which falls back to 4 when the
        // key is missing.
        FootballTeamHomeFragment fragment = new FootballTeamHomeFragment();

        Bundle args = new Bundle();
        args.putString("team_id", teamId);
        args.putInt("tab_position", tabPosition);
        fragment.setArguments(args);

        return fragment;
    }

    public static FootballTeamHomeFragment newInstance(String teamId) {
        // Passes 4, which lies outside 0 to 3, so the tab is chosen from the team's content once
        // info arrives.
        return newInstance(teamId, 4);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. A reused view is first removed from
        // its old parent, because a view can have only one parent.
        if (mRootView == null)
            mRootView = inflater.inflate(R.layout.fragment_football_team_home, container, false);
        else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Unregistering first stops repeated onCreateView calls from registering the same
        // subscriber twice, which EventBus rejects; onDestroyView unregisters again.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);

        // Fallback image for sharing when no cached team logo exists; it is recycled in
        // onDestroyView.
        bitmapApp = ImageUtil.drawableToBitmap(getResources().getDrawable(R.drawable.app_logo));

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        // Any exception here, for instance when no logo bitmap was ever decoded, is ignored so
        // teardown still reaches super.onDestroyView.
        try {
            bitmapApp.recycle();
            bitmapLogo.recycle();
        } catch (Exception e) {
            //ignore
        }
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before initView, which uses teamId and tabTitle to build the tabs.
        initData();
        if (isSubPage) {
            initCustomeHeader(R.drawable.navigation_back, null, null);
        } else {
            initCustomeHeader(R.drawable.main_search, null, null);
        }
        titleBar.setRootViewClickable(true);
        initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than the view's, and removed in
        // onDestroy; onSuccess and onError finish the pull-down started in initView.
        MemberInfoTools.getInstance().addOnRequestCallBack(this);
    }

    @Override
    public void onDestroy() {
        MemberInfoTools.getInstance().removeOnRequestCallBack(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while no model is held; later refreshes go through pull-down, events or
        // activity results.
        if (mModel == null)
            requestTeamInfo(getActivity());
    }

    private void requestTeamInfo(Context activity) {
        // No request is made without a team id; this fragment is the job's listener, so the parsed
        // TeamInfoModel reaches downloadEnded.
        if (!TextUtils.isEmpty(teamId)) {
            mInfoJob = DownLoadJobFactory.creatDownLoadJob(activity, ServerUri.URL_TEAM_INFO, new TeamInfoModel(), ParamsTools.getTeamInfoByTeamId(teamId));
            mInfoJob.setDownloadJobListener(this);
            mInfoJob.start();
        }
    }

    private void initData() {
        try {
            // A missing arguments bundle throws here and is caught; the finally block then
            // finishes the host activity, because teamId is still empty.
            Bundle bundle = getArguments();
            teamId = bundle.getString("team_id");
            tabPosition = bundle.getInt("tab_position", 4);
            isSubPage = bundle.getBoolean("sub_page", false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (TextUtils.isEmpty(teamId)) {
                getActivity().finish();
            }
        }

        // Must hold at least four entries, since initView reads indexes 0 to 3.
        tabTitle = CommonUtils.getResources().getStringArray(R.array.team_tab_title);
    }

    private View findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    private void initView() {

        mTeamLogo = (SimpleDraweeView) findViewById(R.id.team_logo);
        // Clicks on the logo and on the name both go to onClick, which opens the team info screen.
        mTeamLogo.setOnClickListener(this);

        mTeamName = (TextView) findViewById(R.id.team_name);
        mTeamName.setOnClickListener(this);

        mTeamJoin = (ImageView) findViewById(R.id.join_football_team);

        // Every tab fragment gets this same bundle, which holds only the team id.
        Bundle argument = new Bundle();
        argument.putString("team_id", teamId);

        mViewPager = (ViewPager) findViewById(R.id.team_home_content);
        mTabsAdapter = new TabsAdapter(this, mViewPager);

        // This order fixes the indexes used everywhere else in the class: 0 forum posts, 1
        // matches, 2 members, 3 team data.
        mTabsAdapter.addTab(tabTitle[0], ForumPostListFragment.class, argument);
        mTabsAdapter.addTab(tabTitle[1], MatchListFragment.class, argument);
        mTabsAdapter.addTab(tabTitle[2], MemberListFragment.class, argument);
        mTabsAdapter.addTab(tabTitle[3], TeamDataFragment.class, argument);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(mViewPager);
        // The strip passes page changes on to this fragment, so onPageSelected updates the hints
        // and role state.
        tabStrip.setOnPageChangeListener(this);

        mLayoutRemind = findViewById(R.id.layout_not_remind);
        mReindHits = (TextView) findViewById(R.id.layout_not_remind_text);
        findViewById(R.id.tv_not_remind).setOnClickListener(this);
        findViewById(R.id.team_introduction).setOnClickListener(this);

        mPostForumBtn = findViewById(R.id.post_btn);
        mPostForumBtn.setOnClickListener(this);

        mPullRefresh = (PullLayout) findViewById(R.id.pull_refresh);
        mPullRefresh.setPullUpable(true);
        // Pull-down is allowed only while the scroll stage reports that it cannot pull down
        // itself; pull-up returns false.
        mPullRefresh.setPullable(new Pullable() {
            @Override
            public boolean canPullDown() {
                //自定义了可滚动控件后需要做出相应的改变
                return !mTeamMainStage.canPullDown();
            }

            @Override
            public boolean canPullUp() {
                return false;
            }
        });

        mPullRefresh.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pullLayout) {
                // A sub page refreshes only the open tab. On the main tab, the user's team info is
                // requested again first, and onSuccess or onError then finishes the pull.
                if (isSubPage) {
                    refreshCurTab();
                } else {
                    //球队主页运行过程中切换用户，需要重新请求用户信息，由于存在多个接口和依赖关系，需要统一处理
                    MemberInfoTools.getInstance().getUserTeamInfo();
                }
            }
        });
        mTeamMainStage = (TeamMainStage) findViewById(R.id.staged_scroll_Layout);
        mTeamMainStage.setAnchorView(findViewById(R.id.ancher_view));

        mTeamMainStage.setScrollableView(mViewPager);
        // Before moving itself, the stage asks the visible tab fragment whether it can still
        // scroll down.
        mTeamMainStage.setScrollDetector(new TeamMainStage.ScrollDetector() {
            @Override
            public boolean canScroll() {
                return getFragment(mViewPager.getCurrentItem()).canScrollDown();
            }
        });

        mTeamMainStage.returnInitState();

        mTeamMainStage.setOnScrollListener(new TeamMainStage.OnScrollListener() {
            @Override
            public void onScroll(int height, int totalHeight) {
                Log.d("height:" + height + "  totalHeight:" + totalHeight);
                // The title bar's background alpha and the title's opacity follow scroll progress.
                // With height 100 and totalHeight 400 the ratio is 0.25, so the alpha is (int)
                // 63.75 = 63 and the title is a quarter opaque.
                int bg = getResources().getColor(R.color.green_standard);
                int alpha = Color.alpha(bg);
                int newAlpha = (int) (255 * (height * 1.0f / totalHeight));
                int newColor = Color.argb(newAlpha, Color.red(bg), Color.green(bg), Color.blue(bg));
                titleBar.setTitleBarBackgroundColor(newColor);
                titleBar.setTitle(mTeamName.getText().toString());

                titleBar.getTitleView().setAlpha(height * 1.0f / totalHeight);
            }
        });

        // mModel is usually still null at this point, so the join button starts hidden and the
        // right menu gets the share icon until info arrives.
        updateJoinBtn();
        setRightMenuItem();
    }

    private void updateJoinBtn() {

        // With no model the button is invisible and disabled. State 0 shows the enabled join
        // image, state 1 the disabled verify image, and state 2 removes the button from the
        // layout; any other state keeps the previous visibility.
        if (mModel == null) {
            mTeamJoin.setVisibility(View.INVISIBLE);
            mTeamJoin.setEnabled(false);

        } else {
            if (mModel.getState() == 0) {
                mTeamJoin.setVisibility(View.VISIBLE);
                mTeamJoin.setBackgroundResource(R.drawable.join_in);
                mTeamJoin.setEnabled(true);
            } else if (mModel.getState() == 1) {
                mTeamJoin.setVisibility(View.VISIBLE);
                mTeamJoin.setBackgroundResource(R.drawable.verify_members);
                mTeamJoin.setEnabled(false);
            } else if (mModel.getState() == 2) {
                mTeamJoin.setVisibility(View.GONE);
                mTeamJoin.setEnabled(false);
            }
        }

        // The listener is attached in every state; in the disabled states, setEnabled(false) stops
        // clicks.
        mTeamJoin.setOnClickListener(this);
    }

    private void setRightMenuItem() {
        // Members get the more-menu icon and everyone else the share icon; both use the same id,
        // so onClick checks the role again to decide what to do.
        if (mModel != null && RolePermissionManager.isMember(mModel.getRole())) {
            titleBar.addRightMenu(new TitleBar.TitleMenu(R.drawable.team_leader_more, R.id.header_right_menu));
        } else {
            titleBar.addRightMenu(new TitleBar.TitleMenu(R.drawable.football_team_share, R.id.header_right_menu));
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        // A null response does not end a pull that is in progress.
        if (response != null) {
            // Any non-null response ends the pull with result 0, join responses included.
            mPullRefresh.notifyPullHandled(0);
            if (response instanceof TeamInfoModel) {
                mModel = (TeamInfoModel) response;
                // Passes the new role to the match and member tabs before the header is redrawn.
                refreshViews();
                mTeamLogo.setImageURI(Uri.parse(mModel.getTeamLogo()));
                mTeamName.setText(mModel.getTeamName());
                updateJoinBtn();
                setRightMenuItem();

                // Recomputes the post button and the hint bar for the open tab now that the role
                // is known.
                updateRemindText(mViewPager.getCurrentItem());

                if (isFirst) {
                    isFirst = false;
                    updateTabPosition();
                }

            } else if (response instanceof TeamCommonInfo) {
                TeamCommonInfo info = (TeamCommonInfo) response;
                // xCode 0 shows the disabled verify image and sets the shared need-refresh flag,
                // and xCode 10 hides the button; with any other code only the server message is
                // shown.
                if (info.getxCode() == 0) {
                    mTeamJoin.setBackgroundResource(R.drawable.verify_members);
                    mTeamJoin.setEnabled(false);
                    AppSharedPrefrence.setNeedRefresh(true);
                } else if (info.getxCode() == 10) {
                    //加入球队成功，刷新所有tab页，并且通知球队状态变化
                    mTeamJoin.setVisibility(View.GONE);
                    isJoinSuccess = true;

                    // This fragment is subscribed as well, so the event also triggers
                    // requestTeamInfo and a member list refresh here, besides refreshAllTabs
                    // below.
                    EventBus.getDefault().post(new TeamManageEvents.FootballTeamStatusChangeEvent());
                    refreshAllTabs();
                }
                AppToastUtil.showToast(info.getxMessage());
            }
        }
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        // -1 ends the pull as failed; onNetError and onError use the same value.
        mPullRefresh.notifyPullHandled(-1);
    }

    @Override
    public void onNetError() {
        mPullRefresh.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onResponseIntercept() {
    }

    /**
     * 刷新当前tab
     */
    private void refreshCurTab() {

        // Team info is fetched again along with the tab, so the role-based header state stays in
        // step with it.
        requestTeamInfo(null);

        // The event name is rfh_ followed by the open tab's fragment tag, or nothing when there is
        // no fragment.
        QHStatAgentHelper.onEvent(getActivity(), "rfh_" + getCurPageStr());
        BaseFragment curFragment = getFragment(mViewPager.getCurrentItem());
        if (curFragment != null) {
            curFragment.onFragmentRefresh();
        }
    }

    /**
     * 刷新所有tab
     */
    private void refreshAllTabs() {
        // getFragment returns null for indexes outside the adapter's range, and those tabs are
        // skipped.
        requestTeamInfo(null);

        BaseFragment matchFragment = getFragment(1);
        if (matchFragment != null) {
            matchFragment.onFragmentRefresh();
        }

        BaseFragment postListFragment = getFragment(0);
        if (postListFragment != null) {
            postListFragment.onFragmentRefresh();
        }

        BaseFragment memberFragment = getFragment(2);
        if (memberFragment != null) {
            memberFragment.onFragmentRefresh();
        }

        BaseFragment teamDataFragment = getFragment(3);
        if (teamDataFragment != null) {
            teamDataFragment.onFragmentRefresh();
        }
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        // Cancels only the info job; a join request keeps running.
        if (mInfoJob != null && mInfoJob.isRunning()) {
            mInfoJob.cancel();
        }
    }

    /**
     * 刷新成员列表
     */
    private void refreshMemberList() {
        // Refreshes only when index 2 really holds a MemberListFragment.
        BaseFragment thirdFragment = getFragment(2);
        if (thirdFragment instanceof MemberListFragment) {
            thirdFragment.onFragmentRefresh();
        }
    }

    //账户信息变化事件
    public void onEventMainThread(MyEvent.LoginEvent event) {
        // A login change can alter the user's role, so every tab and the team info are reloaded.
        refreshAllTabs();
    }

    //球队状态变化通知事件
    public void onEventMainThread(TeamManageEvents.FootballTeamStatusChangeEvent event) {
        // Status and permission changes both reload the team info and the member tab.
        requestTeamInfo(null);
        refreshMemberList();
    }

    //球队权限更改通知事件
    public void onEventMainThread(TeamManageEvents.MemberPermissionChangeEvent event) {
        requestTeamInfo(null);
        refreshMemberList();
    }

    //球队信息变更回调
    public void onEventMainThread(TeamManageEvents.ChangeTeamInfoEvent event) {
        requestTeamInfo(null);
    }

    private void refreshViews() {
        // onPageSelected can call this before mModel is set; the exception from getRole is then
        // caught and printed.
        try {
            BaseFragment matchFragment = getFragment(1);
            if (matchFragment instanceof MatchListFragment) {
                ((MatchListFragment) matchFragment).updateTeamLeader(RolePermissionManager.hasCreateAndModifyMatchPersimission(mModel.getRole()));
            }
            BaseFragment memberFragment = getFragment(2);
            if (memberFragment instanceof MemberListFragment) {
                ((MemberListFragment) memberFragment).updateRole(mModel.getRole());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BaseFragment getFragment(int tabIndex) {
        // Gives null for any index outside 0 to count minus 1 instead of asking the adapter.
        if (tabIndex < mTabsAdapter.getCount() && tabIndex >= 0)
            return (BaseFragment) mTabsAdapter.getFragment(tabIndex);
        else
            return null;
    }

    @Override
    protected BaseFragment getCurFragment() {
        return getFragment(mViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left_menu:
                // A sub page closes its activity; on the main tab the left icon opens team search.
                if (isSubPage)
                    getActivity().finish();
                else
                    FindTeamActivity.launch(getActivity());
                break;
            case R.id.header_right_menu:
                // Nothing happens before team info arrives.
                if (mModel != null) {

                    // Managers get the menu with the add-match row and plain members the menu
                    // without it; non-members share the team directly with the main and sub
                    // titles.
                    if (RolePermissionManager.hasManagerPermission(mModel.getRole())) {
                        showPopMenu(view, true);
                    } else {
                        if (RolePermissionManager.isMember(mModel.getRole())) {
                            showPopMenu(view, false);
                        } else {
                            QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_share");
                            shareTeam(mModel.getMainTitle(), mModel.getSubTitle());
                        }
                    }


                }
                break;
            case R.id.join_football_team:
                joinFootballTeam();
                break;

            case R.id.team_logo:
            case R.id.team_name:
                QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_logo");
                TeamInfoActivity.launch(getActivity(), teamId);
                break;

            case R.id.post_btn:
                CreateDynamicPostActivity.launch4Result(this, teamId);
                break;

            case R.id.tv_not_remind:
                QHStatAgentHelper.onEvent(getActivity(), "clk_" + getCurPageStr() + "_tips");
                // Turns off the hint for the open tab only: 1 for matches, 0 for posts, and any
                // other tab the member hint.
                if (mViewPager.getCurrentItem() == 1) {
                    AppSharedPrefrence.setMatchRemindShow(false);
                    mLayoutRemind.setVisibility(View.GONE);
                } else if (mViewPager.getCurrentItem() == 0) {
                    AppSharedPrefrence.setPostRemindShow(false);
                    mLayoutRemind.setVisibility(View.GONE);
                } else {
                    AppSharedPrefrence.setTeamMemberRemindShow(false);
                    mLayoutRemind.setVisibility(View.GONE);
                }
                break;
            case R.id.team_introduction:
                TeamInfoActivity.launch(getActivity(), teamId);
                break;
        }
    }

    private String getCurPageStr() {
        String str = "";
        try {
            // A missing fragment throws here, which leaves the empty string as the result.
            str = getFragment(mViewPager.getCurrentItem()).getFragmentTag();
        } catch (Exception e) {
        }
        return str;
    }

    private void showPopMenu(View view, boolean hasManagerPermission) {
        // The menu is built again whenever the permission passed differs from the one it was
        // built with. That permission decides whether the add-match row is hidden.
        if (mMoreMenuPopWindow == null || mMoreMenuHasManagerPermission != hasManagerPermission) {
            mMoreMenuHasManagerPermission = hasManagerPermission;
            mMoreMenuPopWindow = new MoreMenuPopWindow(getActivity());
            if (!hasManagerPermission)
                mMoreMenuPopWindow.hideAddMatchView();
            mMoreMenuPopWindow.setListener(new MoreMenuPopWindow.onSelectListener() {
                @Override
                public void onClick(int pos) {
                    // Row 0 creates a match, row 1 shares an invite using the invite titles, and
                    // row 2 opens team finance with the role and the team id.
                    if (pos == 0) {
                        CreateMatchActivity.startActivity(getActivity(), teamId);
                    } else if (pos == 1) {
                        QHStatAgentHelper.onEvent(getActivity(), "clk" + getFragmentTag() + "1_share");
                        shareTeam(mModel.getInviteMainTitle(), mModel.getInviteSubTitle());
                    } else if (pos == 2) {
                        TeamFinanceMainActivity.Launch(getActivity(), mModel.getRole(), mModel.getTeamId());
                    }
                }
            });
        }

        // Rotates the menu icon open when the popup shows and back when it is dismissed; the
        // dismiss listener is set again on each show.
        final Animation openAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_open);
        final View rightMenuView = titleBar.getRightMemuView(R.id.header_right_menu);
        rightMenuView.startAnimation(openAnimation);

        mMoreMenuPopWindow.showAsDropDown(view);
        mMoreMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation closeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_close);
                rightMenuView.startAnimation(closeAnimation);
            }
        });
    }


    private void shareTeam(String mainTitle, String subTitle) {
        // Tries the logo bitmap decoded by an earlier share first, then the logo file in Fresco's
        // disk cache, then the app logo; the last argument is true for the team logo and false for
        // the app logo.
        if (bitmapLogo != null && !bitmapLogo.isRecycled()) {
            ShareSdk.getInstance().shareUrlWithImage(getActivity(), mainTitle, mModel.getTeamUrl(), subTitle, bitmapLogo, true);
        } else {
            if (FilesUtil.isImageDownloadedByFresco(Uri.parse(mModel.getTeamLogo()))) {
                File file = FilesUtil.getFrescoCachedImageOnDisk(Uri.parse(mModel.getTeamLogo()));
                // The decoded logo is kept for later shares and recycled in onDestroyView.
                bitmapLogo = BitmapFactory.decodeFile(file.getPath());
                ShareSdk.getInstance().shareUrlWithImage(getActivity(), mainTitle, mModel.getTeamUrl(), subTitle, bitmapLogo, true);
            } else {
                ShareSdk.getInstance().shareUrlWithImage(getActivity(), mainTitle, mModel.getTeamUrl(), subTitle, bitmapApp, false);
            }
        }
    }


    private void joinFootballTeam() {
        // A user whose session already holds a team id is stopped with a toast before any request
        // is sent.
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getTeamId())) {
            AppToastUtil.showToast("您已经有所属球队");
            return;
        }

        if (mModel == null)
            return;

        // A verify flag equal to NEED_VERIFY opens a dialog that asks for an application message;
        // any other flag sends the request at once with an empty message.
        if (mModel.getVerifyFlag().equals(NEED_VERIFY)) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.join_football_team_request, null);
            mJoinFootInputMsg = (EditText) contentView.findViewById(R.id.request_msg);
            // Caps the application message at 40 through LengthFilter.
            mJoinFootInputMsg.setFilters(new InputFilter[]{new LengthFilter(40)});
            // A new dialog and EditText are built on each click, so mJoinFootInputMsg points to
            // the field of the dialog just built.
            mJoinFootBallDialog = new BaseDialog.Builder(getActivity())
                    .setTitle("加盟球队")
                    .setContentView(contentView)
                    .setCancelBtn("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mJoinFootBallDialog.dismiss();
                            hidenDialogInputMethod();
                        }
                    })
                    .setOkBtn("提交申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the typed text, then closes the dialog, clears the field and
                            // hides the keyboard.
                            joinFootballTeamRequest(mJoinFootInputMsg.getText().toString());
                            mJoinFootBallDialog.dismiss();
                            mJoinFootInputMsg.setText("");
                            hidenDialogInputMethod();
                        }
                    })
                    .createDialog();
            if (!mJoinFootBallDialog.isShowing()) {
                mJoinFootBallDialog.show();
                showDialogInputMethod();
            }
        } else {
            joinFootballTeamRequest("");
        }
    }

    private void showDialogInputMethod() {
        // Runs 100 ms later on a handler bound to the calling thread, after show() has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showInputMethod(mJoinFootInputMsg);
            }
        }, 100);
    }


    private void hidenDialogInputMethod() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is disabled before the keyboard is hidden.
                mJoinFootInputMsg.setEnabled(false);
                CommonUtils.hideInputMethod(mJoinFootInputMsg);
            }
        }, 100);
    }

    private void joinFootballTeamRequest(String remark) {

        // Cancels a pending join job first, so only the newest join job is kept.
        if (mJoinJob != null) {
            mJoinJob.cancel();
            mJoinJob = null;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("applyTeamId", teamId);
        map.put("applyMessage", remark);

        // Built directly rather than through DownLoadJobFactory; its TeamCommonInfo result is
        // handled in the matching branch of downloadEnded.
        mJoinJob = new DownloadJob(getActivity(), ServerUri.URL_JOIN_TEAM, new TeamCommonInfo(), ParamsTools.dealParamsTools(map));
        mJoinJob.setDownloadJobListener(this);
        mJoinJob.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        refreshViews();

        updateRemindText(pos);
    }

    private void updateRemindText(int pos) {
        // The post button shows only on tab 0, and only for members.
        if (pos == 0 && mModel != null && RolePermissionManager.isMember(mModel.getRole()))
            mPostForumBtn.setVisibility(View.VISIBLE);
        else
            mPostForumBtn.setVisibility(View.GONE);

        // Each hint needs its shared-preference flag still on, plus a permission: tab 1 needs
        // match-edit permission, and tabs 2 and 0 need manager permission. For example, a manager
        // on tab 0 with the post flag on sees the post hint; after tv_not_remind is tapped the
        // flag is off and the bar stays hidden.
        if (pos == 1 && mModel != null && RolePermissionManager.hasCreateAndModifyMatchPersimission(mModel.getRole()) && AppSharedPrefrence.isMatchRemindShow()) {
            mLayoutRemind.setVisibility(View.VISIBLE);
            mReindHits.setText(R.string.match_list_remind_tips);
        } else if (pos == 2 && mModel != null && RolePermissionManager.hasManagerPermission(mModel.getRole()) && AppSharedPrefrence.isTeamMemberRemindShow()) {
            mReindHits.setText(R.string.member_list_remind_tips);
            mLayoutRemind.setVisibility(View.VISIBLE);
        } else if (pos == 0 && mModel != null && RolePermissionManager.hasManagerPermission(mModel.getRole()) && AppSharedPrefrence.isPostRemindShow()) {
            mReindHits.setText(R.string.post_list_remind_tips);
            mLayoutRemind.setVisibility(View.VISIBLE);
        } else {
            mLayoutRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public class TabsAdapter extends TabPagerAdapter {

        public TabsAdapter(Fragment parent, ViewPager pager) {
            super(parent, pager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to "TAB" when the titles are not loaded yet or the position is out of
            // range.
            return (tabTitle != null && position >= 0 && position < tabTitle.length) ?
                    tabTitle[position] : "TAB";
        }
    }

    public static final int REQUST_CODE_CHANGE_BASIC_INFO = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 refreshes tab 0 whatever the result. REQUST_CODE_CHANGE_BASIC_INFO and 10112
        // act only on RESULT_OK: the first fetches team info again, the second refreshes the open
        // tab.
        switch (requestCode) {
            case 102: {
                BaseFragment baseFragment = getFragment(0);
                baseFragment.onFragmentRefresh();
                break;
            }
            case REQUST_CODE_CHANGE_BASIC_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    requestTeamInfo(null);
                }
                break;
            case 10112:
                if (resultCode == Activity.RESULT_OK) {
                    BaseFragment baseFragment = getFragment(mViewPager.getCurrentItem());
                    baseFragment.onFragmentRefresh();
                }
                break;
        }
    }

    @Override
    public void onSuccess(UserInfoInTeam userInfo, boolean hasTeamChanged) {
        //更新授权管理状态
        if (!TextUtils.isEmpty(userInfo.getTeamId())) {
            // A user with a team refreshes every tab, and the resulting team info response ends
            // the pull; without a team the pull-down is ended directly.
            refreshAllTabs();
        } else {
            mPullRefresh.notifyPullDownHandled(0);
        }
    }

    @Override
    public void onError() {
        // A failed user-info request ends the pull as failed and shows the request-error toast.
        mPullRefresh.notifyPullHandled(-1);
        AppToastUtil.showRequestErrorToast();
    }

    public void showTab(int currentManageTab) {
        // Stores the tab and applies it at once when info and the pager exist; otherwise
        // updateTabPosition does nothing and the stored value is used when the first info arrives.
        tabPosition = currentManageTab;
        updateTabPosition();
    }

    private void updateTabPosition() {
        if (mModel != null && mViewPager != null) {
            // A value from 0 to 3 selects that tab without animation. Otherwise the first tab with
            // content wins, checking comments, then matches, then players, with data as the last
            // choice. For example, 0 comments and 2 matches give tab 1, and 0 comments, 0 matches
            // and players "5" give tab 2.
            if (tabPosition < 4 && tabPosition >= 0) {
                mViewPager.setCurrentItem(tabPosition, false);
            } else {
                if (mModel.getTotalComment() > 0) {
                    mViewPager.setCurrentItem(0, false);
                } else if (mModel.getTotalMatches() > 0) {
                    mViewPager.setCurrentItem(1, false);
                } else {
                    // The player total comes as a string and is parsed as an integer here.
                    if (Integer.parseInt(mModel.getTotalPlayers()) > 0)
                        mViewPager.setCurrentItem(2, false);
                    else
                        mViewPager.setCurrentItem(3, false);
                }
            }
        }
    }
}
