/*
 * Shows a paged log of records for one finance entry, keyed by the ftId passed to launch and the
 * team id taken from UserSessionManager. Pages of 20 rows are requested through a single mJob,
 * which resetJob cancels before each new request and which is also cancelled when the progress
 * dialog is cancelled or the activity is destroyed. downloadEnd replaces the rows on page 1,
 * appends rows on later pages, and shows the server's message as a toast when the response code is
 * not 0.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.TeamFinanceRecordModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.TeamFinanceRecordAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class TeamFinanceRecordActivity extends BaseLoadMoreRecyclerViewActivity {

    private PullLayout mPullLayout;
    private PullableRecyclerView mRecyclerView;
    private TeamFinanceRecordAdapter mAdapter;
    /**
     * The last successful page. It stays null until the first success, and loadMorePage and
     * hasMoreResult depend on that.
     */
    private TeamFinanceRecordModel.FinanceRecordValue mValue;

    private String mTeamId;
    private String mFtId;

    private DownloadJob mJob;

    /**
     * Only the ftId is passed; the team id is read from the user session in initData.
     */
    public static void launch(Context context, String ftId) {
        Intent intent = new Intent();
        intent.putExtra("ftId", ftId);
        intent.setClass(context, TeamFinanceRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_finance_record);
        initData();
        initUI();
        loadFirstPage();
    }

    private void initData() {
        // An exception from either lookup is printed and leaves the fields unset. Only an empty
        // team id then leads to finish().
        try {
            mTeamId = UserSessionManager.getTeamId();
            mFtId = getIntent().getStringExtra("ftId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mTeamId)) {
            finish();
        }
    }

    private void initUI() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.money_record), null);

        this.mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        this.mPullLayout = (PullLayout) findViewById(R.id.pulllayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.mRecyclerView.setLayoutManager(linearLayoutManager);

        this.mAdapter = new TeamFinanceRecordAdapter(this);
        this.mRecyclerView.setAdapter(mAdapter);

        setupRecyclerView();
    }

    @Override
    public void downloadEnd(IModel response) {
        // Every response hides the status view and ends the pull-down, even one that is not a
        // TeamFinanceRecordModel.
        statusView.hide();
        mPullLayout.notifyPullDownHandled(0);
        if (response instanceof TeamFinanceRecordModel) {
            TeamFinanceRecordModel model = (TeamFinanceRecordModel) response;
            // A code of 0 means success. Any other code shows the server's message as a toast and
            // leaves the list unchanged.
            if (model.getXCode() == 0) {
                mValue = model.getXValue();
                if (mValue.getCurPage() == 1) {
                    // An empty first page shows the no-record tip but does not clear the adapter.
                    if (mValue.getRecord().isEmpty()) {
                        statusView.showEmptyTips(getString(R.string.no_record));
                    } else {
                        mAdapter.updateItems(mValue.getRecord());
                    }
                } else {
                    mAdapter.addItems(mValue.getRecord());
                }
            } else {
                AppToastUtil.showToast(model.getXMessage());
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        mPullLayout.notifyPullDownHandled(-1);
        // The full-screen error appears only when no page has ever loaded.
        if (mValue == null) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            default:
                break;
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
        resetJob();
        // Requests page 1 with a page size of "20", passing this activity as the first factory
        // argument.
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FINANCE_LOG,
                new TeamFinanceRecordModel(), ParamsTools.getFinanceSelMember(mTeamId, mFtId, 1, "20"));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        // Until a page has loaded, load-more falls back to requesting page 1.
        if (mValue == null) {
            loadFirstPage();
        } else {
            resetJob();
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LOG,
                    new TeamFinanceRecordModel(), ParamsTools.getFinanceSelMember(mTeamId, mFtId, mValue.getCurPage() + 1, "20"));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // Safe when nothing has loaded. For example, curPage 2 of 5 pages gives true, and 5 of 5
        // gives false.
        return mValue != null && mValue.getCurPage() < mValue.getPages();
    }


    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    private void resetJob() {
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Goes through onCancelProgDlg so that destroying the activity cancels any running
        // request.
        onCancelProgDlg();
        super.onDestroy();
    }

}
