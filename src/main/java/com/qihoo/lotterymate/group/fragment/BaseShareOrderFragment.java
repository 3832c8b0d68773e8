/*
 * Base for list fragments that show a pull-to-refresh list and load pages through download jobs
 * supplied by subclasses. onCreateView inflates the list and attaches the subclass adapter,
 * onViewCreated shows the loading state and starts the first page, and onResume reloads when the
 * adapter is missing or empty. Only one job is held at a time in loadJob: starting either load
 * cancels a running one first, and destruction cancels it and drops the model. The fragment
 * registers itself as each job's listener.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseLoadMoreListViewFragment;
import com.qihoo.lotterymate.interfaces.OnRefreshListenter;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

public abstract class BaseShareOrderFragment extends BaseLoadMoreListViewFragment implements View.OnClickListener{
	protected int curPage;
	protected PullLayout pullLayout;
	protected PullableListView mListView;
	
	protected IModel mModel;
	protected DownloadJob loadJob = null;
	
	protected BaseAdapter mAdapter;
	protected OnRefreshListenter mRefreshPageListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.commen_pullable_listview, container, false);
		mListView = (PullableListView) v.findViewById(R.id.pullable_listview);
		pullLayout = (PullLayout) v.findViewById(R.id.pull_layout);
		setupListView();
		// onResume tests the mAdapter field, not this returned adapter, so while mAdapter stays
		// null every resume starts a first-page load.
		mListView.setAdapter(getAdapter());
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		statusView.showLoading();
		loadFirstPage();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if (mAdapter == null || mAdapter.getCount() <= 0) {
	        loadFirstPage();
	    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling here means no job started by this fragment is left running after it is
		// destroyed.
		onCancelProgDlg();
		destroyModel();
	}
	
	public void destroyModel() {
		if (mModel != null) {
			mModel = null;
		}
	}
	
	public abstract BaseAdapter getAdapter();
	
	@Override 
	public abstract void onClick(View v);
	
	public PullLayout getPullLayout() {
		return this.pullLayout;
	}

	public PullableListView getListView() {
		return this.mListView;
	}
	
	public abstract DownloadJob getLoadFirstPageJob();
	public abstract DownloadJob getLoadMorePageJob();
	
	@Override
	public void loadFirstPage() {
		// A running job is cancelled before its reference is replaced, so the old request is
		// stopped rather than only dropped from loadJob.
		if (loadJob != null && loadJob.isRunning()) {
			loadJob.cancel();
			loadJob = null;
		}
		
		loadJob = getLoadFirstPageJob();
		loadJob.setDownloadJobListener(this);
		loadJob.start();
		
		// Only first-page loads notify the refresh listener, including those from onResume and
		// onFragmentRefresh; loadMorePage does not.
		if (mRefreshPageListener != null) {
			mRefreshPageListener.onRefresh();
		}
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
	public abstract void onItemClick(int position);
	
	@Override
	public void onPrepareParams() {
		
	}
	
	@Override
	public boolean hasMoreResult() {
		return false;
	}
	
	@Override
	public void onResponseError() {
		
	}
	
	@Override
	public void onCancelProgDlg() {
		if (loadJob != null && loadJob.isRunning()) {
			loadJob.cancel();
			loadJob = null;
		}
	} 
	
	public void setRefreshPageListener(OnRefreshListenter refreshPageListener) {
		mRefreshPageListener = refreshPageListener;
	}

	@Override
	public void onFragmentRefresh() {
		loadFirstPage();
	}
}
