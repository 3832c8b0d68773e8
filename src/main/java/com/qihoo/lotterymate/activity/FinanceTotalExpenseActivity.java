/*
 * Reuses the team finance main screen to list only expense entries and the team's total expense.
 * List requests go to the finance list endpoint with type "2" and page through results. The list,
 * header-summary and delete responses all arrive in one downloadEnd. After a delete, it updates
 * the shown total and posts events with the new header values and the deleted entry's id.
 * mIsLoadingData is set when a list load starts and cleared at the end of downloadEnd.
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

public class FinanceTotalExpenseActivity extends TeamFinanceMainActivity {

  /**
   * Starts this screen normally, not for a result, with role and teamId extras.
   */
  public static void Launch(Context aContext, int aRole, String aTeamId){
    Intent intent = new Intent(aContext,FinanceTotalExpenseActivity.class);
    intent.putExtra("role",aRole);
    intent.putExtra("teamId",aTeamId);
    aContext.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.header_left_menu:
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Hides the parent's manager button and lower header, and relabels the figure as total expense
   * in yuan.
   */
  @Override
  protected void setViewFilter() {
    initCustomeHeader(R.drawable.navigation_back,getString(R.string.finance_expense_sum),null);
    mManagerButton.setVisibility(View.GONE);
    mHeaderBottom.setVisibility(View.GONE);
    mBalanceType.setText("总支出(元)");
  }


  /**
   * The empty override means this screen does nothing on header update events, including the one
   * it posts itself after a delete.
   */
  @Override
  public void onEventMainThread(
      TeamManageEvents.FinanceUpdateHeaderEvent aEvent) {

  }

  /**
   * The loading view appears only before the first data arrives. Later reloads keep the current
   * rows on screen. Page 1 requests 10 items with an empty cursor.
   */
  @Override
  public void loadFirstPage() {
    setPullLayoutFooter(true);
    mPullLayout.setPullUpable(true);
    if (mModel == null) {
      mStatusView.showLoading();
    }
    mIsLoadingData = true;

    resetJob();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("teamId", mTeamId);
    params.put("curPage", 1 + "");
    params.put("cursor", "");
    params.put("pageSize", "10");
    params.put("type", "2");
    mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST, new
        FinanceListBasicModel(), params);
    mJob.setDownloadJobListener(this);
    mJob.start();
  }

  /**
   * Uses mModel's current page plus one, so a list page must have loaded first. No page size or
   * cursor is sent for later pages.
   */
  @Override
  public void loadMorePage() {
    mIsLoadingData = true;
    resetJob();
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("teamId", mTeamId);
    params.put("curPage", (mModel.getmCurPage() + 1) + "");
    params.put("type", "2");
    mJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_FINANCE_LIST, new
        FinanceListBasicModel(), params);
    setPullLayoutFooter(true);
    mJob.setDownloadJobListener(this);
    mJob.start();
  }

  @Override
  public void downloadEnd(IModel aResponse) {
    if (aResponse instanceof FinanceHeaderBasicModel) {
      try {
        FinanceHeaderBasicModel basicModel
            = (FinanceHeaderBasicModel) aResponse;
        FinanceHeaderModel model = basicModel.getxValue();
        mBalanceSum.setText(model.getmExpense());
      } catch (Exception e) {
        AppToastUtil.showToast("获取数据失败");
      }
      // A list or delete request may still be outstanding; keep the flag set until it ends.
      if (mJob != null && mJob.isRunning()) {
        return;
      }
    } else if (aResponse instanceof FinanceListBasicModel) {
      // The current page decides whether the rows replace the list (page 1) or are appended, and
      // which pull direction is reported as handled.
      loadCompleted(0);
      mStatusView.hide();
      FinanceListBasicModel basicModel = (FinanceListBasicModel) aResponse;
      mModel = basicModel.getxValue();
      if (mModel.getmCurPage() == 1) {
        mPullLayout.notifyPullDownHandled(0);
        if (mModel.getmFinanceDetial() == null
                || mModel.getmFinanceDetial().size() <= 0) {
          // This early return skips the flag reset at the end of the method.
          showEmptyTip();
          mAdapter.updateItems(null);
          return;
        } else {
          mPullableListView.setVisibility(View.VISIBLE);
          mAdapter.updateItems(mModel.getmFinanceDetial());
        }
      } else {
        mPullLayout.notifyPullUpHandled(0);
        mAdapter.addItems(mModel.getmFinanceDetial());
      }

    } else if (aResponse instanceof DeleteItemBasicModel) {
      // -1 means no row is picked for deletion, so the response is ignored apart from the toast.
      if (mPopPosition == -1) {
        AppToastUtil.showToast("删除失败");
        return;
      }
      DeleteItemBasicModel basicModel = (DeleteItemBasicModel) aResponse;
      FinanceHeaderModel model = basicModel.getxValue();
      try {
        mBalanceSum.setText(model.getmExpense());
      } catch (Exception e) {
        AppToastUtil.showToast("获取数据失败");
      }
      // Only a non-null header triggers the update event. The delete event is still posted with
      // the ft id of the row at mPopPosition.
      if (model != null) {
        EventBus.getDefault().post(new TeamManageEvents.FinanceUpdateHeaderEvent(model.getmBalance(),
            model.getmIncome(), model.getmExpense()));
      }
      EventBus.getDefault().post(new TeamManageEvents.FinanceItemDeleteEvent(mAdapter.getAllData().get(
          mPopPosition).getFtId()));
    }
    mIsLoadingData = false;
  }
}
