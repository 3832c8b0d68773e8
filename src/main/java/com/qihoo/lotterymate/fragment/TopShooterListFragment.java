/*
 * Shows a league's top-scorer ranking in a pull-to-refresh list. A pull-down, a league change, or
 * a resume with nothing loaded calls requestTopShooterList. That method cancels any running
 * DownloadJob and starts a new one keyed by the league id. The fragment is the job's listener, so
 * downloadEnded, onNetError or onResponseIntercept receive the outcome. They tell the pull layout
 * 0 for success or -1 for failure, while the footer status view shows loading, empty or error
 * tips.
 */
package com.qihoo.lotterymate.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.TopShooterAdapter;
import com.qihoo.lotterymate.api.ServerUriDatabase;
import com.qihoo.lotterymate.model.TopShooterModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TopShooterListFragment extends DataFragment implements SwipeRefreshLayout.OnRefreshListener,
		PullLayout.OnPullDownListener {

	private View mRootView;
	private PullableListView mListView;
	private String mUrl = ServerUriDatabase.QUERY_TOP_SHOOTER_LIST;

	private TopShooterAdapter mAdapter;
	private DownloadJob mJob;
	private PullLayout pullLayout;

	private TopShooterModel mModel;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_top_shooter_list, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUi();
	}

	@Override
	public void onResume() {
		super.onResume();
		mFooterView.adjustUi();
		// Loads only when no model has arrived yet and a league is set, so coming back to the
		// fragment does not refetch a list that is already shown.
		if (mModel == null && mLeague != null) {
			requestTopShooterList();
		}
	}

	private void initUi() {
		if (mRootView != null) {
			pullLayout = (PullLayout) mRootView.findViewById(R.id.fragment_shooter_rank_pulllayout);
			mListView = (PullableListView) mRootView.findViewById(R.id.top_shooter_list);
			pullLayout.setPullable(mListView);
			pullLayout.setOnPullDownListener(this);

			mFooterView = new StatusView(getActivity());
			mFooterView.attach(mListView, true);
			mAdapter = new TopShooterAdapter(mActivity);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onPullDown(PullLayout pl) {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Without a league no request can be built, so the refresh goes to the data event listener
		// if one is set; otherwise requestTopShooterList shows the error tip.
		if (mLeague == null && dataEventListener != null) {
			dataEventListener.onRefresh();
		} else {
			requestTopShooterList();
		}
	}

	private void requestTopShooterList() {
		// Cancelling first leaves at most one job reporting to this listener, so a late reply for
		// an earlier league cannot overwrite the current one.
		cancelCurrentJob();
		if (mLeague == null) {
			hideLoading();
			// -1 tells the pull layout the refresh failed and ends its pull state.
			pullLayout.notifyPullHandled(-1);
			mFooterView.showEmptyTips(mActivity.getString(R.string.tip_request_error));
		} else {
			mJob = new DownloadJob(mUrl, new TopShooterModel(), getParamater());
			mJob.setDownloadJobListener(this);
			mJob.start();
		}
	}

	private void hideLoading() {
		if (mListView != null) {
		}
	}

	private void cancelCurrentJob() {
		if (mJob != null && mJob.isRunning()) {
			mJob.cancel();
		}
		mJob = null;
	}

	/**
	 * Returns an empty map when no league is set; for league id 5 it yields leagueid=5 and an
	 * empty season.
	 */
	private HashMap<String, String> getParamater() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (mLeague != null) {
			map.put("leagueid", String.valueOf(mLeague.getLeagueID()));
			map.put("season", "");
		}
		return map;
	}

	@Override
	public void onCancelProgDlg() {
	}

	@Override
	public void downloadEnded(IModel model) {
		hideLoading();
		if (model instanceof TopShooterModel) {
			pullLayout.notifyPullHandled(0);
			mModel = (TopShooterModel) model;
			ArrayList<TopShooterModel.TopShooter> list = mModel.getAllRankList();
			// An empty ranking clears the old rows and shows the no-data tip instead of leaving
			// stale entries.
			if (list.isEmpty()) {
				clearList();
				mFooterView.showEmptyTips("暂无数据");
			} else {
				mFooterView.hide();
				mAdapter.addAll(list);
			}
		}
	}

	@Override
	public void onLeagueChanged() {
		// Old rows are removed before the new league's request, so they do not stay on screen
		// while it loads.
		clearList();
		if (mFooterView != null) {
			mFooterView.showLoading();
		}
		requestTopShooterList();
	}

	public void clearList() {
		if (mAdapter != null) {
			// Passing null to addAll is how the list is emptied.
			mAdapter.addAll(null);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onNetError() {
		pullLayout.notifyPullHandled(-1);
		clearList();
		if (mFooterView != null) {
			mFooterView.showEmptyTips(getString(R.string.tip_request_error));
		}
	}

	@Override
	public void onResponseIntercept() {
		// An intercepted response only ends the pull state; the list and footer are left as they
		// are.
		pullLayout.notifyPullHandled(-1);
	}

}
