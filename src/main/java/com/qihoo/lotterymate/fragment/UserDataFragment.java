/*
 * Shows one user's statistics as a vertical list of section titles and rows inside a view pager
 * page. The root view is inflated once and reused each time the view is created again. The id read
 * from the arguments under "qid" is sent by a network job started when the activity is created
 * (with a loading indicator) and again on refresh (without one). The fragment is the job's
 * listener: a zero code stores the value and rebuilds the rows, a non-zero code shows the server
 * message, and a network error shows error tips. Any running job is cancelled before a new one
 * starts and when the view is destroyed.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.UserDataModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.UserDataAdapter;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据
 */
public class UserDataFragment extends BaseFragment {

    /**
     * Sent as the request parameter; stays null when the fragment has no arguments.
     */
    private String mQid;
    private UserDataAdapter mAdapter;
    /**
     * The current request, kept so resetJob can cancel it.
     */
    private DownloadJob mJob;
    /**
     * Last successful payload; refreshData does nothing while it is null.
     */
    private UserDataModel.UserDataValue mValue;

    /**
     * Cached across onCreateView calls so the same view tree is returned each time.
     */
    private View mRootView;
    private StatusView mStatusView;
    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates without a parent; later calls detach the cached view from its
        // old parent, because a view can have only one parent and adding one that is still
        // attached throws.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_team_data, null);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(mRootView);
            }
        }

        // Arguments are read again on every view creation, so mQid is set before onActivityCreated
        // sends the request.
        initData();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.team_data_list_view);

        mRecyclerView.setBackgroundResource(CommonUtils.getResColor(R.color.transparent));
        // A new adapter is made for every view creation, so rows appear only after the request
        // from onActivityCreated returns.
        mAdapter = new UserDataAdapter(getActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, which requestUserData needs because it calls mStatusView.
        requestUserData(true);
    }


    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onFragmentRefresh() {
        // A refresh shows no loading overlay, so the current rows stay visible until the response
        // replaces them.
        requestUserData(false);
    }

    @Override
    public boolean canScrollDown() {
        return ListViewHelper.canPullDown(mRecyclerView);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQid = bundle.getString("qid");
        }
    }

    private void requestUserData(boolean isShowLoading) {
        // Cancelling first keeps an older request that is still running from finishing after the
        // new one.
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_PERSONAL_STAT, new UserDataModel(),
                ParamsTools.getQidParams(mQid));
        // Results arrive in downloadEnded, or in onNetError on failure.
        mJob.setDownloadJobListener(this);
        mJob.start();
        if (isShowLoading) {
            mStatusView.showLoading();
        }
    }

    /**
     * Builds the sections in a fixed order: basic info, teams (only when there are any),
     * wins/draws/losses, goals and assists, then attendance, each headed by a title item.
     */
    private void refreshData() {
        if (null != mValue) {
            List<BaseRecyclerItem> items = new ArrayList<>();

            items.add(new UserDataAdapter.UserDataTitleItem(CommonUtils.getResString(R.string.basic_info)));
            items.add(new UserDataAdapter.UserDataBasicInfoItem(mValue.getBaseInfo().getHeight(), mValue.getBaseInfo().getWeight(), mValue.getBaseInfo().getAge()));

            //球队信息
            List<UserDataModel.TeamInfo> teamInfos = mValue.getTeamInfo();
            if (teamInfos.size() > 0) {
                items.add(new UserDataAdapter.UserDataTitleItem(CommonUtils.getResString(R.string.user_teams)));
                // Inside this branch the size is at least 1, so this case means exactly one team
                // and gets a single-team row; two or more teams share one UserDataTeamItemMore
                // holding the whole list.
                if (teamInfos.size() <= 1) {
                    items.add(new UserDataAdapter.UserDataTeamItem(mValue.getTeamInfo().get(0)));
                } else {
                    items.add(new UserDataAdapter.UserDataTeamItemMore(mValue.getTeamInfo()));
                }
            }

            //积分
            items.add(new UserDataAdapter.UserDataTitleItem(CommonUtils.getResString(R.string.user_score)));
            // Each result row gets its count, the overall total and a label built from text such
            // as "胜3场"; with 3 wins out of 10, the first row receives 3 and 10, and the draw and
            // loss rows follow the same pattern.
            items.add(new UserDataAdapter.UserDataScoreItem(R.color.result_wine_color, CommonUtils.getResString(R.string.score_title, "胜" + mValue.getPersonalStat().getW() + "场"), mValue.getPersonalStat().getW(), mValue.getPersonalStat().getTotal(), 2));
            items.add(new UserDataAdapter.UserDataScoreItem(R.color.result_deuce_color, CommonUtils.getResString(R.string.score_title, "平" + mValue.getPersonalStat().getD() + "场"), mValue.getPersonalStat().getD(), mValue.getPersonalStat().getTotal(), 2));
            items.add(new UserDataAdapter.UserDataScoreItem(R.color.result_defeat_color, CommonUtils.getResString(R.string.score_title, "负" + mValue.getPersonalStat().getL() + "场"), mValue.getPersonalStat().getL(), mValue.getPersonalStat().getTotal(), 2));

            //进球助攻数
            items.add(new UserDataAdapter.UserDataTitleItem(CommonUtils.getResString(R.string.user_goals_assists)));
            items.add(new UserDataAdapter.UserDataGoalAssistItem(new UserDataAdapter.UserDataGoalAssistItem.GoalAssistItem(R.drawable.user_goal, mValue.getPersonalStat().getGoals(), CommonUtils.getResString(R.string.num_goal)), new UserDataAdapter.UserDataGoalAssistItem.GoalAssistItem(R.drawable.user_assist, mValue.getPersonalStat().getAssists(), CommonUtils.getResString(R.string.num_assist))));

            //出勤率
            items.add(new UserDataAdapter.UserDataTitleItem(CommonUtils.getResString(R.string.user_attendance)));
            // The attendance row uses the constructor without a total and passes the on-pitch
            // value straight through.
            items.add(new UserDataAdapter.UserDataScoreItem(R.color.wine_color, CommonUtils.getResString(R.string.score_title, "出勤率"), mValue.getPersonalStat().getOnPitchPer(), 1));

            // Replaces the adapter's whole item list in one call.
            mAdapter.updateItems(items);
        }
    }

    @Override
    public void downloadEnded(IModel response) {
        // The status view is hidden for every response before its type or code is checked.
        mStatusView.hide();
        if (response instanceof UserDataModel) {
            UserDataModel model = (UserDataModel) response;
            // On a non-zero code mValue is left as it was, so rows from an earlier success stay on
            // screen.
            if (model.getXCode() == 0) {
                mValue = model.getUserDataValue();
                refreshData();
            } else {
                AppToastUtil.showToast(model.getXMessage());
            }
        }
    }

    @Override
    public void onResponseIntercept() {

    }


    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    private void resetJob() {
        // Only a job that is still running is cancelled; a finished or absent job is left alone.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        // The status view shows error tips in place of the loading indicator.
        mStatusView.showEmptyTips(getString(R.string.tip_request_error));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending request when the view goes away, while mRootView is kept for reuse.
        onCancelProgDlg();
    }
}
