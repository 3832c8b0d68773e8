/*
 * Shows a team's total-income ledger by reusing the team finance screen with its manager button
 * and lower header hidden. The first page and later pages are fetched as finance-list requests of
 * type "1". Each request goes through mJob with this activity as listener. downloadEnd branches on
 * the response type. A header response fills the income sum, and a list response replaces or
 * extends the adapter. A delete response refreshes the sum and broadcasts header and item-delete
 * events over EventBus. mIsLoadingData is raised when a load starts and cleared at the end of
 * downloadEnd.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.FinanceHeaderBasicModel;
import com.qihoo.lotterymate.model.FinanceHeaderModel;
import com.qihoo.lotterymate.model.FinanceListBasicModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.forum.DeleteItemBasicModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FinanceTotalIncomeActivity extends TeamFinanceMainActivity {

	/**
	 * Starts the screen with the role and team id as extras under the keys "role" and "teamId".
	 */
	public static void Launch(final Context c, int mRole, String mTeamId) {
		Intent in = new Intent(c, FinanceTotalIncomeActivity.class);
		in.putExtra("role", mRole);
		in.putExtra("teamId", mTeamId);
		c.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void setViewFilter() {
		initCustomeHeader(R.drawable.navigation_back,
				getString(R.string.finance_income_sum), null);
		// Total income needs neither the manager button nor the lower header row, so both are
		// removed from layout.
		mManagerButton.setVisibility(View.GONE);
		mHeaderBottom.setVisibility(View.GONE);
		mBalanceType.setText("总收入(元)");
	}

	@Override
	public void loadFirstPage() {
		setPullLayoutFooter(true);
		mPullLayout.setPullUpable(true);
		// The full-screen loading state only appears before any list has arrived; a refresh keeps
		// the current rows visible.
		if (mModel == null) {
			mStatusView.showLoading();
		}
		mIsLoadingData = true;
		resetJob();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamId", mTeamId);
		params.put("curPage", "1");
		// Only the first page sends an empty cursor and a page size of 10; loadMorePage sends just
		// team, page and type.
		params.put("cursor", "");
		params.put("pageSize", "10");
		params.put("type", "1");

		mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST,
				new FinanceListBasicModel(), params);
		mJob.setDownloadJobListener(this);
		mJob.start();

	}

	@Override
	public void loadMorePage() {
		mIsLoadingData = true;
		resetJob();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamId", mTeamId);
		// The int addition runs before the string concatenation, so after page 2 this sends "3".
		// mModel must already hold a list response, since the page number is read from it.
		params.put("curPage", mModel.getmCurPage() + 1 + "");
		params.put("type", "1");
		mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST,
				new FinanceListBasicModel(), params);
		setPullLayoutFooter(true);
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void downloadEnd(IModel response) {
		if (response instanceof FinanceHeaderBasicModel) {
			try {
				FinanceHeaderBasicModel model = ((FinanceHeaderBasicModel) response);
				FinanceHeaderModel header = model.getxValue();
				// Any exception here, such as a null header, is turned into a failure toast
				// instead of crashing.
				mBalanceSum.setText(header.getmIncome());
			} catch (Exception e) {
				AppToastUtil.showToast("获取数据失败");
			}
			// A list or delete request may still be outstanding; keep the flag set until it ends.
			if (mJob != null && mJob.isRunning()) {
				return;
			}
		} else if (response instanceof FinanceListBasicModel) {
			mStatusView.hide();
			loadCompleted(0);
			// mModel is replaced by every page, so getmCurPage always reflects the page that
			// arrived last.
			mModel = ((FinanceListBasicModel) response).getxValue();
			// Page 1 replaces the adapter contents and ends the pull-down; any later page is
			// appended and ends the pull-up.
			if (mModel.getmCurPage() == 1) {
				mPullLayout.notifyPullDownHandled(0);
				if (mModel.getmFinanceDetial() == null
						|| mModel.getmFinanceDetial().size() <= 0) {
					// An empty first page clears the old rows before showing the empty tip.
					mAdapter.updateItems(null);
					showEmptyTip();
					return;
				}
				mPullableListView.setVisibility(View.VISIBLE);
				mAdapter.updateItems(mModel.getmFinanceDetial());
			} else {

				mPullLayout.notifyPullUpHandled(0);
				mAdapter.addItems(mModel.getmFinanceDetial());
			}
		} else if(response instanceof DeleteItemBasicModel){
				// mPopPosition of -1 means no row is selected, so the deleted item cannot be
				// identified.
				if (mPopPosition == -1) {
					AppToastUtil.showToast("删除失败");
					return;
				}
				DeleteItemBasicModel dModel=(DeleteItemBasicModel)response;
				FinanceHeaderModel header = dModel.getxValue();
				try {
					mBalanceSum.setText(header.getmIncome());
				} catch (Exception e) {
					AppToastUtil.showToast("获取数据失败");
				}
				// The update event is only posted when the server returned header totals.
				if (header != null) {
					EventBus.getDefault().post(
							new TeamManageEvents.FinanceUpdateHeaderEvent(header.getmBalance(), header
									.getmIncome(), header.getmExpense()));
				}
				// The deleted item's ftId is read from the adapter row at mPopPosition, so that
				// row must still be present.
				EventBus.getDefault().post(
						new TeamManageEvents.FinanceItemDeleteEvent(mAdapter.getAllData()
								.get(mPopPosition).getFtId()));
		}
		mIsLoadingData = false;
	}

	// 此页面不处理头部更新事件
	@Override
	public void onEventMainThread(TeamManageEvents.FinanceUpdateHeaderEvent header) {

	}

}
