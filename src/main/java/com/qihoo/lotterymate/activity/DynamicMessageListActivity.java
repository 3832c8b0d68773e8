/*
 * Shows a team's dynamic messages in a vertical RecyclerView. onCreate reads the team id; if it is
 * missing, the screen finishes and returns before any view is bound or any request is sent.
 * Otherwise a single DownloadJob fetches the list, and downloadEnd either fills the adapter or
 * shows an empty tip, while onNetError shows an error tip instead. Pulling is disabled in both
 * directions, but the PullLayout is still told when a request ends, and the job is cancelled when
 * the progress dialog is cancelled or the screen is destroyed.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.DynamicMessageListModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.DynamicMessageListAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.DividerItemDecoration;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 动态消息List
 */
public class DynamicMessageListActivity extends BaseActivity {
    //球队ID
    private String mTeamId;
    //Model
    private DynamicMessageListModel mModel;
    //pullLayout
    private PullLayout mPullLayout;
    //statusView
    private StatusView mStatusView;
    //RecyclerView
    private RecyclerView mRecyclerView;
    //Adapter
    private DynamicMessageListAdapter mAdapter;
    //下载任务
    private DownloadJob mJob;



    /**
     * 拉起该页面
     * @param context
     * @param teamId
     */
    public static void launch(Context context, String teamId){
        Intent intent = new Intent(context, DynamicMessageListActivity.class);
        // The "team_id" key must match the one initData reads.
        intent.putExtra("team_id", teamId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_dynamic_msg_list);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.dynamic_message), null);
        initData();
        // Stops setup when there is no team id; the finish() requested in initData closes the
        // screen.
        if(TextUtils.isEmpty(mTeamId)){
            return;
        }
        initView();
        requestDynamicMsgList(this);



    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTeamId = getIntent().getStringExtra("team_id");
        // finish() only schedules closing; onCreate returns early so no views are built and no
        // request is sent.
        if(TextUtils.isEmpty(mTeamId)){
            finish();
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        // With both pull directions off, the list loads only once, when the screen opens.
        mPullLayout.setPullDownable(false);
        mPullLayout.setPullUpable(false);

        mStatusView = (StatusView) findViewById(R.id.status_view);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        mAdapter = new DynamicMessageListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * 请求动态消息的列表
     */
    private void requestDynamicMsgList(Context context) {
        // Cancels a still-running job before a new one replaces mJob.
        resetJob();
        // The reply is parsed into a fresh DynamicMessageListModel, and this activity receives the
        // outcome through downloadEnd or onNetError.
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_DYNAMIC_MSG_LIST, new DynamicMessageListModel(),ParamsTools.getTeamInfoByTeamId(mTeamId));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void onCancelProgDlg() {
        // Cancelling the progress dialog also cancels the request.
        super.onCancelProgDlg();
        resetJob();
    }

    @Override
    public void downloadEnd(IModel response) {
        // The pull layout is notified and the status view hidden before the result is checked, so
        // the loading state ends even for an unexpected model type.
        mPullLayout.notifyPullHandled(0);
        mStatusView.hide();
        if (response instanceof DynamicMessageListModel) {
            mModel = (DynamicMessageListModel) response;
            // A null or empty item list hides the list and shows the no-record tip instead.
            if (mModel.getItems() != null && mModel.getItems().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateItems(mModel.getItems());
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mStatusView.showEmptyTips(getString(R.string.no_record));
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        // On failure the list is hidden and the status view shows the request-error tip in its
        // place.
        mPullLayout.notifyPullHandled(-1);
        mStatusView.showEmptyTips(getString(R.string.tip_request_error));
        mRecyclerView.setVisibility(View.GONE);
    }


    @Override
    public void onIntercept() {
        // An intercepted request also ends the pull state, using the same value as a network
        // error.
        super.onIntercept();
        mPullLayout.notifyPullHandled(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_left_menu:
                finish();
                break;
        }
    }


    /**
     * 重置网络请求任务
     */
    private void resetJob() {
        // Only a job that is still running is cancelled; the reference itself is kept.
        if(mJob != null && mJob.isRunning()){
            mJob.cancel();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running request when the screen is destroyed, through the onCancelProgDlg
        // override above.
        onCancelProgDlg();
    }
}
