/*
 * Shows one team's personal finance records for the team id passed in the launching intent: a
 * header with the balance, and a paged list of entries that each open a detail screen. onCreate
 * checks the id, builds the views, then starts two downloads: the balance, and list page 1. Both
 * results come back through downloadEnd, which tells them apart by response type. List pages are
 * fetched 10 at a time, each after the last received page, so mModel must hold a loaded page
 * before paging continues.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.FinanceHeaderBasicModel;
import com.qihoo.lotterymate.model.FinanceHeaderModel;
import com.qihoo.lotterymate.model.forum.FinanceBasicPlayerList;
import com.qihoo.lotterymate.model.forum.FinancePlayerList;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.FinancePlayerDetailAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

public class PersonalFinanceActivity extends BaseLoadMoreRecyclerViewActivity  {
    /**
     * Intent extra key shared by Launch and intData; if only one side changes, intData reads null
     * and the screen closes at once.
     */
    private static final String mTeamIdKey = "TeamId";
    private PullableRecyclerView mPullableListView;
    private StatusView mStatusView;
    private PullLayout mPullLayout;
    /**
     * Last balance header received; set only in downloadEnd.
     */
    FinanceHeaderModel mHeaderModel;
    private FinancePlayerDetailAdapter mAdapter ;
    private String mTeamId;
    //头部
    private TextView mBalanceType ;
    private TextView mBalanceSum ;
    /**
     * Current list-page request; resetJob cancels it when it is still running.
     */
    private DownloadJob mJob ;
    private DownloadJob mHeaderJob ;

    /**
     * Last list page received; null until the first list response arrives. onNetError,
     * loadMorePage and hasMoreResult all read it.
     */
    FinancePlayerList mModel;

    /**
     * teamId must be non-null, otherwise the new screen shows a toast and finishes during
     * onCreate.
     */
    public static void Launch(Context context,String teamId){
        Intent intent = new Intent(context,PersonalFinanceActivity.class);
        intent.putExtra(mTeamIdKey,teamId);
        context.startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_finance_main);
        // On failure onCreate returns without building views or starting any request.
        if(!intData()){
            AppToastUtil.showToast("数据异常");
            finish();
        }else{
            initView();
            getHeaderData();
            loadFirstPage();
        }
    }
    /**
     * The balance response arrives in downloadEnd as a FinanceHeaderBasicModel. This runs again on
     * every pull-down, and each call replaces mHeaderJob.
     */
    private void getHeaderData(){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("teamId",mTeamId);
        // This job is not kept in mJob, so resetJob, onStop and onBackPressed never cancel it; onDestroy does.
        DownloadJob headerJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_PLAYER_ACCOUNT,new FinanceHeaderBasicModel(),params);
        mHeaderJob = headerJob;
        headerJob.setDownloadJobListener(this);
        headerJob.start();
    }
    /**
     * True only when the intent carries the team id extra; an empty string still passes.
     */
    private boolean intData() {
        mTeamId = getIntent().getStringExtra(mTeamIdKey);
        if(mTeamId!=null)return true;
        return false;
    }
    private void initView(){
        mPullLayout = (PullLayout)findViewById(R.id.finance_body);
        mStatusView = (StatusView)findViewById(R.id.finance_status);

        findViewById(R.id.manager_button).setVisibility(View.GONE);

        mPullableListView = (PullableRecyclerView)findViewById(R.id.finance_detail_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPullableListView.setLayoutManager(layoutManager);
        mAdapter = new FinancePlayerDetailAdapter(this);
        mAdapter.setClick(new FinancePlayerDetailAdapter.OnItemClickListener() {
            @Override
            public void onClick(String ftId) {
                TeamFinanceDetailActivity.launch(PersonalFinanceActivity.this,ftId,mTeamId);
            }
        });
        // The shared header layout is reused with its bottom section hidden; only the balance
        // fields are filled in.
        View headerView = LayoutInflater.from(this).inflate(R.layout.team_finance_main_header,null );
        headerView.findViewById(R.id.finance_header_bottom).setVisibility(View.GONE);
        mPullableListView.setAdapter(mAdapter);
        mPullableListView.addHeaderView(headerView);
        setupRecyclerView();
        mPullLayout.setPullDownable(true);
        mPullLayout.setPullUpable(true);

        mBalanceSum = (TextView)headerView.findViewById(R.id.balance_sum);
        mBalanceType = (TextView)headerView.findViewById(R.id.balance_type);
        // The balance label is fixed text; only the amount changes with the data.
        mBalanceType.setText("余额(元)");
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.finance_personal_detail), null);

    }


    @Override
    public void downloadEnd(IModel response) {
        // Dispatch by response type: list pages go to the first branch, the balance goes to the
        // second.
        if(response instanceof FinanceBasicPlayerList){
            mStatusView.hide();
            loadCompleted(0);
            mPullLayout.setVisibility(View.VISIBLE);
            mModel = ((FinanceBasicPlayerList) response).getxValue();

            // Page 1 replaces the adapter contents, and an empty page 1 clears the list and shows
            // the empty tip. Later pages append, so curPage 3 adds rows after those of pages 1 and
            // 2.
            if(mModel.getmCurPage() == 1){
                if(mModel.getmFinancePlayerItemList()!=null&&mModel.getmFinancePlayerItemList().size()>0){
                    mPullableListView.setVisibility(View.VISIBLE);
                    mAdapter.updateItems(mModel.getmFinancePlayerItemList());
                }else{
                    mAdapter.updateItems(null);
                    showEmptyTip();
                }

            }else{
                mPullableListView.setVisibility(View.VISIBLE);
                mAdapter.addItems(mModel.getmFinancePlayerItemList());
            }

        }else if(response instanceof FinanceHeaderBasicModel){
            mHeaderModel = ((FinanceHeaderBasicModel) response).getxValue();
            mBalanceSum.setText(mHeaderModel.getmBalance());
        }
    }
    @Override
    public void onNetError() {
        mStatusView.hide();
        // After any error, pull-up loading stays off for this screen.
        mPullLayout.setPullUpable(false);
        AppToastUtil.showRequestErrorToast();
        loadCompleted(-1);
        // The error tip replaces the content only when no list page has ever loaded and the list
        // area is still hidden; otherwise only the toast shows and existing rows stay.
        if (mModel == null && mPullLayout.getVisibility() == View.GONE) {
            mStatusView.showEmptyTips(getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_left_menu:
                finish();
                break;
        }
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mPullableListView;
    }

    @Override
    public void loadFirstPage() {
        mStatusView.showLoading();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("teamId",mTeamId);
        params.put("type","");
        // Always page 1 of size 10; loadMorePage must send the same page size so page numbers line
        // up.
        params.put("curPage","1");
        params.put("pageSize","10");
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_PLAYER_LIST,new FinanceBasicPlayerList(),params);
        setPullLayoutFooter(true);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        // Cancels any running list request first, so at most one list request runs at a time.
        resetJob();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("teamId",mTeamId);
        params.put("type","");
        // Asks for the page after the last one received: with curPage 2 this sends "3".
        params.put("curPage",""+(mModel.getmCurPage()+1));
        params.put("pageSize","10");
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_PLAYER_LIST,new FinanceBasicPlayerList(),params);
        setPullLayoutFooter(true);
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public boolean hasMoreResult() {
        // With curPage 3 and mPages 3 this returns false and paging stops. It reads mModel, so a
        // list page must already have loaded.
        return mModel.getmCurPage() < mModel.getmPages();
    }
    /**
     * Cancels only a running job and leaves mJob set, so a later loadMorePage replaces it.
     */
    private void resetJob(){
        if(mJob!=null&&mJob.isRunning()){
            mJob.cancel();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        resetJob();
    }

    @Override
    protected void onDestroy() {
        // The header request is cancelled only here.
        if(mHeaderJob!=null&&mHeaderJob.isRunning()){
            mHeaderJob.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        super.onPullDown(pullLayout);
        // Fetches the balance again on top of the base class's pull-down handling.
        getHeaderData();
    }

    @Override
    public void onBackPressed() {
        resetJob();
        // Drops the reference after cancelling so the closing screen holds no list request.
        mJob = null;
        super.onBackPressed();
    }
    private void showEmptyTip(){
        mStatusView.showEmptyTips(getString(R.string.tips_null_private_finance));
    }
}
