/*
 * Shows a team's honor records in a pull-to-refresh list, loading them page by page from the
 * server and letting managers add or edit records. Every request goes through job4LoadHonorList,
 * which cancels any running job and records requestPage. The response comes back through
 * downloadEnd into updateUi, which replaces the list for page 1 and appends for later pages. The
 * role in each response decides whether the add bar shows and whether item taps open the editor.
 * After the editor returns RESULT_OK, the first page is reloaded and a record count is set as this
 * activity's result.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.HonorListModel;
import com.qihoo.lotterymate.model.HonorListValue;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.HonorListAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

/**
 * 荣誉记录
 */
public class HonorListActivity extends BaseLoadMoreActivity {
	/**
	 * Both launch overloads use this request code, so a caller can match it in onActivityResult.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10113;
	private static final String KEY_TEAM_ID = "teamId";
	public static final String HONOR_NUM = "honor_num";
	private PullableListView mListView;
	private PullLayout mPullLayout;
	private HonorListAdapter mAdapter;
	private String teamId;
	private int curPage;
	private Button btnAdd;
	private HonorListValue mModelValue;
	private DownloadJob mJob;
	private int role;
	private RelativeLayout layoutBottom;
	private LinearLayout linearTitle;
	private View footer;
	private boolean hasChanged = false;
	private int requestPage;

	public static void launch(Context context, String teamId) {
		Intent intent = new Intent();
		intent.putExtra(KEY_TEAM_ID, teamId);
		intent.setClass(context, HonorListActivity.class);
		// Only an Activity context can start for a result; any other context starts the page
		// plainly, and no result comes back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
		} else {
			context.startActivity(intent);
		}
	}

	public static void launch(Fragment fragment, String teamId) {
		Intent intent = new Intent();
		intent.putExtra(KEY_TEAM_ID, teamId);
		intent.setClass(fragment.getActivity(), HonorListActivity.class);
		fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_list);
		initCustomeHeader(R.drawable.navigation_back, "荣誉记录", null);
		// initData runs first because the first request in initUi needs teamId and curPage.
		initData();
		initUi();
	}

	private void initUi() {
		mListView = (PullableListView) findViewById(R.id.pull_able_list);
		mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
		btnAdd = (Button) findViewById(R.id.btn_create_honor);
		btnAdd.setOnClickListener(this);
		mAdapter = new HonorListAdapter(this);
		linearTitle = (LinearLayout) findViewById(R.id.relative_title);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		layoutBottom.setVisibility(View.GONE);
		footer = View.inflate(this, R.layout.blank_footer, null);
		mListView.addFooterView(footer);
		setupListView();
		mListView.setAdapter(mAdapter);

		// curPage is 1 here, as set by initData.
		job4LoadHonorList(this, curPage);
	}

	private void initData() {
		curPage = 1;
		role = -1;
		teamId = getIntent().getStringExtra(KEY_TEAM_ID);
		// finish() only schedules the close, so onCreate still goes on into initUi.
		if (TextUtils.isEmpty(teamId)) {
			finish();
		}
	}


	@Override
	public void onItemClick(int position) {
		// role stays -1 until a successful response arrives, so taps do nothing before then and
		// for non-managers.
		if (RolePermissionManager.hasManagerPermission(role)) {
			EditHonerActivity.launch(this, teamId, mAdapter.getItem(position));
		}
	}

	@Override
	public void downloadEnd(IModel response) {
		// Code 0 is success; any other code ends the load with -1, clears the view through
		// updateUi(null) and shows the server's message. Responses of other types are ignored.
		if (response instanceof HonorListModel) {
			if (((HonorListModel) response).getCode() == 0) {
				loadCompleted(0);
				mModelValue = ((HonorListModel) response).getValue();
				updateUi(mModelValue);
			} else {
				loadCompleted(-1);
				updateUi(null);
				AppToastUtil.showToast(((HonorListModel) response).getMessage());
			}
		}
	}

	/**
	 * A null value means the request failed. The list is cleared and the empty tip shown only when
	 * that request was for page 1, so a failed later page keeps the rows already shown.
	 */
	private void updateUi(HonorListValue value) {

		statusView.hide();
		// The blank footer is put back by default and removed again only where the empty tip is
		// shown.
		adjustFooter(false);

		if (value == null) {
			if (requestPage == 1) {
				mAdapter.resetList(null);
				statusView.showEmptyTips("快来记录第一条荣誉吧！");
				adjustFooter(true);
				mPullLayout.setPullUpable(false);
				linearTitle.setVisibility(View.GONE);
			}
			layoutBottom.setVisibility(View.GONE);
		} else {
			// The page number comes from the server, so loadMorePage builds on it: if the server
			// reports page 2, the next request asks for page 3.
			curPage = value.getCurPage();
			if (curPage == 1) {
				mAdapter.resetList(value.getRecord());
				if (value.getRecord() != null && value.getRecord().size() >= 1) {
					linearTitle.setVisibility(View.VISIBLE);
				} else {
					statusView.showEmptyTips("快来记录第一条荣誉吧！");
					adjustFooter(true);
					linearTitle.setVisibility(View.GONE);
					mPullLayout.setPullUpable(false);
				}
			}else{
				linearTitle.setVisibility(View.VISIBLE);
				mAdapter.updateList(value.getRecord());
			}
			role = value.getRole();
			if (RolePermissionManager.hasManagerPermission(value.getRole())) {
				layoutBottom.setVisibility(View.VISIBLE);
			} else {
				layoutBottom.setVisibility(View.GONE);
			}

			// hasChanged is set only after the editor returns OK. num counts the records in this
			// response alone; for example, page 1 with 10 records reports 10.
			if (hasChanged) {
				Intent data = new Intent();
				int num = 0;
				if (value != null && value.getRecord() != null)
					num = value.getRecord().size();
				data.putExtra(HONOR_NUM, num);
				setResult(Activity.RESULT_OK, data);
			}
		}



	}

	/**
	 * The footer is always removed first and re-added as non-selectable unless the empty tip is
	 * showing. The try lets the removal pass when the footer is not attached.
	 */
	private void adjustFooter(boolean showStatusView) {
		try {
			mListView.removeFooterView(footer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!showStatusView) {
			mListView.addFooterView(footer, null, false);
		}
	}

	/**
	 * Network errors and interception both end the pull with -1, the same as a failed response
	 * code.
	 */
	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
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
		} else if (v.getId() == R.id.btn_create_honor) {
			EditHonerActivity.launch(this, teamId, null);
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

	/**
	 * Cancelling here means a new request first stops the earlier one.
	 */
	private void resetJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	private void job4LoadHonorList(Context context, int curPage) {
		resetJob();
		// updateUi uses requestPage, not curPage, on failure, because curPage changes only after a
		// successful response.
		requestPage = curPage;
		mJob = DownLoadJobFactory.creatDownLoadJob(context,
				ServerUri.URL_GET_HONOUR_LIST, new HonorListModel(),
				ParamsTools.getCommonListParams(teamId, curPage));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public boolean hasMoreResult() {
		// More pages remain while the last successful page is below the total; for example, page 2
		// of 3 gives true. Before any success, the null value gives false.
		return mModelValue != null && mModelValue.getCurPage() < mModelValue.getPages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10114: result of the honor edit page
		if (requestCode == EditHonerActivity.ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// hasChanged stays true for the rest of this activity, so every later successful load
			// refreshes the result.
			hasChanged = true;
			loadFirstPage();
		}
	}

}
