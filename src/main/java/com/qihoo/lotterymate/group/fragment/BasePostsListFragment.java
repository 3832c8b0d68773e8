/*
 * Base for lists of group posts loaded page by page. onCreate subscribes to EventBus and has the
 * subclass build requestBody, and onCreateView then sets up the list, header and adapter.
 * loadFirstPage and loadMorePage take parameters from subclass hooks and run one DownloadJob at a
 * time against the group server path plus url, with this fragment as the listener. hasMoreResult
 * compares the pages of the last model kept. Delete events remove the post from the adapter and
 * show the empty tip when none remain.
 */
package com.qihoo.lotterymate.group.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.fragment.BaseLoadMoreListViewFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.adapter.PostsListAdapter;
import com.qihoo.lotterymate.group.model.PostListItem;
import com.qihoo.lotterymate.group.model.PostListModel;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.interfaces.OnRefreshListenter;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Base of the post lists (group, hot, one user's). Subclasses set url in their constructor and
 * build the request params; the list is loaded from the group server.
 */
public abstract class BasePostsListFragment extends BaseLoadMoreListViewFragment {

    /**
     * Path under ServerGroup.GROUP_SERVER_PATH; it must be set before the first load.
     */
    protected String url;
    protected PostsListRequestBody requestBody;
    /**
     * Last page model; while it is null, hasMoreResult reports no more pages.
     */
    protected PostListModel mModel;
    protected PostsListAdapter adapter;
    protected PullableListView listView;
    protected PullLayout pullLayout;
    /**
     * The one load in flight; startJob cancels it before starting another.
     */
    private DownloadJob loadJob;
    private OnRefreshListenter mRefreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEventMainThread to receive delete events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // requestBody must exist before onCreateView, which reads its qid.
        setRequestData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.commen_pullable_listview, container, false);
        listView = (PullableListView) rootView.findViewById(R.id.pullable_listview);
        pullLayout = (PullLayout) rootView.findViewById(R.id.pull_layout);
        setupListView();
        // Header views go in before the adapter is set.
        initHeaderView();
        // A list with a qid is one user's own posts.
        adapter = new PostsListAdapter(getActivity(), !TextUtils.isEmpty(requestBody.getQid()));
        adapter.setListView(listView);
        // Taps on the post text report adapter positions, which already exclude the header.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BasePostsListFragment.this.onItemClick(position);
            }
        });
        // Subclass setup runs on the finished adapter before the list receives it.
        initAdapterInfo();
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A running load is cancelled so its result does not come back to a destroyed fragment.
        cancelJob();
        if (adapter != null) {
            adapter.removePostManagerListner();
        }
    }

    @Override
    public PullableListView getListView() {
        return listView;
    }

    @Override
    public PullLayout getPullLayout() {
        return pullLayout;
    }

    @Override
    public void loadFirstPage() {
        setPullLayoutFooter(true);
        // startJob cancels any running load first, so only the latest request reports back.
        startJob(getLoadFirstPageParams());
        // Group info reloads with every first-page load, including onFragmentRefresh.
        job4LoadingGroupInfo();
        // The listener hears of each first-page load, not of later pages.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    @Override
    public void loadMorePage() {
        startJob(getLoadMorePageParams());
    }

    @Override
    public boolean hasMoreResult() {
        // Example: curPage 2 of totalPage 3 gives true; 3 of 3, or no model yet, gives false.
        return mModel != null && mModel.getCurPage() < mModel.getTotalPage();
    }

    private void startJob(HashMap<String, String> params) {
        cancelJob();
        // Each request gets a fresh PostListModel; a non-null getLoadingContext makes the job show
        // its loading dialog.
        loadJob = DownLoadJobFactory.creatDownLoadJob(getLoadingContext(),
                ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, url), new PostListModel(), params);
        loadJob.setDownloadJobListener(this);
        loadJob.start();
    }

    private void cancelJob() {
        // A finished job is left in place; only a job that is still running is cancelled and
        // cleared.
        if (loadJob != null && loadJob.isRunning()) {
            loadJob.cancel();
            loadJob = null;
        }
    }

    @Override
    public void onCancelProgDlg() {
        // Cancelling the loading dialog stops the request.
        cancelJob();
    }

    public void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    public void setOnRefreshListener(OnRefreshListenter listener) {
        mRefreshListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // getItem can return null, and then the tap does nothing; the position is passed on to the
        // detail screen.
        PostListItem item = adapter.getItem(position);
        if (item != null) {
            PostDetailActivity.launcher(this, item.getGid(), item.getPid(), position);
        }
    }

    public void onEventMainThread(MyEvent.DeletePostEvent event) {
        // EventBus calls this on the main thread; the post with that pid is removed from the list
        // whichever screen deleted it.
        adapter.deleteItemByPid(event.pid);
        if (adapter.getCount() <= 0) {
            // Shows the empty tip once the last post has been removed.
            statusView.showEmptyTips(getEmptyTips());
        }
    }

    protected String getEmptyTips() {
        return CommonUtils.getResString(R.string.no_record);
    }

    @Override
    public void onFragmentRefresh() {
        // Reloads from page one.
        loadFirstPage();
    }

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.NORMAL;
    }

    public abstract void setPostType(int type);

    /** Creates requestBody and fills it from the arguments; runs in onCreate. */
    protected abstract void setRequestData();

    protected abstract HashMap<String, String> getLoadFirstPageParams();

    protected abstract HashMap<String, String> getLoadMorePageParams();

    protected abstract void initHeaderView();

    protected abstract void initAdapterInfo();

    /**
     * Runs with every first-page load.
     */
    protected abstract void job4LoadingGroupInfo();

    /** A non-null context shows the loading dialog while the list loads. */
    protected abstract Context getLoadingContext();
}
