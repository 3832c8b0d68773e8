/*
 * Shows a football team's profile as a pull-to-refresh list: a header view with photo, name,
 * founding date and location, member count and slogan, followed by the team's honors.
 * loadFirstPage requests the team info, whose response fills the header and the first batch of
 * honors; loadMorePage then fetches further honor pages from a separate endpoint. Both requests
 * report to downloadEnd, which tells them apart by model type. They share mJob, so starting one
 * cancels the other if it is still running. mMoreHonorList staying null means only the first batch
 * has arrived.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.LocationPickerDialog;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.model.HonorListModel;
import com.qihoo.lotterymate.model.HonorListValue;
import com.qihoo.lotterymate.model.TeamInfoModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.TeamInfoAdapter;
import com.qihoo.lotterymate.widgets.TitleBar;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

/**
 * 球队资料
 */
public class TeamInfoActivity extends BaseLoadMoreRecyclerViewActivity {
    /**
     * Request code passed when the right title menu opens the edit screen with the current model.
     */
    public static final int REQUEST_CODE_EDIT_INFO = 10010; // 跳转到编辑页面

    private PullLayout mPullLayout;
    private PullableRecyclerView mRecyclerView;
    private TeamInfoAdapter mAdapter;
    /**
     * Paging data of the last extra honor page; null until a later page arrives, and set back to
     * null by loadFirstPage. loadMorePage and hasMoreResult both treat null as "only the team info
     * batch is loaded".
     */
    private HonorListValue mMoreHonorList;

    private String mTeamId;
    /**
     * Latest team info response; null until the first successful load, after which the header, the
     * edit menu and the edit screen all read it.
     */
    private TeamInfoModel mModel;
    //头部的视图相关的界面
    private View mBasicInfoView;
    private View mLayoutPicture;
    private SimpleDraweeView imgTeamPick;
    private TextView mTvTeamName;
    private TextView mTvCreateInfo;
    private TextView mTvMembers;
    private TextView mTvDesc;
    private TextView mTvDescTitle;
    /**
     * Single request slot shared by the team info and honor list requests; resetJob cancels a
     * running one before a new one is stored here.
     */
    private DownloadJob mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        initCustomeHeader(R.drawable.navigation_back, getString(R.string.team_basic_info), null);
        // initData must run before loadFirstPage because it fills mTeamId; finish() there does not
        // stop the calls that follow, so loadFirstPage checks the id again and sends nothing when
        // it is empty.
        initData();
        initView();
        loadFirstPage();
    }

    private void initData() {
        mTeamId = getIntent().getStringExtra("team_id");
        if (TextUtils.isEmpty(mTeamId)) {
            finish();
        }
    }

    private void initView() {
        mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
        mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TeamInfoAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        initBasicInfoView();
        setupRecyclerView();
    }

    private void initBasicInfoView() {
        if (mBasicInfoView == null) {
            // Inflated only once; later calls reuse this same view and its child references.
            mBasicInfoView = CommonUtils.getLayoutInflater().inflate(R.layout.team_basic_info, null);
            mLayoutPicture = mBasicInfoView.findViewById(R.id.team_pic_layout);
            imgTeamPick = (SimpleDraweeView) mBasicInfoView.findViewById(R.id.img_team_pic);
            mTvTeamName = (TextView) mBasicInfoView.findViewById(R.id.tv_team);
            mTvCreateInfo = (TextView) mBasicInfoView.findViewById(R.id.tv_create);
            mTvMembers = (TextView) mBasicInfoView.findViewById(R.id.tv_members);
            mTvDesc = (TextView) mBasicInfoView.findViewById(R.id.tv_desc);
            mTvDescTitle = (TextView) mBasicInfoView.findViewById(R.id.tv_des_title);
        }
        // Adds the header only when the list has none. Repeated calls after each response
        // therefore never add a second copy, but they put the header back if resetHeaderView in
        // onNetError removed it.
        if(mRecyclerView.getHeaderViewsCount() <= 0){
            mRecyclerView.addHeaderView(mBasicInfoView);
        }
    }

    private void refreshHeaderView(){
        if (mModel == null) {
            return;
        }
        // The whole picture block is hidden when there is no photo URL, not just the image.
        if (!TextUtils.isEmpty(mModel.getFamilyPhoto())) {
            imgTeamPick.setImageURI(Uri.parse(mModel.getFamilyPhoto()));
            mLayoutPicture.setVisibility(View.VISIBLE);
        } else {
            mLayoutPicture.setVisibility(View.GONE);
        }
        mTvTeamName.setText(mModel.getTeamName());
        // With no founding date only the location is formatted; otherwise the short date comes
        // first, then the location.
        if (TextUtils.isEmpty(mModel.getTeamBirth())) {
            mTvCreateInfo.setText(CommonUtils.getResString(
                    R.string.format_create_info_location,
                    LocationPickerDialog.getLocationName(mModel.getLocation())));
        } else {
            mTvCreateInfo.setText(CommonUtils.getResString(
                    R.string.format_create_info,
                    DateUtils.getMatchDateSimple(mModel.getTeamBirth()),
                    LocationPickerDialog.getLocationName(mModel.getLocation())));
        }
        mTvMembers.setText(CommonUtils.getResString(R.string.format_members, mModel.getTotalPlayers()));
        // The slogan and its title are shown or hidden together, so an empty slogan leaves no
        // orphan heading.
        if (TextUtils.isEmpty(mModel.getTeamSlogan())) {
            mTvDesc.setVisibility(View.GONE);
            mTvDescTitle.setVisibility(View.GONE);
        } else {
            mTvDesc.setVisibility(View.VISIBLE);
            mTvDescTitle.setVisibility(View.VISIBLE);
            mTvDesc.setText(mModel.getTeamSlogan());
        }
    }

    @Override
    public void downloadEnd(IModel response) {
        // Status 0 ends the pull state as a success; the failure paths pass -1 instead.
        loadCompleted(0);
        statusView.hide();
        if (response instanceof TeamInfoModel) {
            mModel = (TeamInfoModel) response;
            // The edit menu appears only for roles that RolePermissionManager accepts as managers.
            if (RolePermissionManager.hasManagerPermission(mModel.getRole())) {
                titleBar.addRightMenu(new TitleBar.TitleMenu(getString(R.string.change), R.id.header_right_menu));
            }
            initBasicInfoView();
            refreshHeaderView();
            // When the honors list is non-empty, an extra Honor built from the value 1 is inserted
            // at index 0 before the list goes to the adapter. A null or empty list is passed on
            // unchanged.
            if(mModel.getHonors()!= null && mModel.getHonors().size() > 0){
                mModel.getHonors().add(0, new Honor(1));
            }
            mAdapter.updateItems(mModel.getHonors());
        } else if (response instanceof HonorListModel) {
            HonorListModel listModel = (HonorListModel) response;
            mMoreHonorList = listModel.getValue();
            if (mMoreHonorList != null) {
                mAdapter.addItems(mMoreHonorList.getRecord());
            }
        }
    }

    @Override
    public void onNetError() {
        AppToastUtil.showRequestErrorToast();
        loadCompleted(-1);
        // On failure the list and header are cleared and the error tip is shown. Pull-up is turned
        // off so loadMorePage cannot be triggered for data that never loaded.
        mAdapter.updateItems(null);
        mRecyclerView.resetHeaderView();
        statusView.showEmptyTips(getString(R.string.tip_request_error));
        mPullLayout.setPullUpable(false);
    }

    @Override
    public void onIntercept() {
        super.onIntercept();
        // Reports the intercepted request to the pull layout as a failure, the same way onNetError
        // does.
        loadCompleted(-1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_menu:
                finish();
                break;

            case R.id.header_right_menu:
                QHStatAgentHelper.onEvent(this, "clk_" + getActivityTag() + "_edit");
                CreateFootballTeamActivity.startActivityForResult(this, mModel, REQUEST_CODE_EDIT_INFO);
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
        // 加载基础数据
        //加载第一页的荣誉信息，来自头部的返回值
        if(!TextUtils.isEmpty(mTeamId)){
            resetJob();
            // Clearing the paging state makes the next loadMorePage ask for page 2 again. It also
            // makes hasMoreResult go back to using the team info counts.
            mMoreHonorList = null;
            setPullLayoutFooter(true);
            mJob = DownLoadJobFactory.creatDownLoadJob(this,
                    ServerUri.URL_TEAM_INFO,
                    new TeamInfoModel(),
                    ParamsTools.getTeamInfoByTeamId(mTeamId));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }

    }

    @Override
    public void loadMorePage() {
        // Page 1 of the honors comes inside the team info response, so the first extra request
        // asks for page 2. After that it asks for the page after the last one returned, e.g.
        // curPage 3 gives 4.
        int curPage = 2;

        if (mMoreHonorList != null) {
            curPage = mMoreHonorList.getCurPage() + 1;
        }

        job4LoadHonorList(curPage);
    }

    private void job4LoadHonorList(int curPage) {
        resetJob();
        mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_GET_HONOUR_LIST,
                new HonorListModel(),
                ParamsTools.getCommonListParams(mTeamId, curPage, "10"));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public boolean hasMoreResult() {
        boolean hasMore = false;
        // Before any extra page, more results exist while the info's honor count is at most
        // getTotalHonour, e.g. 5 honors of 12 gives true. After that it is curPage < pages, e.g.
        // page 3 of 3 gives false.
        if (mMoreHonorList == null) {
            hasMore = mModel != null && mModel.getHonors() != null
                    && mModel.getHonors().size() <= mModel.getTotalHonour();
        } else {
            hasMore = mMoreHonorList.getCurPage() < mMoreHonorList.getPages();
        }
        return hasMore;
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        resetJob();
    }

    private void resetJob() {
        // Only a running job is cancelled; the reference is kept until a new job replaces it.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Routes through onCancelProgDlg so that any request still running is cancelled when the
        // screen is destroyed.
        onCancelProgDlg();
    }



    /**
     * Reloads the header and the first honor batch when a ChangeTeamInfoEvent is delivered, so a
     * changed team is shown without reopening the screen.
     */
    public void onEventMainThread(TeamManageEvents.ChangeTeamInfoEvent event) {
        loadFirstPage();
    }

    /**
     * The "team_id" extra is the key initData reads; a null or empty id makes the screen close
     * right after it opens.
     */
    public static void launch(Context context, String teamId) {
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra("team_id", teamId);
        context.startActivity(intent);
    }
}
