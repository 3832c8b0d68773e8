/*
 * Hosts the team-management home screen: it requests the signed-in user's team info, then fills
 * its content area with a member page when the returned team id is non-empty, or with a default
 * page otherwise. Data flows from getUserTeamInfo through a DownloadJob to downloadEnded.
 * downloadEnded switches between two pull-to-refresh layouts and either replaces the child
 * fragment or updates the existing one. EventBus events and pull-down gestures all re-run the same
 * request, and isUpdate decides whether the next result refreshes existing children in place.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.UserInfoInTeam;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 管理主页主页
 * 
 */
public class ManageMainFragment extends BaseFragment implements Pullable, PullLayout.OnPullDownListener {

    // 下拉刷新控件
    private PullLayout mPullLayout;
    /**
     * Content-side pull layout, shown after a successful load; mPullLayout is the one shown on
     * failure, and both send their pull-downs to onPullDown.
     */
    private PullLayout mContentPlullLayout;
    private StatusView mStatusView;
    private LayoutInflater mInflater;
    /**
     * The single job held at a time; getUserTeamInfo cancels and drops any previous one before
     * creating a new one.
     */
    private DownloadJob mJob;
    private View mRootView;
    /**
     * Set by the team-info and user-info change events; when true, the next successful result
     * updates the existing child pages instead of building new ones, and it is cleared there.
     */
    private boolean isUpdate = false;
    protected FragmentTransaction mFragmentTransaction;
    private View mContentLayout;
    private MemberMainPageFragment memberMainPageFragment;
    private DefaultMainPageFragment mDefaultMainPageFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The inflated root is cached across view recreation; a View can have only one parent, so
        // a reused root is detached from its old container before being returned.
        if (mRootView == null) {
            // 避免重复加载布局
            mRootView = inflater.inflate(R.layout.activity_manage_main, container, false);
        } else {
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        mPullLayout = (PullLayout) mRootView.findViewById(R.id.pull_refresh);
        mPullLayout.setPullable(this);
        mPullLayout.setOnPullDownListener(this);
        mContentPlullLayout = (PullLayout) mRootView.findViewById(R.id.content_pull_refresh);
        mContentPlullLayout.setPullable(this);
        mContentPlullLayout.setOnPullDownListener(this);
        mContentLayout = mRootView.findViewById(R.id.management_main_content);
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_news_container_statusview);
        
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts here, before onActivityCreated switches the status view to its
        // loading state.
        getUserTeamInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mStatusView.showLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the onEventMainThread handlers below can start a
        // request at any point in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
    }

    private void getUserTeamInfo() {
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        // The constructor gets no listener; the fragment attaches itself below, and the result is
        // handled in downloadEnded, expected as a UserInfoInTeam. The params map starts empty and
        // is passed through ParamsTools.dealParamsTools.
        mJob = new DownloadJob(null, ServerUri.URL_USER_TEAM_INFO, new UserInfoInTeam(),
                ParamsTools.dealParamsTools(new HashMap<String, String>()));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void downloadEnded(IModel model) {
        // The transaction is begun on every result but is committed only on the success path that
        // builds a new child page.
        mFragmentTransaction = getChildFragmentManager().beginTransaction();
        // Any null or non-UserInfoInTeam result counts as failure: the outer layout returns with
        // an error tip and toast, and the content layout's pull is finished with -1 only if that
        // layout was visible.
        if (model == null || !(model instanceof UserInfoInTeam)) {
            mPullLayout.setVisibility(View.VISIBLE);
            if (mContentPlullLayout.getVisibility() == View.VISIBLE) {
                mContentPlullLayout.notifyPullDownHandled(-1);
            }
            mContentPlullLayout.setVisibility(View.GONE);
            // -1: pull-down finished with failure
            mPullLayout.notifyPullDownHandled(-1);
            mStatusView.showTipsWithDrawableTop(getString(R.string.tip_request_error),
                    R.drawable.icon_tableview_empty);
            AppToastUtil.showRequestErrorToast();
            return;
        } else {
            if (mContentPlullLayout.getVisibility() == View.VISIBLE) {
                // 0: pull-down finished successfully
                mContentPlullLayout.notifyPullDownHandled(0);
            }
            mContentPlullLayout.setVisibility(View.VISIBLE);
            mPullLayout.setVisibility(View.GONE);
        }
        UserInfoInTeam userInfoInTeam = (UserInfoInTeam) model;
        // isUpdate stays true after a failed load, because the failure path returns first, so a
        // later success still updates in place.
        if (isUpdate) {
            isUpdate = false;
            if (memberMainPageFragment != null) {
                memberMainPageFragment.updateUserInfo(userInfoInTeam);
            }
            if (mDefaultMainPageFragment != null) {
                mDefaultMainPageFragment.updateUserInfo(userInfoInTeam);
            }
        } else {
            // For example, a teamId of "" builds DefaultMainPageFragment from the original image
            // and team nickname, while any non-empty id builds MemberMainPageFragment with the
            // whole model.
            if (!TextUtils.isEmpty(userInfoInTeam.getTeamId())) {
                memberMainPageFragment = MemberMainPageFragment.newInstance(userInfoInTeam);
                mFragmentTransaction.replace(R.id.management_main_content, memberMainPageFragment);
            } else {
                mDefaultMainPageFragment = DefaultMainPageFragment.instances(userInfoInTeam.getOrigImg(),
                        userInfoInTeam.getNickInTeam());
                mFragmentTransaction.replace(R.id.management_main_content, mDefaultMainPageFragment);
            }
            // commitAllowingStateLoss lets the replace go through even when the result arrives
            // after the fragment's state was saved, where commit() would throw.
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void onEventMainThread(TeamManageEvents.ChangeTeamInfoEvent event) {
        isUpdate = true;
        getUserTeamInfo();
    }

    public void onEventMainThread(TeamManageEvents.ChangeUserInfoEvent event) {
        isUpdate = true;
        getUserTeamInfo();
    }

    /**
     * Unlike the two events above, this one does not set isUpdate. Unless a flag from an earlier
     * event is still pending, the result replaces the child page, so the screen can switch between
     * the member and default pages.
     */
    public void onEventMainThread(TeamManageEvents.FootballTeamStatusChangeEvent event) {
        getUserTeamInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any job still held and unregisters from the default EventBus, pairing with the
        // registration in onCreate.
        if (mJob != null) {
            mJob.cancel();
            mJob = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean canPullDown() {
        return true;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        // Both pull layouts land here, so first load, events and manual refresh all use the same
        // request.
        getUserTeamInfo();
        mStatusView.showLoading();
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.HIDE_CHILD;
    }

    @Override
    public void onNetError() {
    }

    @Override
    public void onResponseIntercept() {
    }
}
