/*
 * Lists the accounts the current user follows, fetched page by page from the server's
 * /Account/list path into a single expandable group, and shows the selected and total counts in
 * the header. onCreate sets up the pull layout and list, then requests page 1; pulling down
 * repeats that, and pulling up asks for the next page. Both requests go through the one loadJob
 * field, so starting one cancels any that is still running, and every answer lands in downloadEnd.
 * mRequestData keeps the last page the server confirmed, which getLoadMorePageParams uses to build
 * the next request.
 */
package com.qihoo.lotterymate.group.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.adapter.SelectedAtUserListAdapter;
import com.qihoo.lotterymate.group.db.LatestAtUserDB;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.group.model.AttentionUserModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.FloatExpListView;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedAtUserActivity extends BaseActivity implements
		PullLayout.OnPullDownListener, PullLayout.OnPullUpListener,
		SelectedAtUserListAdapter.OnUserSelectedListener {

	private FloatExpListView userListView;

	private SelectedAtUserListAdapter userListAdapter;

	private StatusView statusView;

	private PullLayout pullLayout;

	private DownloadJob loadJob;

	private AttentionUserModel.RequestData mRequestData;

	private LatestAtUserDB latestAtUserDB;

	// activity life cycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_people_list);
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.at_me_title),
				getString(R.string.at_me_result));
		latestAtUserDB = new LatestAtUserDB(this);
		init();
		requestFirstPageUserList();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void downloadEnd(IModel responseModel) {
		// Reports the pull as handled with 0 here, while the error and intercept paths pass -1.
		pullLayout.notifyPullHandled(0);
		AttentionUserModel attentionUserModel = (AttentionUserModel) responseModel;
		// Records the page actually returned, so the next pull-up asks for the one after it.
		mRequestData.setPage(attentionUserModel.getCurPage());
		// Pull-up is turned off on the last page: with a page count of 3, receiving page 3
		// disables it, while receiving page 2 keeps it on.
		if (attentionUserModel.getCurPage() == attentionUserModel.getPageCount()) {
			pullLayout.setPullUpable(false);
		} else {
			pullLayout.setPullUpable(true);
		}
		ArrayList<String> attentionUserGroup = new ArrayList<String>();
		attentionUserGroup.add("我关注的");
		// Page 1 replaces the adapter's content with one fixed group and expands every group;
		// later pages are appended to the existing list.
		if (attentionUserModel.getCurPage() == 1) {

			ArrayList<ArrayList<AttentionUserItem>> attentionUserChildList = new ArrayList<ArrayList<AttentionUserItem>>();
			attentionUserChildList.add(attentionUserModel
					.getAttentionUserList());

			userListAdapter.clear();
			userListAdapter.setUserItemList(attentionUserGroup,
					attentionUserChildList);
			userListAdapter.notifyDataSetChanged();
			for (int i = 0; i < userListAdapter.getGroupCount(); i++)
				userListView.expandGroup(i);
		} else {

			userListAdapter.addMoreUserItemList(attentionUserModel
					.getAttentionUserList());
			userListAdapter.notifyDataSetChanged();
		}
		// 更新选中人数
		onUserSelected();
	}

	@Override
	public void onNetError() {
		pullLayout.notifyPullHandled(-1);

		// The empty-state tip appears only when nothing has been loaded, so a failed refresh
		// leaves an existing list in place.
		if (userListAdapter.getGroupCount() == 0) {
			statusView.showTipsWithDrawableTop(
					getString(R.string.tip_request_error),
					R.drawable.icon_tableview_empty);
		}
	}

	@Override
	public void onIntercept() {
		super.onIntercept();
		pullLayout.notifyPullHandled(-1);
	}

	// http request

	@Override
	public void onPullUp(PullLayout pullLayout) {
		requestMoreUserList();
	}

	@Override
	public void onPullDown(PullLayout pullLayout) {
		requestFirstPageUserList();
	}

	@Override
	public void onUserSelected() {
		// Called by the adapter on each selection change and after every load, so the total grows
		// as pages are appended.
		TextView tvRight = (TextView) findViewById(R.id.header_right_menu);
		tvRight.setText(getString(R.string.at_me_result_format,
				userListAdapter.getSelectedCount(),
				userListAdapter.getAllUserCount()));
	}

	private void init() {
		userListView = (FloatExpListView) findViewById(R.id.user_list_floatListview);
		pullLayout = (PullLayout) findViewById(R.id.at_user_list_pulllayout);
		pullLayout.setPullable(userListView);
		// Pull-up starts enabled; downloadEnd turns it off once the last page arrives.
		pullLayout.setPullUpable(true);
		pullLayout.setOnPullDownListener(this);
		pullLayout.setOnPullUpListener(this);
		statusView = new StatusView(this);
		statusView.attach(userListView, true);

		userListAdapter = new SelectedAtUserListAdapter(this);
		userListAdapter.setOnUserSelectedListener(this);
		userListView.setAdapter(userListAdapter);
	}

	/**
	 * 请求服务器第一页数据
	 */
	private void requestFirstPageUserList() {
		// Only one request is in flight: any earlier job, first-page or next-page, is cancelled
		// before the new one starts.
		if (loadJob != null) {
			loadJob.cancel();
			loadJob = null;
		}
		loadJob = new DownloadJob(this, ServerGroup.LOT_DAY_SERVER_PATH
				+ "/Account/list", new AttentionUserModel(),
				getLoadFirstPageParams());
		loadJob.setDownloadJobListener(this);
		loadJob.start();
	}

	/**
	 * 请求更多数据
	 */
	private void requestMoreUserList() {
		if (loadJob != null) {
			loadJob.cancel();
			loadJob = null;
		}
		loadJob = new DownloadJob(this, ServerGroup.LOT_DAY_SERVER_PATH
				+ "/Account/list", new AttentionUserModel(),
				getLoadMorePageParams());
		loadJob.setDownloadJobListener(this);
		loadJob.start();
	}

	/**
	 * 加载第一页
	 */
	private HashMap<String, String> getLoadFirstPageParams() {
		// The request data is created on first use and shared by both parameter builders.
		if (mRequestData == null)
			mRequestData = new AttentionUserModel.RequestData();
		mRequestData.setPage(1);
		return AttentionUserModel.formatRequestParms(mRequestData);
	}

	/**
	 * 加载更多
	 */
	private HashMap<String, String> getLoadMorePageParams() {
		if (mRequestData == null)
			mRequestData = new AttentionUserModel.RequestData();
		// The next page is requested; the shared counter only moves when that page arrives in
		// downloadEnd. After page 1, this requests page 2.
		mRequestData.setPage(mRequestData.getPage() + 1);
		HashMap<String, String> params = AttentionUserModel.formatRequestParms(mRequestData);
		// Because the counter is put back here, a failed or cancelled pull-up leaves it unchanged,
		// and the next pull-up asks for the same page again.
		mRequestData.setPage(mRequestData.getPage() - 1);
		return params;
	}

	private ArrayList<AttentionUserItem> getLatestAttetionList() {
		// Reads the stored recent list for the logged-in user's QID.
		return latestAtUserDB.getLatestAttentionUserList(UserSessionManager
				.getInstance().getQID());
	}

	public static void launch(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, SelectedAtUserActivity.class);
		// SINGLE_TOP keeps a second instance from being stacked when this screen is already on
		// top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivityForResult(intent, requestCode);
	}
}
