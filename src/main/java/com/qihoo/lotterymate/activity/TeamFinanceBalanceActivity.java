/*
 * Shows a team's finance balances as a paged, pull-to-refresh list, with a header holding the team
 * total and a public-account row. onCreate starts two separate download jobs, one for the header
 * and one for the first list page. Both report to downloadEnd, which tells them apart by the type
 * of the response model. Paging follows the curPage and pages values the server returns, so
 * loadMorePage asks for curPage + 1 and hasMoreResult compares the two. An unfinished list job is
 * cancelled before any new list request, and pulling down also reloads the header.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.FinanceHeaderBasicModel;
import com.qihoo.lotterymate.model.FinanceHeaderModel;
import com.qihoo.lotterymate.model.TeamFinanceBalanceModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.view.adapter.TeamFinanceBalanceAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.DividerItemDecoration;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamFinanceBalanceActivity extends BaseLoadMoreRecyclerViewActivity implements TeamFinanceBalanceAdapter.onItemClick {

    private TeamFinanceBalanceAdapter mAdapter;
    private List<TeamFinanceBalanceModel.BalanceList> mBalanceList;
    /**
     * Last successful list response; it stays null until a page succeeds, and loadMorePage,
     * hasMoreResult and onNetError treat null as "nothing loaded yet".
     */
    private TeamFinanceBalanceModel.FinanceBalance mValue;
    private PullableRecyclerView mRecyclerView;
    private PullLayout mPullLayout;
    private String mTeamId;
    private static final String TEAM_ID = "teamId";
    private int mCurPage;
    private int mPageSize;
    /**
     * Stays null until a header response is handled; onNetError hides the header only while it is
     * still null.
     */
    private FinanceHeaderModel mFinanceHeader;
    private DownloadJob mJob4BalanceList;
    private DownloadJob mJob4TeamBalanceHeader;
    private TeamFinanceBalanceModel.PubAccountBalance mPubAccountBalance;
    private RelativeLayout mHeaderView;

    /**
     * The team id travels under the TEAM_ID extra key, and requireHeader uses that same key as the
     * request parameter name.
     */
    public static void launch(Context context, String teamId) {
        Intent intent = new Intent();
        intent.putExtra(TEAM_ID, teamId);
        intent.setClass(context, TeamFinanceBalanceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before the requests because they read mTeamId and mPageSize, and
        // initUI must run before them because downloadEnd uses mAdapter and mHeaderView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_finance_balance);
        initData();
        initUI();
        requireHeader();
        loadFirstPage();
    }

    private void initData() {
        mTeamId = getIntent().getStringExtra(TEAM_ID);
        mCurPage = 1;// 第一页
        mPageSize = 10; // 页面容量
    }

    private void initUI() {
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.money_balance), null);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        mPullLayout = (PullLayout) findViewById(R.id.pulllayout);
        //初始化recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //给RecyclerView添加ItemDecoration，绘制分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        //初始化adapter
        mAdapter = new TeamFinanceBalanceAdapter(this);
        mAdapter.setOnItemClick(this);
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();

        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // mHeaderView is the new RelativeLayout that wraps the inflated header.
        mHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.team_finance_balance_list_header, new RelativeLayout(this));
        mRecyclerView.addHeaderView(mHeaderView);
        // The header stays hidden until header data arrives in updateHeaderData, and onNetError
        // sets it to GONE while no header data has arrived.
        mHeaderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void downloadEnd(IModel response) {
        // Runs first for every response, so the pull or load-more state ends even when the code is
        // non-zero or the response is a header.
        loadCompleted(0);
        if (response instanceof TeamFinanceBalanceModel) {
            TeamFinanceBalanceModel model = (TeamFinanceBalanceModel) response;
            // A code of 0 counts as success; any other code shows the server message and leaves
            // mValue and the list as they were.
            if (model.getXCode() == 0) {
                mValue = model.getmFinanceBalance();
                mPubAccountBalance = mValue.getPubAccountBalance();
                addPubAccount2Header();
                setupListData();
                // A server page of 1 replaces the adapter contents, as after a refresh; later
                // pages are appended, so a curPage of "3" goes to addItems.
                if (Integer.valueOf(mValue.getCurPage()) == 1) {
                    mAdapter.updateItems(mBalanceList);
                } else {
                    // loadMorePage
                    mAdapter.addItems(mBalanceList);
                }
            } else {
                AppToastUtil.showToast(model.getXMessage());
            }
        } else if (response instanceof FinanceHeaderBasicModel) {
            // The try also covers updateHeaderData, so a missing header value shows a failure
            // toast instead of crashing.
            try {
                FinanceHeaderBasicModel model = (FinanceHeaderBasicModel) response;
                mFinanceHeader = model.getxValue();
                updateHeaderData();
                if (DebugSwitch.IS_DEBUG) {
                    Log.e("头部获取成功");
                }
            } catch (Exception e) {
                AppToastUtil.showToast("获取数据失败");
            }


        }
    }

    /**
     * 把公众号添加到头部
     */
    private void addPubAccount2Header() {

        // These views are looked up through the activity on every successful page, so their text,
        // drawable and click listener are set again each time.
        SimpleDraweeView headIcon = (SimpleDraweeView) findViewById(R.id.sdv_circle_head);
        TextView tvAccountName = (TextView) findViewById(R.id.tv_account_name);
        TextView tvBalance = (TextView) findViewById(R.id.tv_balance);
        findViewById(R.id.arrow).setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(mPubAccountBalance.getPubLogo())) {
            headIcon.setImageURI(Uri.parse(mPubAccountBalance.getPubLogo()));
        }

        tvAccountName.setTextColor(getResources().getColor(R.color.text_green));
        tvAccountName.setText(mPubAccountBalance.getPubName());
        Drawable drawable = getResources().getDrawable(R.drawable.finance_account_info);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        tvAccountName.setCompoundDrawables(null, null, drawable, null);
        tvAccountName.setCompoundDrawablePadding(10);


        tvAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog(getActivityContext())
                        .setMessage(getString(R.string.finance_pub_account_info))
                        .setNoTitle()
                        .setPositionButton("我知道了", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(null, null)
                        .show();
            }
        });

        tvBalance.setTextColor(getResources().getColor(R.color.text_green));
        // The balance goes through Double.valueOf before string concatenation, so a whole amount
        // such as 12 shows as "12.0".
        tvBalance.setText(Double.valueOf(mPubAccountBalance.getPubBalance()) + "");
    }

    @Override
    public void onPullDown(PullLayout pullLayout) {
        // Adds a header reload to the base class's pull-down handling, so the total is refreshed
        // together with the list.
        super.onPullDown(pullLayout);
        requireHeader();
    }

    private void setupListData() {
        // A fresh list is built for each response, so the adapter gets only this page's rows. A
        // null balance list gives an empty list, which clears the adapter on page 1.
        mBalanceList = new ArrayList<>();
        if (mValue.getBalanceList() != null) {
            mBalanceList.addAll(mValue.getBalanceList());
        }
    }

    private void updateHeaderData() {
        mHeaderView.setVisibility(View.VISIBLE);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        tvAmount.setText(mFinanceHeader.getmBalance());
    }

    @Override
    public void onNetError() {
        // Either job can end up here. Data that has already loaded stays on screen, and the header
        // and the empty tip change only for whatever never loaded.
        if (mFinanceHeader == null) {
            mHeaderView.setVisibility(View.GONE);
        }
        AppToastUtil.showRequestErrorToast();
        if (mValue == null) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's back menu is handled; it closes the screen.
        switch (v.getId()) {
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
        return mRecyclerView;
    }

    /**
     * Sends only the team id. The new job replaces the field reference and reports to downloadEnd
     * as a FinanceHeaderBasicModel.
     */
    private void requireHeader() {
        HashMap<String, String> params = new HashMap<>();
        params.put(TEAM_ID, mTeamId);
        //头部
        mJob4TeamBalanceHeader = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_HEADER, new FinanceHeaderBasicModel(), params);
        mJob4TeamBalanceHeader.setDownloadJobListener(this);
        mJob4TeamBalanceHeader.start();
    }

    @Override
    public void loadFirstPage() {
        // Stops a running list request before the new one starts, so only one list job is active
        // at a time.
        restJob();
        // Always asks for page 1 with the page size of 10 set in initData.
        mJob4BalanceList = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_TEAM_FINANCE_BALANCE,
                new TeamFinanceBalanceModel(), ParamsTools.getTeamFinanceDetail(mTeamId, 1, mPageSize));
        mJob4BalanceList.setDownloadJobListener(this);
        mJob4BalanceList.start();
    }

    private void restJob() {
        //取消正在进行的请求
        if (mJob4BalanceList != null && mJob4BalanceList.isRunning()) {
            mJob4BalanceList.cancel();
        }
    }

    @Override
    public void loadMorePage() {
        // With no page loaded yet, a load-more request falls back to the first page.
        if (mValue == null) {
            loadFirstPage();
        } else {
            restJob();
            mJob4BalanceList = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_TEAM_FINANCE_BALANCE,
                    new TeamFinanceBalanceModel(), ParamsTools.getTeamFinanceDetail(mTeamId, Integer.valueOf(mValue.getCurPage()) + 1, mPageSize));
            mJob4BalanceList.setDownloadJobListener(this);
            mJob4BalanceList.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // Both strings are parsed to integers, so curPage 2 of 5 pages gives true and curPage 5 of
        // 5 gives false. It is false until a first page has loaded.
        return mValue != null && Integer.valueOf(mValue.getCurPage()) < Integer.valueOf(mValue.getPages());
    }

    @Override
    public void onItemClick(String qid) {
        // Only the row whose qid matches the last logged-in user opens the personal finance
        // screen; other rows and a null qid do nothing.
        if (qid != null && qid.equals(UserSessionManager.getLastLoginUserQid())) {
            PersonalFinanceActivity.Launch(this, mTeamId);
        }
    }
}
