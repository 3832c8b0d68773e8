/*
 * Searches teams by keyword and optional province and shows the results as a paged list that loads
 * more on pull-up. A search comes from the keyboard's search key, the search icon or a province
 * chosen in ProvincePickerDialog. doSearch hides the keyboard, applies the empty-keyword rule and
 * calls loadFirstPage, which cancels any running job and requests page 1 with the keyword and
 * province id. downloadEnd takes each FindTeamModel, replaces or appends the adapter items and
 * stores it in mModel, whose page and page count drive loadMorePage and hasMoreResult. Protected
 * hooks let subclasses skip the first load, refuse empty searches and change the empty and no-more
 * layouts.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.ProvincePickerDialog;
import com.qihoo.lotterymate.model.FindTeamModel;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.FindTeamAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.DividerItemDecoration;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * 寻找一个球队。
 */
public class FindTeamActivity extends BaseLoadMoreRecyclerViewActivity implements FindTeamAdapter.OnListItemClickListener {
    /**
     * These views and the adapter are protected so subclasses can fill the list themselves and
     * hide the location controls.
     */
    protected PullableRecyclerView mRecyclerView;
    protected FindTeamAdapter mAdapter;
    private FindTeamModel mModel;
    private PullLayout mPullLayout;
    private DownloadJob mJob;
    private EditText mEdtKey;
    private StatusView mStatusView;
    protected TextView mTvLocation;
    protected View mLocationArrow;
    protected View mLocationLine;
    private ProvincePickerDialog mDialog;
    /**
     * Last chosen province; null means none, which getSearchLoaction sends as "-1".
     */
    private ProvincePickerDialog.Province mProvince;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_team);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.search_team), null);
        initView();
        // A subclass that returns false here opens with no request at all.
        if (isLoadListAtFirstIn()) {
            loadFirstPage();
        }
    }

    protected boolean isLoadListAtFirstIn() {
        return true;
    }

    private void initView() {
        mEdtKey = (EditText) findViewById(R.id.search_input);
        mEdtKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        doSearch();
                        break;
                }
                // Returning false leaves the search action unconsumed, so the editor's default
                // handling still runs.
                return false;
            }
        });
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mLocationArrow = findViewById(R.id.image_location);
        mLocationLine = findViewById(R.id.split_line);
        mTvLocation.setOnClickListener(this);
        findViewById(R.id.image_location).setOnClickListener(this);
        findViewById(R.id.image_search).setOnClickListener(this);
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mAdapter = new FindTeamAdapter(this);
        // Item clicks come back to onItemClick, which subclasses override to change what a tap
        // does.
        mAdapter.setOnListItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();
        // Pull-down refresh is turned off here.
        getPullLayout().setPullDownable(false);

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the soft keyboard; returning false keeps normal
                // scrolling.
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
        // This runs first for every completed download, before the response type is checked;
        // GetFindTeamInfoActivity adds a header to this list.
        mRecyclerView.resetHeaderView();
        loadCompleted(0);
        mStatusView.hide();
        if (response instanceof FindTeamModel) {
            mModel = (FindTeamModel) response;
            // Page 1 replaces the items and scrolls to the top; later pages are appended.
            if (mModel.getCurPage() == 1) {
                // An empty or null first page goes to the setEmptyLayout hook and skips the
                // more-pages check.
                if (mModel.getRecord() == null || mModel.getRecord().size() <= 0) {
                    setEmptyLayout();
                    return;
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.updateItems(mModel.getRecord());
                mRecyclerView.scrollToPosition(0);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mAdapter.addItems(mModel.getRecord());
            }
            // E.g. page 2 of 5 keeps load-more on; page 5 of 5 calls setNoMoreLayout, which
            // subclasses may extend.
            if (!hasMoreResult()) {
                setNoMoreLayout();
            }
        }
    }

    protected void setEmptyLayout() {
        mRecyclerView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.no_team_found));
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
        // Pull-up stays off after a network error until the search icon is tapped.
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
            case R.id.tv_location:
            case R.id.image_location:
                // The statistics event name is built from the activity tag with a "_loc" suffix;
                // the search icon uses "_search".
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_loc");
                showLocationPickerDialog();
                break;
            case R.id.image_search:
                mPullLayout.setPullUpable(true);
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_search");
                doSearch();
                break;
        }
    }

    private void showLocationPickerDialog() {
        // Any open picker is closed first, and a new dialog is built each time, opened on the
        // current province.
        dismissDialog();
        mDialog = new ProvincePickerDialog(this, mProvince, true);
        mDialog.setOnAreaChoosedListener(new ProvincePickerDialog.OnAreaChoosedListener() {
            @Override
            public void onAreaChoosed(ProvincePickerDialog.Province province) {
                // Choosing a province updates the label and runs a new search at once.
                mProvince = province;
                mTvLocation.setText(mProvince.name);
                doSearch();
            }
        });
        mDialog.show();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    private void doSearch() {
        CommonUtils.hideInputMethod(mEdtKey);
        // A blank keyword is refused with a toast only when isSupportEmptySearch returns false;
        // here it returns true, so a blank keyword still requests page 1.
        if (!isSupportEmptySearch() && TextUtils.isEmpty(getSearchWord())) {
            AppToastUtil.showToast(R.string.search_keyword_empty);
            return;
        }
        loadFirstPage();
    }

    protected boolean isSupportEmptySearch() {
        return true;
    }

    protected String getSearchWord() {
        return mEdtKey.getText().toString().trim();
    }

    private String getSearchLoaction() {
        // E.g. a province with id 11 gives "11"; with none chosen the result is "-1".
        return mProvince != null ? mProvince.id + "" : "-1";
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
        mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_FIND_TEAM, new FindTeamModel(),
                ParamsTools.getFindTeamParams(getSearchWord(), getSearchLoaction(), 1));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        if (mModel == null) {
            loadFirstPage();
        } else {
            resetJob();
            // Requests the page after the stored one, e.g. 3 after page 2; null replaces this as
            // the factory's first argument.
            mJob = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_FIND_TEAM, new FindTeamModel(),
                    ParamsTools.getFindTeamParams(getSearchWord(), getSearchLoaction(), mModel.getCurPage() + 1));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // True only while the last response's page is below its page count; false before any
        // response.
        return mModel != null && mModel.getCurPage() < mModel.getPages();
    }

    private void resetJob() {
        // Cancels only a job that is still running; the reference is kept until the next request
        // replaces it.
        if (mJob != null && mJob.isRunning()) mJob.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Going through onCancelProgDlg also cancels any running download via resetJob.
        onCancelProgDlg();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FindTeamActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(TeamInfoModel item) {
        // Opens the tapped team's home page with its team id and the fixed value 4.
        FootballTeamHomeActivity.startActivity(this, item.getTeamId(), 4);
    }
}
