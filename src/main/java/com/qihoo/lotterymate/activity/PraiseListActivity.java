/*
 * Shows a paged list of the users who praised a post, identified by the team id and post id passed
 * in the launching intent. onCreate reads the extras, builds the recycler view and adapter, and
 * requests page 1. The overridden loadFirstPage and loadMorePage also go through
 * requestPraiseList, which cancels any running job first, so mJob is shared by every request path.
 * downloadEnd keeps the latest model for hasMoreResult and either replaces the list on page 1 or
 * appends later pages. Errors and intercepts report failure through loadCompleted(-1) and show an
 * empty tip only when nothing is on screen.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.forum.PraiseListModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.PraiseListAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class PraiseListActivity extends BaseLoadMoreRecyclerViewActivity{

    private static final String KEY_PID = "pid";

    private static final String KEY_TEAM_ID = "teamId";

    private String teamId;

    private String pid;

    private PullableRecyclerView mRecyclerView;

    private PullLayout mPullLayout;

    private PraiseListAdapter mAdapter;

    private int curPage;

    private PraiseListModel mModel;

    /**
     * Request code passed to startActivityForResult by both launch methods, so a caller can match
     * this screen's result in its onActivityResult.
     */
    public final static int ACTIVITY_REQUEST_CODE = 10119;

    public static void launch(Context context, String teamId, String pid){
        Intent i = new Intent();
        i.putExtra(KEY_PID, pid);
        i.putExtra(KEY_TEAM_ID,teamId);
        i.setClass(context, PraiseListActivity.class);
        // Only an Activity can start for a result; any other context uses a plain startActivity,
        // and no result comes back.
        if(context instanceof Activity){
            ((Activity) context).startActivityForResult(i, ACTIVITY_REQUEST_CODE);
        }else {
            context.startActivity(i);
        }
    }

    /**
     * Starting through the fragment delivers the result to that fragment's onActivityResult rather
     * than to its host activity's.
     */
    public static void launch(Fragment fragment, String teamId, String pid){
        Intent i = new Intent();
        i.putExtra(KEY_PID, pid);
        i.putExtra(KEY_TEAM_ID,teamId);
        i.setClass(fragment.getActivity(), PraiseListActivity.class);
        fragment.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);

        initCustomeHeader(R.drawable.navigation_back, getString(R.string.praise_list), null);
        initData();
        initUi();
    }

    private void initData() {
        pid = getIntent().getStringExtra(KEY_PID);
        teamId = getIntent().getStringExtra(KEY_TEAM_ID);
        // Pages are 1-based. After each response curPage holds the page number the server
        // reported, not the one that was requested.
        curPage = 1;
    }

    private void initUi() {
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mAdapter = new PraiseListAdapter(PraiseListActivity.this);
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();

        statusView.showLoading();
        statusView.hide();
        // The first load passes this activity as the job's context, while loadFirstPage and
        // loadMorePage pass null.
        requestPraiseList(PraiseListActivity.this,curPage);
    }

    @Override
    public void downloadEnd(IModel response) {
        if (response instanceof PraiseListModel) {
            // mModel is stored even when code is non-zero, so hasMoreResult always reads page and
            // totalPage from the latest response.
            mModel = (PraiseListModel )response;
            if (((PraiseListModel )response).getCode() == 0) {
                loadCompleted(0);
                updateListView(mModel);
            } else {
                // Runs before loadCompleted and clears the list only when curPage is 1, so a
                // failed later page keeps the rows already shown.
                nullRecordByRefresh();
                loadCompleted(-1);
                AppToastUtil.showToast(((PraiseListModel )response).getMessage());
            }
        }
    }

    private void updateListView(PraiseListModel value) {
        statusView.hide();
        if (value == null) {
            nullRecordByRefresh();
        } else {
            // Page comes from the response. Example: with curPage 2, loadMorePage asks for 3, the
            // response reports page 3, curPage becomes 3 and its items are appended.
            curPage = value.getPage();
            if(curPage == 1){
                mAdapter.updateItems(value.getList());
                // An empty first page has already cleared the adapter; this adds the empty tip and
                // turns off pull-up loading.
                if(value.getList() == null || value.getList().size()<1){
                    nullRecordByRefresh();
                }

            }else{
                mAdapter.addItems(value.getList());
            }
        }
    }

    /**
     * Does nothing unless curPage is 1, so an empty or failed response after page 1 leaves the
     * list and pull-up state as they are.
     */
    private void nullRecordByRefresh() {
        if(curPage==1){
            mAdapter.updateItems(null);
            statusView.showEmptyTips("还没有人赞过");
            mPullLayout.setPullUpable(false);
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        loadCompleted(-1);
        // The error tip replaces the list only when the adapter is empty; otherwise the rows stay
        // and only the toast appears.
        if (mAdapter.getItemCount() <= 0) {
            mAdapter.updateItems(null);
            statusView.showEmptyTips(getString(R.string.tip_request_error));
            mPullLayout.setPullUpable(false);
        }
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        loadCompleted(-1);
        if (mAdapter.getItemCount() <= 0) {
            nullRecordByRefresh();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_menu) {
            finish();
        }
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void loadFirstPage() {
        // Resetting to 1 first means a failed refresh response hits the page-1 branch of
        // nullRecordByRefresh and clears the list.
        curPage = 1;
        requestPraiseList(null,curPage);
    }

    @Override
    public void loadMorePage() {
        // curPage is not advanced here; it changes only when a response reports its page, so a
        // failed load-more asks for the same page again.
        requestPraiseList(null,curPage + 1);
    }

    @Override
    public boolean hasMoreResult() {
        // Example: page 2 of totalPage 3 gives true, page 3 of 3 gives false, and before any
        // response (mModel null) it is false.
        return mModel != null && mModel.getPage() < mModel.getTotalPage();
    }

    private DownloadJob mJob;

    private void requestPraiseList(Context context, int curPage) {
        // Cancels any job still running before the new one starts, so mJob always refers to the
        // latest request.
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_FORUM_GET_LIKE_LIST, new PraiseListModel(),
                ParamsTools.getLikeListByPidParams(teamId,pid,curPage));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void resetJob() {
        if(mJob!=null){
            mJob.cancel();
            mJob=null;
        }
    }
}
