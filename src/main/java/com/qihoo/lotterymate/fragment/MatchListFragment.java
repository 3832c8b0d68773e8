/*
 * Shows one team's matches in a paged list with pinned sections, filled by download jobs and drawn
 * by MatchListAdapter. Page 1 is fetched for the team id from the arguments once the activity
 * exists, and load-more asks for the next page. downloadEnded either replaces the list for page 1
 * or appends later pages, and it also handles delete results. A team leader can long-press a row
 * to edit or delete it. A delete goes through a confirm dialog and removes the row only when the
 * server accepts it. A MatchListChangeEvent from the EventBus reloads page 1.
 */
package com.qihoo.lotterymate.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.CreateMatchActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.BlackBubblePopWindow;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.DeleteMatchModel;
import com.qihoo.lotterymate.model.MatchListModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.MatchListAdapter;
import com.qihoo.lotterymate.view.widget.PinnedSectionListView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

/**
 * <p/>
 * 战队-赛事 首页
 */
public class MatchListFragment extends BaseLoadMoreListViewFragment implements MatchListAdapter.ScoreOnLongClickListener {

    private PullLayout mPullLayout;
    private StatusView mStatusView;
    private PinnedSectionListView mListView;
    private MatchListAdapter mAdapter;
    /**
     * Holds only the most recently started job, whether list or delete, since every request
     * overwrites it; onCancelProgDlg can therefore cancel only that latest one.
     */
    private DownloadJob mJob;
    /**
     * Last list response received; its curPage and pages drive paging, and it stays null until the
     * first list page arrives.
     */
    private MatchListModel mModel;
    private LayoutInflater mInflater;
    private View mRootView;

    private String teamId; //战队ID

    /**
     * Set from outside through updateTeamLeader; it decides whether long-press opens a menu and
     * which empty-list tip is shown.
     */
    private boolean isTeamLeader = false;

    private CustomDialog dialog = null;
    private BlackBubblePopWindow popWindow = null;
    /**
     * Order matters: onLongClick treats menu position 0 as edit and any other position as delete.
     */
    private String[] menuItem = {"修改", "删除"};
    /**
     * Written when a delete is confirmed and read when the DeleteMatchModel response arrives, to
     * know which adapter row to remove.
     */
    private int deleteIndex = -1; // 需要删除的position

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The root view is kept across view re-creation; a reused one is detached from its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_match_list, container, false);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }
        // Registers on every onCreateView; onDestroyView unregisters, keeping the two balanced.
        EventBus.getDefault().register(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);
        mPullLayout = (PullLayout) mRootView.findViewById(R.id.container_pullLayout);
        mListView = (PinnedSectionListView) mRootView.findViewById(R.id.match_list);
        mAdapter = new MatchListAdapter(getActivity());
        mAdapter.setLongClickListener(MatchListFragment.this);
        // Runs after the views are found, because getPullLayout and getListView return the fields
        // assigned just above.
        setupListView();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setupListView() {
        super.setupListView();
        //不允许下拉刷新
        getPullLayout().setPullDownable(false);
    }

    private void initData() {
        Bundle argument = getArguments();
        if (argument != null) {
            // Without a "team_id" argument teamId stays null and loadFirstPage sends no request.
            teamId = argument.getString("team_id");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run by now, so teamId and the views are set before the first
        // load; true also shows the loading status.
        loadFirstPage(true);
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        // A refresh reloads page 1 without showing the loading status over the current list.
        loadFirstPage(false);
    }

    //新增或编辑赛事
    public void onEventMainThread(TeamManageEvents.MatchListChangeEvent event) {
        // Called on the main thread after a match is added or edited, and reloads the list from
        // page 1.
        onFragmentRefresh();
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        mStatusView.hide();
        if (response instanceof MatchListModel) {
            // 0 reports success to the base class; onNetError and onResponseIntercept pass -1
            // instead.
            loadCompleted(0);
            mModel = (MatchListModel) response;
            // Page 1 replaces the whole list, for example after a refresh. Any later page is
            // appended to the rows already shown.
            if (mModel.getCurPage() == 1) {
                if (mModel.getRecord() != null && mModel.getRecord().size() > 0) {
                    mAdapter.updateList(mModel.getRecord());      //刷新数据
                    mPullLayout.setVisibility(View.VISIBLE);
                } else {
                    showEmptyList();
                }
            } else {
                mPullLayout.setVisibility(View.VISIBLE);
                mAdapter.addMoreItems(mModel.getRecord());
            }
        } else if (response instanceof DeleteMatchModel) {
            DeleteMatchModel model = (DeleteMatchModel) response;
            AppToastUtil.showToast(model.getXMessage());
            // The toast shows the server message in every case, but the row is removed only when
            // XCode is 0.
            if (model.getXCode() == 0) {
                mAdapter.removeItem(deleteIndex);
                mAdapter.notifyDataSetChanged(); //刷新数据
                // Deleting the last row shows the same empty tip as an empty first page.
                if (mAdapter.getCount() <= 0) {
                    showEmptyList();
                }
            }
        }
    }

    private void showEmptyList(){
        // Leaders and members get different empty-list texts, and the list itself is hidden.
        if (isTeamLeader){
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_team_match_leader));
        }else{
            mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_team_match_member));
        }
        mPullLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        // Cancels only if the latest job is still running; a finished job is left alone.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        //pass
    }

    @Override
    public void onItemClick(int position) {
       //pass
    }

    @Override
    public PullLayout getPullLayout() {
        return mPullLayout;
    }

    @Override
    public PullableListView getListView() {
        return mListView;
    }

    @Override
    public void loadFirstPage() {
        // An empty or missing team id makes no request.
        if (!TextUtils.isEmpty(teamId)) {
            setPullLayoutFooter(true);
            // Always asks for page 1; later pages go through loadMorePage.
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MATCH_LIST, new MatchListModel(), MatchListModel.formatRequestParms(teamId, 1));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    private void loadFirstPage(boolean isStatusViewShowLoading) {
        loadFirstPage();
        if (isStatusViewShowLoading) {
            mStatusView.showLoading();
        }
    }

    @Override
    public void loadMorePage() {
        // With no list page received yet, load-more falls back to a first-page load with the
        // loading status shown.
        if(mModel == null) {
            loadFirstPage(true);
        }else {
            // Requests the page after the last one received; for example, curPage 2 asks for page
            // 3.
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MATCH_LIST, new MatchListModel(), MatchListModel.formatRequestParms(teamId, mModel.getCurPage() + 1));
            mJob.setDownloadJobListener(this);
            mJob.start();
            mStatusView.showLoading();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // For example, curPage 3 with pages 3 gives false; before any response it is also false.
        return mModel != null && mModel.getCurPage() < mModel.getPages();
    }

    /**
     * 删除赛事
     *
     * @param item item
     */
    private void requestDeleteItem(MatchListModel.MatchRecord item) {
        // Sends nothing when the item is null or has no match id.
        if (item != null && !TextUtils.isEmpty(item.getMatchId())) {
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_DELETE_MATCH, new DeleteMatchModel(), DeleteMatchModel.formatRequestParms(item.getMatchId(), teamId));
            mJob.setDownloadJobListener(this);
            mJob.start();
            mStatusView.showLoading();
        }
    }

    public void updateTeamLeader(boolean isTeamLeader) {
        this.isTeamLeader = isTeamLeader;
    }

    @Override
    public void onLongClick(final int index, final View v, final MatchListModel.MatchRecord item) {
        // Members get no reaction to a long press; only leaders see the edit/delete menu.
        if (isTeamLeader) {
            // Any menu still open from an earlier long press is closed before a new one is
            // created.
            dismissPopWindow();
            popWindow = new BlackBubblePopWindow(getActivity());
            popWindow.setMenuItem(menuItem, new BlackBubblePopWindow.onSelectListener() {
                @Override
                public void onClick(int position) {
                    popWindow.dismiss();
                    // Position 0 opens CreateMatchActivity with the record for editing. The
                    // statistics event name is built from the fragment tag, as "clk_" + tag +
                    // "_edit" or "_del".
                    if (position == 0) {
                        QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_edit");
                        CreateMatchActivity.startActivity(getActivity(), teamId, item);
                    } else {
                        QHStatAgentHelper.onEvent(getActivity(), "clk_" + getFragmentTag() + "_del");
                        showConfirmDeleteDialog(index, item);
                    }
                }
            });
            popWindow.showAsDropDown(v);
        }
    }

    private void showConfirmDeleteDialog(final int index, final MatchListModel.MatchRecord item) {
        // Only one confirm dialog is kept; an open one is closed before a new one replaces it.
        dismissDialog();
        dialog = new CustomDialog(getActivity());
        dialog.setDialogTitle(CommonUtils.getResString(R.string.confirm_delete_title))
                .setMessage(CommonUtils.getResString(R.string.confirm_delete_content))
                .setNegativeButton(CommonUtils.getResString(R.string.dialog_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositionButton(CommonUtils.getResString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The index is stored before the request starts so that downloadEnded can
                        // remove the matching row.
                        deleteIndex = index;
                        requestDeleteItem(item);
                    }
                }).show();
    }

    private void dismissPopWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean canScrollDown() {
        // Reports whether the list can still be pulled down, as judged by ListViewHelper.
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register in onCreateView. The pop window and dialog
        // are closed so they do not outlive the view.
        EventBus.getDefault().unregister(this);
        dismissPopWindow();
        dismissDialog();
    }

    @Override
    public void onNetError() {
        // -1 reports failure to the base class; the list is hidden and the request-error tip takes
        // its place.
        loadCompleted(-1);
        mPullLayout.setVisibility(View.GONE);
        mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
    }

    @Override
    public void onResponseIntercept() {
        // An intercepted response only ends the loading state with -1 and leaves the list and
        // status view as they are.
        loadCompleted(-1);
    }

}
