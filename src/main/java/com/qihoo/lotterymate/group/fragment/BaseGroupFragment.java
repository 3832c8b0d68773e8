/*
 * Base for pull-to-refresh list fragments. It inflates the shared list layout, attaches the
 * subclass's adapter, and runs first-page and further-page loads through a single loadJob, with
 * the fragment itself as the listener. Starting any load cancels a still-running one first. The
 * first page loads when the view is created, again on resume while the adapter is empty, and on
 * onFragmentRefresh.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseLoadMoreListViewFragment;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

public abstract class BaseGroupFragment extends BaseLoadMoreListViewFragment implements View.OnClickListener {
    protected PullableListView mListView;
    protected BaseAdapter mAdapter;
    protected IModel mModel;
    protected DownloadJob loadJob = null;
    protected PullLayout pullLayout;
    protected int curPage;
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.commen_pullable_listview, container, false);
        mListView = (PullableListView) rootView.findViewById(R.id.pullable_listview);
        pullLayout = (PullLayout) rootView.findViewById(R.id.pull_layout);
        setupListView();
        // getAdapter() must already return the subclass's adapter here; AttentionFragment sets
        // mAdapter before calling this method.
        mListView.setAdapter(getAdapter());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        statusView.showLoading();
        loadFirstPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated on first display while the list is still empty, so
        // loadFirstPage can run twice; the second call cancels the first job if it is still
        // running.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            loadFirstPage();
        }
    }
    
    @Override
    public void onDestroy() {
    	 super.onDestroy();
         // Stops any running page load before the fragment goes away.
         onCancelProgDlg();
         destroyModel();
    }
    
    public void destroyModel() {
    	if (mModel != null) {
    		mModel = null;
    	}
    }
    
    @Override
    public PullLayout getPullLayout() {
        return pullLayout;
    }

    @Override
    public PullableListView getListView() {
        return mListView;
    }

    @Override
    public void loadFirstPage() {
        // Only one page job is kept; a running one is cancelled and dropped before the new one
        // starts.
        if (loadJob != null && loadJob.isRunning()) {
            loadJob.cancel();
            loadJob = null;
        }
        setPullLayoutFooter(true);
        loadJob = getLoadFirstPageJob();
        loadJob.setDownloadJobListener(this);
        loadJob.start();
    }

    @Override
    public void loadMorePage() {
        if (loadJob != null && loadJob.isRunning()) {
            loadJob.cancel();
            loadJob = null;
        }
        loadJob = getLoadMorePageJob();
        loadJob.setDownloadJobListener(this);
        loadJob.start();
    }
    
    @Override
    public void onCancelProgDlg() {
    	if (loadJob != null && loadJob.isRunning()) {
            loadJob.cancel();
            loadJob = null;
        }
    }
    
    @Override
    public void onFragmentRefresh() {
        loadFirstPage();
    }

    @Override
    public void onPrepareParams() {
    }

    @Override
    public abstract void onClick(View v);

    //群组Item点击回调
    @Override
    public abstract void onItemClick(int position);

    //数据加载器
    public abstract BaseAdapter getAdapter();
    /**
     * Called on every load; the returned job gets this fragment as its listener and is started at
     * once.
     */
    public abstract DownloadJob getLoadFirstPageJob();
    public abstract DownloadJob getLoadMorePageJob();

}
