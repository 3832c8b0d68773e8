/*
 * Shows one team's rank list for goals, assists or attendance, fetched from the server with
 * pull-down refresh. launch passes a team id and a type constant. onCreate builds the views and
 * shows loading; initRequestPipe then reads both extras and, through initSpecificData, picks the
 * request parameter, the column header row and a RankAdapter before the first request.
 * startDownloadJob replaces any running job. Results come back to downloadEnd or onNetError, which
 * fill the list or show a tip and close the pull gesture.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.RankListModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.BaseRecyclerAdapter;
import com.qihoo.lotterymate.view.adapter.RankAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;

import java.util.HashMap;

/**
 * 球队数据详情
 */
public class TeamDataDetailsActivity extends BaseLoadMoreRecyclerViewActivity {

    /**
     * One of the TEAMDATADETAILS_* values, or -1 when the extra is missing.
     */
    private int datatype;

    public static final String KEY_DATATYPE = "datatype";
    public static final String KEY_TEAMID = "teamid";
    public static final int TEAMDATADETAILS_SHOOTERLIST = 1;
    public static final int TEAMDATADETAILS_ASSISTANTLIST = 2;
    public static final int TEAMDATADETAILS_PRESENT = 3;

    /**
     * Request parameters built in initSpecificData; startDownloadJob sends whatever is here, so it
     * must be set before the first request.
     */
    HashMap param = null;

    /**
     * 加载数据列表的 RecyclerView 载体
     */
    private PullableRecyclerView mListView;
    private StatusView mStatusView;

    /**
     * 加载数据列表的适配器
     */
    private BaseRecyclerAdapter mAdapter;


    /**
     * 下拉刷新控件
     */
    private PullLayout mPullLayout;
    /**
     * The running request, kept so a refresh or onDestroy can cancel it.
     */
    private DownloadJob mRequestTeamDataDetails;
    private String mTeamId;

    /**
     * 该ActivityRootView,用于插入headerView
     */
    LinearLayout mContentRoot;
    /**
     * Last response of the expected type, kept after downloadEnd.
     */
    RankListModel mModel;

    /**
     * Name column of the header row; downloadEnd rewrites it with the entry count.
     */
    private TextView mTvPlayersTitle;

    public static void launch(Context context, String teamId, int dataType) {
        Intent intent = new Intent(context, TeamDataDetailsActivity.class);
        intent.putExtra(KEY_DATATYPE, dataType);
        intent.putExtra(KEY_TEAMID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_data_details);
        initView();
        // Loading shows until downloadEnd or onNetError replaces it.
        mStatusView.showLoading();
        initRequestPipe();
    }

    /**
     * initialization activity ui
     */
    private void initView() {
        mContentRoot = (LinearLayout) findViewById(R.id.content_root_view);
        mStatusView = (StatusView) findViewById(R.id.data_details_status);
        mPullLayout = (PullLayout) findViewById(R.id.data_details_pullable);
        mListView = (PullableRecyclerView) findViewById(R.id.data_details_list);
        //Layout管理类
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //set LayoutManager to RecyclerView
        mListView.setLayoutManager(layoutManager);
        setupRecyclerView();
        // Only pull-down refresh is offered; pull-up is off and hasMoreResult returns false, so
        // there is no paging.
        mPullLayout.setPullDownable(true);
        mPullLayout.setPullUpable(false);
        mPullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {
            @Override
            public void onPullDown(PullLayout pl) {
                // A pull reruns the same request with the current param.
                startDownloadJob();
            }
        });

    }

    /**
     * initialization other data
     */
    private void initRequestPipe() {
        //init ActivityRootView Data(eg:TeamID,DataType and headerView)
        mTeamId = getIntent().getStringExtra(KEY_TEAMID);
        datatype = getIntent().getIntExtra(KEY_DATATYPE, -1);
        // Without a team id or a type, no header is built and no request is sent.
        if (mTeamId == null || datatype == -1) {
            return;
        }
        switch (datatype) {
            case TEAMDATADETAILS_SHOOTERLIST:
                Log.e("射手榜");
                initSpecificData(TEAMDATADETAILS_SHOOTERLIST, R.string.rank_list_shooter);
                break;
            case TEAMDATADETAILS_ASSISTANTLIST:
                initSpecificData(TEAMDATADETAILS_ASSISTANTLIST, R.string.rank_list_assistant);

                break;
            case TEAMDATADETAILS_PRESENT:
                initSpecificData(TEAMDATADETAILS_PRESENT, R.string.rank_list_present);
                findViewById(R.id.present_remind).setVisibility(View.VISIBLE);
                break;
        }
        // Runs after the switch because initSpecificData fills param.
        startDownloadJob();
    }

    private void startDownloadJob() {
        // Cancels an earlier job first, so only one request feeds the callbacks, for example when
        // the user pulls while the first load is still running.
        if (null != mRequestTeamDataDetails) {
            mRequestTeamDataDetails.cancel();
            mRequestTeamDataDetails = null;
        }
        mRequestTeamDataDetails = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_TEAM_DATA_DETAILS,
                new RankListModel(), param);
        mRequestTeamDataDetails.setDownloadJobListener(this);
        mRequestTeamDataDetails.start();
    }

    /**
     * Builds a header row from the item_rank layout and greys the shared columns. Per type it then
     * picks the query key (goals, assists or attend), greys that type's own columns and hides the
     * others.
     */
    private void initSpecificData(int datatype, int TittleRes) {
        //init headerView of ListView
        ViewGroup listTittle = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_rank, null);
        ((TextView) listTittle.findViewById(R.id.tv_number)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
        ((TextView) listTittle.findViewById(R.id.tv_position)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
        ((TextView) listTittle.findViewById(R.id.tv_present)).setTextColor(CommonUtils.getResColor(R.color.text_gray));

        if (datatype == TEAMDATADETAILS_SHOOTERLIST) {
            param = RankListModel.formatParms(mTeamId, "goals");
            ((TextView) listTittle.findViewById(R.id.tv_goal)).setTextColor(CommonUtils.getResColor(R.color.text_gray));//进球
            listTittle.findViewById(R.id.tv_assist).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_pigeontimes).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_should_pitch).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_on_pitch_per).setVisibility(View.GONE);
        } else if (datatype == TEAMDATADETAILS_ASSISTANTLIST) {
            param = RankListModel.formatParms(mTeamId, "assists");
            ((TextView) listTittle.findViewById(R.id.tv_assist)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
            listTittle.findViewById(R.id.tv_goal).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_pigeontimes).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_should_pitch).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_on_pitch_per).setVisibility(View.GONE);
        } else if (datatype == TEAMDATADETAILS_PRESENT) {
            param = RankListModel.formatParms(mTeamId, "attend");
            ((TextView) listTittle.findViewById(R.id.tv_pigeontimes)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
            ((TextView) listTittle.findViewById(R.id.tv_should_pitch)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
            ((TextView) listTittle.findViewById(R.id.tv_on_pitch_per)).setTextColor(CommonUtils.getResColor(R.color.text_gray));
            listTittle.findViewById(R.id.tv_goal).setVisibility(View.GONE);
            listTittle.findViewById(R.id.tv_assist).setVisibility(View.GONE);
        }
        mAdapter = new RankAdapter(this, datatype);
        initCustomeHeader(R.drawable.navigation_back, getString(TittleRes), null);
        mTvPlayersTitle = (TextView) listTittle.findViewById(R.id.tv_name);
        mTvPlayersTitle.setGravity(Gravity.CENTER);
        mTvPlayersTitle.setTextColor(CommonUtils.getResColor(R.color.text_gray));
        listTittle.setBackgroundColor(CommonUtils.getResColor(R.color.dark_leve_5));

        // Index 0 puts the header row above the list inside the root layout.
        mContentRoot.addView(listTittle, 0);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending request when the screen is destroyed.
        if (mRequestTeamDataDetails != null) {
            mRequestTeamDataDetails.cancel();
        }
    }

    /**
     * Left empty; pull-down is handled by the listener set in initView.
     */
    @Override
    public void onPullDown(PullLayout pl) {

    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableRecyclerView getRecyclerView() {
        return mListView;
    }

    /**
     * The paging hooks stay empty; the whole list comes in one request.
     */
    @Override
    public void loadFirstPage() {

    }

    @Override
    public void loadMorePage() {

    }

    @Override
    public boolean hasMoreResult() {
        return false;
    }

    @Override
    public void downloadEnd(IModel response) {
        // Loading is hidden first; a response of another type changes nothing else.
        mStatusView.hide();
        if (response instanceof RankListModel) {
            mModel = (RankListModel) response;
            if (null != mModel.getList() && mModel.getList().size() > 0) {
                mContentRoot.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                // For 12 entries, member_name_with_num is formatted with 12.
                mTvPlayersTitle.setText(CommonUtils.getResString(R.string.member_name_with_num, mModel.getList().size()));
                mAdapter.updateItems(mModel.getList());
                // 0 reports success to the pull layout and ends the refresh gesture; onNetError
                // passes -1 instead.
                getPullLayout().notifyPullHandled(0);
            } else {
                // A null or empty list hides the header and the list and shows the no-record tip
                // instead.
                getPullLayout().notifyPullHandled(0);
                mContentRoot.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.showEmptyTips(getString(R.string.no_record));
            }
        }
    }

    @Override
    public void onNetError() {
        Log.e("请求失败");
        // -1 tells the pull layout that the refresh failed.
        getPullLayout().notifyPullHandled(-1);
        mListView.setVisibility(View.GONE);
        mStatusView.showEmptyTips(getString(R.string.tip_request_error));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left_menu:
                finish();
                break;
        }
    }
}
