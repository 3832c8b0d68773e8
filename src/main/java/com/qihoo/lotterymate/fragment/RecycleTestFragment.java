/*
 * Shows a paged message list in a pull-to-refresh RecyclerView and loads page 1 once the activity
 * is created. Each request sends a page number and a cursor: "0" for page 1, and for later pages
 * the message time of the last shown item. downloadEnded replaces the adapter's items for page 1
 * and appends them otherwise. It keeps the latest response in mModel, whose page counters
 * hasMoreResult and loadMorePage read.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.MessageListModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.view.adapter.RecycleTestAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;

public class RecycleTestFragment extends BaseLoadMoreRecyclerViewFragment {

    private View mRootView;
    private RecycleTestAdapter mAdapter;
    private PullableRecyclerView mRecyclerView;
    private PullLayout mPullLayout;
    private MessageListModel mModel;
    private DownloadJob mJob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept so onViewCreated can find the pull layout and list inside it.
        mRootView = inflater.inflate(R.layout.fragment_recycle_test, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLayout = (PullLayout) mRootView.findViewById(R.id.pull_layout);
        mRecyclerView = (PullableRecyclerView) mRootView.findViewById(R.id.listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new RecycleTestAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        setupRecyclerView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirstPage();
    }

    @Override
    public void downloadEnded(IModel response) {
        super.downloadEnded(response);
        // Success reports 0 to the pull state; errors report -1.
        loadCompleted(0);
        statusView.hide();
        // Responses of any other type only reset the pull state and hide the status view.
        if (response instanceof MessageListModel) {
            mModel = (MessageListModel) response;
            if (mModel.getCurPage() == 1) {
                // Both branches replace the items with page 1's records; a null or empty record
                // list also shows the no-record tip.
                if (mModel.getRecord() != null && mModel.getRecord().size() > 0) {
                    mAdapter.updateItems(mModel.getRecord());
                } else {
                    mAdapter.updateItems(mModel.getRecord());
                    statusView.showEmptyTips(CommonUtils.getResString(R.string.no_record));
                }
            } else {
                mAdapter.addItems(mModel.getRecord());
            }
        }
    }

    @Override
    public void onNetError() {
        // The error tip appears only before any page has loaded; after that, the rows already
        // shown stay visible.
        if (mModel == null) {
            statusView.showEmptyTips(getString(R.string.tip_request_error));
        }
        loadCompleted(-1);
    }

    @Override
    public void onResponseIntercept() {
        loadCompleted(-1);
    }

    @Override
    public void onClick(View v) {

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
        // Only a job still running is cancelled; a finished one is simply replaced.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
            mJob = null;
        }
        setPullLayoutFooter(true);
        mJob = DownLoadJobFactory.creatDownLoadJob(getActivity(), ServerUri.URL_MESSAGE_LIST, new MessageListModel(),
                MessageListModel.formatRequestParams(1, "0"));
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    @Override
    public void loadMorePage() {
        // With no page loaded there is no page number or cursor, so load-more falls back to page
        // 1.
        if (mModel == null) {
            loadFirstPage();
        } else {
            if (mJob != null && mJob.isRunning()) {
                mJob.cancel();
                mJob = null;
            }

            // The cursor is the message time of the adapter's last item, so this needs at least
            // one item in the adapter.
            long cursor = mAdapter.getData(mAdapter.getItemCount() - 1).getMsgTime();
            mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MESSAGE_LIST, new MessageListModel(),
                    MessageListModel.formatRequestParams(mModel.getCurPage() + 1, String.valueOf(cursor)));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }

    @Override
    public boolean hasMoreResult() {
        // E.g. page 2 of 4 gives true; page 4 of 4 gives false, as does having no model yet.
        return mModel != null && mModel.getCurPage() < mModel.getPages();
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }
}
