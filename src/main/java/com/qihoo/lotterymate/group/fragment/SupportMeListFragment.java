/*
 * Shows a paged list of "support me" entries from ServerGroup.QUERY_SUPPORT_ME_LSIT, with
 * pull-down refresh and pull-up paging. init builds the views from onViewCreated, and
 * onActivityCreated starts the first request afterwards, so the views exist before any result
 * arrives. Each request sends a "start" page number and cancels any job still running. curPage
 * changes only in displayData, from the page the server reports, so a failed pull-up retries the
 * same next page. displayData clears rows on page 1, appends otherwise, decides whether more pages
 * exist and posts the total count on EventBus.
 */
package com.qihoo.lotterymate.group.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PostsInfoActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.adapter.SupportMeListAdapter;
import com.qihoo.lotterymate.group.model.SupportMeListModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SupportMeListFragment extends BaseFragment implements
		PullLayout.OnPullDownListener, PullLayout.OnPullUpListener,
		AdapterView.OnItemClickListener {

	private PullLayout pullLayout;
	private PullableListView listView;
	private StatusView statusView;
	private DownloadJob mJob;
	private SupportMeListAdapter adapter;

	/**
	 * The last page reported by the server; a pull-up asks for curPage + 1.
	 */
	private int curPage = 1;

	public SupportMeListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		statusView.showLoading();
		requestSupportMeList(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_support_me_list, container,
				false);
	}

	@Override
	public void onClick(View paramView) {

	}

	@Override
	public void onDestroy() {
		// Cancels a pending request so its result is not delivered to a destroyed fragment.
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPullDown(PullLayout pl) {
		refresh();
	}

	@Override
	public void onPullUp(PullLayout pl) {
		requestSupportMeList(curPage + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			SupportMeListModel.SupportMeItem item = adapter.getItem(position);
			// An item with neither a group id nor a team id is treated as a deleted post; a team
			// id takes precedence over a group id.
			if (TextUtils.isEmpty(item.getGroupId())
					&& TextUtils.isEmpty(item.getTeamId())) {
				AppToastUtil.showToast("贴子已被删除");
			} else {
				if (TextUtils.isEmpty(item.getTeamId())) {
					PostDetailActivity.launcher(mActivity, item.getGroupId(),
							item.getPostId(), position);
				} else {
					PostsInfoActivity.launch(mActivity, item.getTeamId(),
							item.getPostId());
				}
			}

		}
	}

	@Override
	public void downloadEnded(IModel response) {
		// Hides the status view and ends the pull before the response type is checked, so both
		// happen even for an unexpected model.
		statusView.hide();
		pullLayout.notifyPullHandled(0);

		if (response instanceof SupportMeListModel) {
			displayData((SupportMeListModel) response);
		}
	}

	private void init() {

		pullLayout = (PullLayout) getView().findViewById(
				R.id.supportme_list_fragment_pulllayout);
		pullLayout.setOnPullDownListener(this);
		listView = (PullableListView) getView().findViewById(
				R.id.supportme_list_fragment_listview);
		pullLayout.setPullable(listView);
		pullLayout.setOnPullDownListener(this);
		pullLayout.setOnPullUpListener(this);
		statusView = new StatusView(mActivity);
		statusView.attach(listView, true);

		adapter = new SupportMeListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void requestSupportMeList(int pageNo) {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", "" + pageNo);
		mJob = new DownloadJob(ServerGroup.QUERY_SUPPORT_ME_LSIT,
				new SupportMeListModel(), params);
		mJob.setDownloadJobListener(SupportMeListFragment.this);
		mJob.start();
	}

	private void refresh() {
		requestSupportMeList(1);
	}

	private void displayData(SupportMeListModel model) {

		if (model != null) {
			curPage = model.getCurPage();
			if (curPage == 1) {
				adapter.clear();
			}
			// Rounds the page count up: with a page size of 10, a total of 25 gives 2 full pages
			// plus a remainder of 5, so 3 pages.
			int pageCount = model.getTotalCount()
					/ SupportMeListModel.PAGESIZE;
			if (model.getTotalCount() % SupportMeListModel.PAGESIZE > 0) {
				pageCount++;
			}
			// Pull-up stays enabled only while the current page is below the page count; on page 3
			// of 3 it turns off.
			pullLayout.setPullUpable(curPage < pageCount ? true : false);
			ArrayList<SupportMeListModel.SupportMeItem> loadedData = model.getList();
			adapter.addMoreItems(loadedData);
			adapter.notifyDataSetChanged();
			// The empty tip appears only when no rows remain after the page has been applied.
			if (adapter.getCount() <= 0) {
				statusView.showTipsWithDrawableTop(
						getString(R.string.no_record),
						R.drawable.icon_tableview_empty);
			}
			// Publishes the server's total count, e.g. for a badge elsewhere, after every
			// successful page.
			EventBus.getDefault().post(
					new MyEvent.SupportCountEvent(model.getTotalCount()));
		}
	}

	@Override
	public void onNetError() {
		pullLayout.notifyPullHandled(-1);
		// Shows the error tip whether or not rows are already displayed; curPage is unchanged, so
		// the next pull-up requests the same page.
		statusView.showTipsWithDrawableTop(
				getString(R.string.tip_request_error),
				R.drawable.icon_tableview_empty);
	}

	@Override
	public void onResponseIntercept() {
		pullLayout.notifyPullHandled(-1);
	}

	@Override
	protected FragmentType getFragmentType() {
		return FragmentType.NORMAL;
	}

}
