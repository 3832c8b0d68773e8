/*
 * Shows a paged list of amateur leagues with pull-to-refresh and load-more, and opens a league's
 * detail screen when the user taps an item that has a league id. The base class drives paging
 * through loadFirstPage, loadMorePage and hasMoreResult, using the pull layout and list view
 * returned by the two getters. Each page request goes through job4LoadHonorList, which cancels the
 * previous job and starts a new DownloadJob. Its response lands in downloadEnd, which keeps the
 * latest model. updateUi then replaces the list for page 1 or appends to it for later pages.
 * curPage and mModel together decide which page is fetched next and whether more pages exist.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.AmateurLeague;
import com.qihoo.lotterymate.model.AmateurLeagueListValue;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.adapter.AmateurLeagueAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class AmateurLeagueListActivity extends BaseLoadMoreActivity {

	public static final int ACTIVITY_REQUEST_CODE = 10115;

	private PullLayout mPullLayout;

	private PullableListView mListView;

	private DownloadJob mJob;

	private AmateurLeagueListValue mModel;

	private AmateurLeagueAdapter mAdapter;

	/**
	 * Starts at 0, so the first request from initUi asks for page 0; after each response it is set
	 * to the page number the server reports.
	 */
	private int curPage;

	public static void launch(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, AmateurLeagueListActivity.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		} else {
			context.startActivity(intent);
		}
	}

	public static void launch(Fragment fragment) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), AmateurLeagueListActivity.class);
		fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amateur_league_list);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.amateur_league), null);
		initUi();
	}

	private void initUi() {
		mListView = (PullableListView) findViewById(R.id.pull_able_list);
		mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
		mAdapter = new AmateurLeagueAdapter(AmateurLeagueListActivity.this);
		setupListView();
		mListView.setAdapter(mAdapter);
		// The first load passes the activity as context, while later pull-triggered loads pass
		// null.
		job4LoadHonorList(AmateurLeagueListActivity.this, curPage);
	}

	@Override
	public void onItemClick(int position) {
		if (mAdapter != null) {
			AmateurLeague item = mAdapter.getItem(position);
			// Items without a league id are ignored on tap.
			if (!TextUtils.isEmpty(item.getLeagueId())) {
				AmateurLeagueInfoActivity.launch(AmateurLeagueListActivity.this, item.getLeagueId());
			}
		}
	}

	@Override
	public void downloadEnd(IModel model) {
		if (model instanceof AmateurLeagueListValue) {
			mModel = (AmateurLeagueListValue) model;
			updateUi(mModel);
		}
	}

	private void updateUi(AmateurLeagueListValue value) {

		statusView.hide();
		if (value == null) {
			loadCompleted(-1);
			// The empty tip is shown only when on the first page, so a failed load of a later page
			// keeps the rows already shown.
			if (curPage == 1) {
				mAdapter.resetList(null);
				statusView.showEmptyTips("暂无联赛");
				mPullLayout.setPullUpable(false);
			}
		} else {
			loadCompleted(0);
			// Example: with curPage 2, loadMorePage asks for page 3; the response reports 3, so
			// the next load asks for 4.
			curPage = value.getCurPage();
			if (curPage == 1) {
				mAdapter.resetList(value.getRecord());
				// An empty or missing first page shows the "暂无联赛" tip and turns off pull-up, since
				// there is nothing further to load.
				if (value.getRecord() == null || value.getRecord().size() < 1) {
					statusView.showEmptyTips("暂无联赛");
					mPullLayout.setPullUpable(false);
				}
			} else {
				// Later pages are appended to the rows already in the adapter.
				mAdapter.updateList(value.getRecord());
			}
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
		// Error paths report -1 to loadCompleted, and successful responses report 0.
		loadCompleted(-1);
	}

	@Override
	public void onIntercept() {
		super.onIntercept();
		loadCompleted(-1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			finish();
		}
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
		curPage = 1;
		job4LoadHonorList(null, curPage);
	}

	@Override
	public void loadMorePage() {
		job4LoadHonorList(null, curPage + 1);
	}

	@Override
	public boolean hasMoreResult() {
		// Example: a model at page 2 of 3 gives true, and at page 3 of 3 gives false; before any
		// response mModel is null, so the result is false.
		return mModel != null && mModel.getCurPage() < mModel.getPages();
	}

	private void job4LoadHonorList(Context context, int curPage) {
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_GET_LEAGUE_MATCHES_LIST, new AmateurLeagueListValue(),
				ParamsTools.getAmateurLeagueListParams(curPage));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void resetJob() {
		// Cancels any held job, whether or not it is still running.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}
}
