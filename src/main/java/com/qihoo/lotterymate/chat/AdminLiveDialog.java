/*
 * Shows the admin live entries for one match in a dialog sized to the screen. Showing the dialog
 * starts a DownloadJob for the admin live list, with the match id as the "match" parameter, and
 * puts the footer status view into its loading state. downloadEnded then fills the adapter and
 * switches the footer to hidden, empty tips or a network error tip. Dismissing cancels any running
 * job. show(int) skips reloading when the same match is already on screen.
 */
package com.qihoo.lotterymate.chat;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.chat.adapter.AdminLiveAdapter;
import com.qihoo.lotterymate.chat.model.AdminLive;
import com.qihoo.lotterymate.chat.model.AdminLiveModel;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.StatusView;

import java.util.HashMap;
import java.util.List;

public class AdminLiveDialog extends Dialog
    implements DownloadJobListener, View.OnClickListener {

  private View mContentView;

  private View mCloseButton;

  private ListView mListView;

  private StatusView mFooterView;

  private AdminLiveAdapter mAdapter;

  private DownloadJob mLiveJob;

  private AdminLiveModel mLiveModel;

  private int mMatchId;

  public AdminLiveDialog(Context context, int theme) {
    super(context, theme);
    initUi();
  }

  private void initUi() {
    setContentView(R.layout.dialog_admin_live);

    mContentView = findViewById(R.id.live_dialog);
    mCloseButton = findViewById(R.id.live_close);
    mListView = (ListView) findViewById(R.id.live_list);
    mFooterView = new StatusView(getContext());
    mFooterView.attach(mListView, true);
    mAdapter = new AdminLiveAdapter(getContext());
    mListView.setAdapter(mAdapter);

    mCloseButton.setOnClickListener(this);

    // The content box takes 90% of the screen width and two-thirds of its height; on a 1080x1920
    // screen that is 972x1280 pixels, with integer division rounding down.
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    int width = dm.widthPixels * 9 / 10;
    int height = dm.heightPixels * 2 / 3;
    ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
    lp.width = width;
    lp.height = height;
    mContentView.setLayoutParams(lp);
  }

  @Override public void onClick(View v) {
    dismiss();
  }

  public void show(final int matchId) {
    // A different match id while the dialog is already showing falls through, and show() reloads
    // the list for the new match.
    if (isShowing() && mMatchId == matchId) {
      return;
    }
    mMatchId = matchId;
    show();
  }

  @Override public void show() {
    super.show();
    getAdminLiveModel();
  }

  @Override public void dismiss() {
    cancelLiveJob();
    super.dismiss();
  }

  /**
   * 获取数据。
   */
  private void getAdminLiveModel() {
    // Stops a still-running earlier job before a new one is started, so one dialog never has two
    // live list downloads in flight.
    cancelLiveJob();
    mFooterView.showLoading();
    String url = ServerOdds.QUERY_ADMIN_LIVE_LIST;
    mLiveJob = new DownloadJob(url, new AdminLiveModel(), getParams());
    mLiveJob.setDownloadJobListener(this);
    mLiveJob.start();
  }

  private HashMap<String, String> getParams() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("match", String.valueOf(mMatchId));
    return map;
  }

  private void cancelLiveJob() {
    if (mLiveJob != null && mLiveJob.isRunning()) {
      mLiveJob.cancel();
    }
    mLiveJob = null;
  }

  @Override public void onPrepareParams() {
  }

  @Override public void onResponseError() {
  }

  @Override public void downloadEnded(IModel model) {
    // A null model or one of another type counts as a failed request and shows the network error
    // tip instead of touching the list.
    if (model != null && model instanceof AdminLiveModel) {
      mLiveModel = (AdminLiveModel) model;
      List<AdminLive> list = mLiveModel.getAdminLiveList();
      mAdapter.setLiveList(list);
      // The adapter is refilled first, then the footer shows the empty tip only when the new list
      // has no entries.
      if (list.isEmpty()) {
        mFooterView.showEmptyTips("暂无数据！");
      } else {
        mFooterView.hide();
      }
    } else {
      mFooterView.showEmptyTips("网络异常！");
    }
  }

  @Override public void onCancelProgDlg() {
  }
}
