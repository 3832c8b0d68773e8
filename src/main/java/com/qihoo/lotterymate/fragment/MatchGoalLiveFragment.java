/*
 * Shows a match's goal details in a list, loaded by a DownloadJob whose parameters come from the
 * matchId and teamId arguments. onViewCreated reads the arguments, builds the adapter with the
 * ids, then starts the request. downloadEnded fills the list or shows one of two empty tips, and a
 * network error shows an error tip. A refresh restarts the job, and cancelling or destroying stops
 * a job that is still running.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.MatchStatisticModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.MatchStatisticEditAdapter;
import com.qihoo.lotterymate.widgets.StatusView;

public class MatchGoalLiveFragment extends BaseFragment {
    private View mRootView;
    private StatusView mStatusView;
    private View mContent;
    private ListView mListView;
    private String teamId;
    private String matchId;
    private int matchState;
    private MatchStatisticEditAdapter mAdapter;
    private DownloadJob mJob;
    private MatchStatisticModel mModel;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused, but onViewCreated still runs each time, rebuilding the adapter
        // and fetching again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_match_goal_live, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ids must be read first because both the adapter and the request parameters use them.
        initData();
        initUI();
        job4GetStatisticInfo();
    }

    private void initData(){
        Bundle arguments = getArguments();
        if(arguments != null){
            // Missing arguments leave both ids null.
            teamId = arguments.getString("teamId");
            matchId = arguments.getString("matchId");
            matchState = arguments.getInt("matchState");
        }
    }
    private void initUI(){
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);
        mContent = mRootView.findViewById(R.id.content);
        mListView = (ListView) mRootView.findViewById(R.id.list_statistics);
        mAdapter = new MatchStatisticEditAdapter(getActivity());
        mAdapter.setMatchIdAndTeamId(matchId, teamId);
        mListView.setAdapter(mAdapter);
    }

    private void job4GetStatisticInfo() {
        // Only a running job is cancelled before mJob is replaced.
        if(mJob !=null && mJob.isRunning()){
            mJob.cancel();
        }
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MANAGE_GET_STATISTICS,
                new MatchStatisticModel(),
                ParamsTools.getStatisticParams(matchId,teamId));
        mJob.setDownloadJobListener(this);
        mJob.start();

    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        // The status view is hidden first and shown again only with an empty tip.
        mStatusView.hide();
        if(response instanceof MatchStatisticModel){
            mModel = (MatchStatisticModel) response;
            // Goal rows fill the list. Without them, isZeroGoalIn chooses the zero-goal tip over
            // the generic empty tip.
            if(mModel.getGoalsDetails() != null && mModel.getGoalsDetails().size() >0){
                mContent.setVisibility(View.VISIBLE);
                mAdapter.updateList(mModel.getGoalsDetails());
            }else if(mModel.isZeroGoalIn()){
                mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_statistic_goal));
                mContent.setVisibility(View.GONE);
            }else{
                mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_statistic));
                mContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        // Clearing mJob lets later calls skip the finished job.
        if(mJob != null && mJob.isRunning()){
            mJob.cancel();
            mJob = null;
        }
    }

    @Override
    public boolean canScrollDown() {
        // Delegates to ListViewHelper so the parent's pull-down is allowed only when the list can
        // be pulled.
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onFragmentRefresh() {
        job4GetStatisticInfo();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a request still running when the fragment is destroyed.
        onCancelProgDlg();
    }

    @Override
    public void onNetError() {
        // The list is hidden so that only the error tip is shown.
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
        mContent.setVisibility(View.GONE);
    }

    @Override
    public void onResponseIntercept() {

    }
}
