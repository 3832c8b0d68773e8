/*
 * Shows a paged list of messages with pull-to-refresh and load-more, and lets the user approve or
 * ignore join requests from that list. Every network call goes through the single job field.
 * Starting a list page or a join decision first cancels whatever job is running, and all results
 * come back to downloadEnded, which tells them apart by response type. The last list response is
 * kept in mModel and drives paging and the choice between replacing and appending rows. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, and it reloads the
 * first page on a login event.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.model.ApplyRequestJoinModel;
import com.qihoo.lotterymate.model.MessageListModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.MessageListAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

public class MessageCenterFragment extends BaseLoadMoreListViewFragment implements MessageListAdapter.OnMessageClickListener {

    private PullLayout pullLayout;
    private PullableListView listView;
    private MessageListAdapter adapter;
    private DownloadJob job;
    /**
     * Kept across view re-creation so the same inflated layout is handed back again instead of
     * being inflated anew.
     */
    private View rootView;
    /**
     * Last MessageListModel received; it is null until the first list response arrives and serves
     * as the paging state for loadMorePage and hasMoreResult.
     */
    private MessageListModel mModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message_center, container, false);
        } else {
            // A reused view may still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached first.
            ViewParent vp = rootView.getParent();
            if (vp != null) {
                ((ViewGroup)vp).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pullLayout = (PullLayout) rootView.findViewById(R.id.refresh_view);
        listView = (PullableListView) rootView.findViewById(R.id.message_list);

        setupListView();

        adapter = new MessageListAdapter(getActivity());
        adapter.setOnMessageClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested only after onViewCreated has built the adapter, so the
        // response always has an adapter to fill.
        loadFirstPage();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onItemClick(int position) {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {

    }

    @Override
    protected BaseFragment.FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    @Override
    public PullLayout getPullLayout() {
        return pullLayout;
    }

    @Override
    public PullableListView getListView() {
        return listView;
    }

    @Override
    public void loadFirstPage() {

        // Cancels any running job, whether a list page or a join decision, so only one request is
        // pending at a time.
        if (job != null && job.isRunning()) {
            job.cancel();
            job = null;
        }

        setPullLayoutFooter(true);
        // Page 1 with cursor "0"; downloadEnded then sees curPage 1 and replaces the adapter
        // contents rather than appending.
        job = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.URL_MESSAGE_LIST, new MessageListModel(), MessageListModel.formatRequestParams(1, "0"));
        job.setDownloadJobListener(this);
        job.start();
    }

    @Override
    public void loadMorePage() {

        // Without a previous response there is no page number or cursor, so load-more falls back
        // to a full first-page load.
        if (mModel == null) {
            loadFirstPage();
            return;
        }

        if (job != null && job.isRunning()) {
            job.cancel();
            job = null;
        }

        // The cursor is the message time of the last listed item, sent with the next page number;
        // for example, curPage 2 asks for page 3 after that item.
        long cursor = adapter.getItem(adapter.getCount() - 1).getMsgTime();
        job = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MESSAGE_LIST, new MessageListModel(), MessageListModel.formatRequestParams(mModel.getCurPage() + 1, String.valueOf(cursor)));
        job.setDownloadJobListener(this);
        job.start();
    }

    @Override
    public boolean hasMoreResult() {
        if (mModel != null) {
            // For example, curPage 2 of 5 pages gives true, while curPage 5 of 5 gives false and
            // ends load-more.
            return mModel.getCurPage() < mModel.getPages();
        }

        return false;
    }

    @Override
    public void onCancelProgDlg() {
        super.onCancelProgDlg();
        // Cancelling the progress dialog also drops whatever request is pending.
        if (job != null) {
            job.cancel();
            job = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void downloadEnded(IModel response) {

        super.downloadEnded(response);
        // The loading state is closed for both response types before the result is handled.
        loadCompleted(0);
        statusView.hide();

        if (response instanceof MessageListModel) {

            mModel = (MessageListModel) response;
            // Page 1 replaces the list; later pages are appended.
            if (mModel.getCurPage() == 1) {
                if (mModel.getRecord() != null && mModel.getRecord().size() > 0) {
                    adapter.updateList(mModel.getRecord());
                } else {
                    // An empty but non-null record list still replaces the adapter contents, so
                    // old messages are cleared before the empty tip is shown.
                    if (mModel.getRecord() != null) {
                        adapter.updateList(mModel.getRecord());
                    }
                    statusView.showEmptyTips(CommonUtils.getResString(R.string.no_record));
                }
            } else {
                adapter.addMoreItems(mModel.getRecord());
            }

        } else if (response instanceof ApplyRequestJoinModel) {

            // Codes 0 and 5001 both reload the messages and post a member-list change; 1007 only
            // reloads; any other code leaves the list as it is after the toast.
            ApplyRequestJoinModel model = (ApplyRequestJoinModel) response;
            AppToastUtil.showToast(model.getXMessage());
            if (model.getXCode() == 0) { // 操作成功
                loadFirstPage();
                // 刷新成员列表
                EventBus.getDefault().post(new TeamManageEvents.MemberListChangeEvent());
            } else if (model.getXCode() == 5001) { // 球队成员已满
                loadFirstPage();
                // 刷新成员列表
                EventBus.getDefault().post(new TeamManageEvents.MemberListChangeEvent());
            } else if (model.getXCode() == 1007) { // 该申请已过期
                loadFirstPage(); // 刷新本页，以便消除该项
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void onEventMainThread(MyEvent.LoginEvent event) {
        loadFirstPage();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroy() {
        // Stops the pending job before leaving the bus and the fragment.
        onCancelProgDlg();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 点击忽略
    @Override
    public void onIgnoreRequestJoin(int position, final MessageListModel.BaseMessage item) {

        // Out-of-range positions and null items are ignored; otherwise the item is sent on with
        // isPass false.
        if (position < 0 || position > adapter.getCount()) {
            return;
        }

        if (item == null) {
            return;
        }

        // 请求忽略该条记录
        requestApplyRequestJoin(item, false);
    }

    // 点击同意入队
    @Override
    public void onAgreeRequestJoin(int position, final MessageListModel.BaseMessage item) {

        // Same guards as for ignoring; a valid item is sent on with isPass true.
        if (position < 0 || position > adapter.getCount()) {
            return;
        }

        if (item == null) {
            return;
        }

        // 请求同意该条信息
        requestApplyRequestJoin(item, true);
    }

    // 查看详情
    @Override
    public void onCheckDetail(int position, MessageListModel.BaseMessage item) {

    }

    // 忽略或同意入队请求
    private void requestApplyRequestJoin(MessageListModel.BaseMessage item, boolean isPass) {

        // Shares the job field with list loading, so a decision cancels a list load in progress,
        // and the reverse.
        if (job != null && job.isRunning()) {
            job.cancel();
            job = null;
        }

        // Sends the message id and code with the pass flag; the ApplyRequestJoinModel answer is
        // handled in downloadEnded.
        job = DownLoadJobFactory.creatDownLoadJob(null, ServerUri.URL_APPLY_REQUEST_JOIN, new ApplyRequestJoinModel(), ApplyRequestJoinModel.formatRequestParams(item.getMsgId(), item.getMsgCode(), isPass));
        job.setDownloadJobListener(this);
        job.start();
        // Loading stays visible until downloadEnded hides the status view.
        statusView.showLoading();
    }

    @Override
    public void onNetError() {

        // With no list loaded yet the error tip is shown; if messages are already listed, the
        // status view is hidden so they stay visible.
        if (mModel == null) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
        } else if (adapter.getCount() > 0) {
            statusView.hide();
        }

        loadCompleted(-1);
    }

    @Override
    public void onResponseIntercept() {
        // An intercepted response ends the loading state the same way a network error does,
        // without touching the status view.
        loadCompleted(-1);
    }
}
