/*
 * Searches players by keyword and shows the results as a paged list that loads more on pull-up. A
 * search, from the keyboard's search key or the search icon, trims the keyword, hands it to the
 * adapter and calls loadFirstPage, which cancels any running job and starts a page-1 download;
 * loadMorePage asks for the page after the one last received. downloadEnd receives each
 * FindPlayerListModel, replacing the list on page 1 and appending on later pages. mModel keeps the
 * latest response, whose page and page count drive both the next request and hasMoreResult.
 * Network errors hide the list and show a tip in the status view.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.ProvincePickerDialog;
import com.qihoo.lotterymate.model.FindPlayerListModel;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.FindPlayerAdapter;
import com.qihoo.lotterymate.view.adapter.FindTeamAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.DividerItemDecoration;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * 寻找一个球员。
 */
public class FindPlayerActivity extends BaseLoadMoreRecyclerViewActivity implements FindTeamAdapter.OnListItemClickListener {
    private PullableRecyclerView mRecyclerView;
    protected FindPlayerAdapter mAdapter;
    /**
     * Latest page response; it is null until the first download ends, and while it is null
     * loadMorePage falls back to loadFirstPage.
     */
    private FindPlayerListModel mModel;
    private PullLayout mPullLayout;
    /**
     * The single request in flight; each new request first cancels it through resetJob, so an
     * older request is cancelled before a new one starts.
     */
    private DownloadJob mJob;
    private EditText mEdtKey;
    private StatusView mStatusView;
    private ProvincePickerDialog mDialog;
    private ProvincePickerDialog.Province mProvince;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_player);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.search_player), null);
        initView();
        // Loads page 1 straight away, using the current contents of the keyword field as the
        // search word.
        loadFirstPage();
    }

    private void initView() {
        mEdtKey = (EditText) findViewById(R.id.search_player_input);
        mEdtKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = getSearchWord();
                        // A blank keyword reaches the adapter as null rather than as an empty
                        // string.
                        mAdapter.setkeyWord(keyword.trim().equals("") ? null : keyword);
                        doSearch();
                        break;
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        findViewById(R.id.image_search_player).setOnClickListener(this);
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.player_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new FindPlayerAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();
        // Only pull-up (load more) is enabled; pull-down refresh is turned off.
        getPullLayout().setPullDownable(false);
        mPullLayout.setPullUpable(true);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the soft keyboard; returning false lets the list
                // still scroll and handle the touch itself.
                CommonUtils.hideInputMethod(mEdtKey);
                return false;
            }
        });
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    @Override
    public void downloadEnd(IModel response) {
        // Completion is reported before the response type is checked, so the pull layout is told
        // for every response, including ones of another type.
        loadCompleted(0);
        mStatusView.hide();
        if (response instanceof FindPlayerListModel) {
            mModel = (FindPlayerListModel) response;
            // Page 1 replaces the adapter contents and scrolls to the top; any later page is
            // appended.
            if (mModel.getmCurPage() == 1) {
                // An empty or null first page shows the no-player tip and returns before the
                // more-pages check.
                if (mModel.getmPlayerItemList() == null || mModel.getmPlayerItemList().size() <= 0) {
                    setEmptyLayout();
                    Log.e("没有数据");
                    return;
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateItems(mModel.getmPlayerItemList());
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.addItems(mModel.getmPlayerItemList());
            }
            // E.g. page 3 of 3 gives 3 < 3 false, so the no-more footer is set; page 2 of 3 leaves
            // load-more on.
            if (!hasMoreResult()) {
                setNoMoreLayout();
            }
        }
    }

    protected void setEmptyLayout() {
        mRecyclerView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.no_player_found));
    }

    protected void setNoMoreLayout() {
        setPullLayoutFooter(false);
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        loadCompleted(-1);
        mRecyclerView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(getString(R.string.tip_request_error));
        // Pull-up stays off after a network error until the search icon is tapped, which turns it
        // back on.
        mPullLayout.setPullUpable(false);

    }

    @Override
    public void onResponseError() {
        super.onResponseError();
        loadCompleted(-1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
            case R.id.image_search_player:
                mPullLayout.setPullUpable(true);
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_search");
                String keyword = getSearchWord();
                mAdapter.setkeyWord(keyword.trim().equals("") ? null : keyword);
                doSearch();
                break;
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void doSearch() {
        CommonUtils.hideInputMethod(mEdtKey);
        loadFirstPage();
    }

    protected String getSearchWord() {
        return mEdtKey.getText().toString().trim();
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
        setPullLayoutFooter(true);
        // The keyword is read from the field again here, and the page is sent as the string "1".
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FIND_PLAYER, new FindPlayerListModel(),
                FindPlayerListModel.formatParms(getSearchWord(), "1"));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        if (mModel == null) {
            loadFirstPage();
        } else {
            resetJob();
            // Unlike the first page, the factory gets null instead of this; the next page number
            // is sent as a string, e.g. a stored page 2 sends "3". The keyword is reread, so text
            // edited since the last search applies to this page.
            mJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FIND_PLAYER, new FindPlayerListModel(),
                    FindPlayerListModel.formatParms(getSearchWord(), "" + (mModel.getmCurPage() + 1)));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // True only while the last response's page is below its page count; false before any
        // response.
        return mModel != null && mModel.getmCurPage() < mModel.getmPages();
    }

    private void resetJob() {
        // Cancels only a job that is still running; the reference is kept and overwritten by the
        // next request.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Going through onCancelProgDlg also cancels any running download via resetJob.
        onCancelProgDlg();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FindPlayerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(TeamInfoModel item) {

    }
}
