/*
 * Lets a team pick which members are managers. Callers start it for a result with a team id and
 * the current managers, whose qids initData stores in preIds. job4Refresh loads the member list.
 * downloadEnd pre-checks members, from preIds if any were passed and otherwise from their manager
 * role, and removes the leader from the list. On submit, the checked members are compared with the
 * starting managers. An unchanged selection just closes, an empty one asks for confirmation first,
 * and any other is sent through setManager. On success the checked list goes back to the caller.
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
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.model.MemberItemModel;
import com.qihoo.lotterymate.model.MemberListModel;
import com.qihoo.lotterymate.model.SimpleInfoModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.FootballMemberManager;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.AllMemberCheckAdapter;
import com.qihoo.lotterymate.view.widget.BaseDialog;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllMemberCheckActivity extends BaseMemberCheckActivity {

	/**
	 * One extra key carries the incoming managers and also the checked list returned in the
	 * result.
	 */
	public static final String KEY_PRE_LIST = "preList";
	private ArrayList<MemberItemModel> preList;
	private ArrayList<MemberItemModel> mList;
	/**
	 * Qids of the managers passed in; when this is empty the initial checks come from member roles
	 * instead.
	 */
	private ArrayList<String> preIds;
	private String teamId;

	private BaseDialog cancleAllManagerDialog;

	public static final int ACTIVITY_REQUEST_CODE = 10109;

	private DownloadJob mSetManagerJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCustomeHeader(R.drawable.navigation_back, "\u5168\u4f53\u7403\u5458", null);
	}

	@Override
	public void job4Refresh(Context context) {
		resetMJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(context, ServerUri.URL_GET_TEAM_MEMBERS, new MemberListModel(),
				MemberListModel.formatRequestParms(teamId));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void initAdapter() {
		mAdapter = new AllMemberCheckAdapter(this);
	}

	@Override
	public void initData() {
		preIds = new ArrayList<String>();
		mList = new ArrayList<MemberItemModel>();
		// Needs the extras that launch or launchByFragment put in; a missing or empty manager list
		// leaves preIds empty.
		preList = (ArrayList<MemberItemModel>) getIntent().getExtras().getSerializable(KEY_PRE_LIST);
		teamId = getIntent().getExtras().getString("teamId");
		if (preList != null && preList.size() > 0) {
			for (MemberItemModel item : preList) {
				preIds.add(item.getQid());
			}
		}
	}

	@Override
	public void initUi() {
		btnSubmit.setText(getString(R.string.dialog_btn_confirm));
	}

	/**
	 * 
	 * @param teamId
	 *            团队id
	 * @param prelist
	 *            当前管理员
	 */
	public static void launch(Activity context, String teamId, ArrayList<MemberItemModel> prelist) {
		Intent intent = new Intent();
		intent.setClass(context, AllMemberCheckActivity.class);
		intent.putExtra("teamId", teamId);
		intent.putExtra(KEY_PRE_LIST, prelist);
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	/**
	 * 
	 * @param teamId
	 *            团队id
	 * @param prelist
	 *            当前管理员
	 */
	public static void launchByFragment(Fragment fragment, String teamId,
			ArrayList<MemberItemModel> prelist) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), AllMemberCheckActivity.class);
		intent.putExtra("teamId", teamId);
		intent.putExtra(KEY_PRE_LIST, prelist);
		// Started from the fragment, so the result reaches that fragment's onActivityResult with
		// ACTIVITY_REQUEST_CODE.
		fragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_submit:
			setManagerByCheck();
			break;
		default:

			break;
		}
	}

	private void exitSuccess() {
		Intent intent = new Intent();
		// The result holds the checked members under KEY_PRE_LIST, the same key the caller used to
		// pass in the managers.
		intent.putExtra(KEY_PRE_LIST, mAdapter.getCheckList());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 设置管理权限
	 */
	private void setManagerByCheck() {
		List<MemberItemModel> checkList = mAdapter.getCheckList();
		// Both lists are joined with "_" and compared as strings; when they match, no request is
		// made.
		String preListStr = FootballMemberManager.getMemeberList(preList, "_");
		final String checkListStr = FootballMemberManager.getMemeberList(checkList, "_");
		if (checkListStr.equals(preListStr)) {
			// nothing to do
			finish();
			return;
		} else {
			// An empty string means every manager was unchecked. That needs confirmation in a
			// dialog that is built once and reused.
			if (TextUtils.isEmpty(checkListStr)) {
				// 取消所有人，二次确认dialog
				if (cancleAllManagerDialog == null) {
					cancleAllManagerDialog = new BaseDialog.Builder(this)
							.setTitle(getString(R.string.cancel_all_manager_title))
							.setContentView(R.layout.dialog_allmembercheck)
							.setCancelBtn(getString(R.string.cancel), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									cancleAllManagerDialog.dismiss();
								}
							}).setOkBtn(getString(R.string.ok), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									setManager(checkListStr);
									cancleAllManagerDialog.dismiss();
								}
							}).createDialog();
				}
				if (!cancleAllManagerDialog.isShowing()) {
					cancleAllManagerDialog.show();
				}
			} else {
				setManager(checkListStr);
			}
		}
	}

	private void setManager(String checkListStr) {
		// A request still pending is cancelled and replaced, so only the latest selection is sent.
		if (mSetManagerJob != null) {
			mSetManagerJob.cancel();
			mSetManagerJob = null;
		}
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("teamId", teamId);
		// The whole joined selection is sent as admin, together with the team id.
		parameters.put("admin", checkListStr);
		mSetManagerJob = new DownloadJob(this, ServerUri.URL_SET_MAMAGER,
				new SimpleInfoModel(), parameters);
		mSetManagerJob.setDownloadJobListener(this);
		mSetManagerJob.start();
	}

	@Override
	public void downloadEnd(IModel model) {
		super.downloadEnd(model);
		if (model != null) {
			if (model instanceof MemberListModel) {
				// A non-empty message counts as failure: both pull layouts end with -1 and the
				// shown list is left as it was.
				if (!TextUtils.isEmpty(((MemberListModel) model).getMessage())) {
					AppToastUtil.showToast(((MemberListModel) model).getMessage());
					pullLayout.notifyPullHandled(-1);
					mNullStatusPullLayout.notifyPullHandled(-1);
					return;
				} else {
					pullLayout.notifyPullHandled(0);
					mNullStatusPullLayout.notifyPullHandled(0);
				}

				// A list with one member or none shows the empty state.
				if (((MemberListModel) model).getItems() != null
						&& ((MemberListModel) model).getItems().size() > 1) {
					mList.clear();
					mList.addAll(((MemberListModel) model).getItems());
					int leaderIndex = -1;
					// 已经设置过管理员不需要个体默认设置管理员
					if (mList.size() > 0) {

						// When no managers were passed in, members with the manager role start
						// checked and preList is rebuilt from them, so submit compares against
						// these role-based managers.
						if (preIds == null || preIds.size() <= 0) {
							preList = new ArrayList<MemberItemModel>();
							for (int i = 0; i < mList.size(); i++) {
								if (RolePermissionManager
										.isTeamManager(mList.get(i).getRole())) {
									mList.get(i).setChecked(true);
									preList.add(mList.get(i));
								} else if (RolePermissionManager
										.isTeamLeader(mList.get(i).getRole())) {
									leaderIndex = i;
								} else {
									mList.get(i).setChecked(false);
								}
							}
						} else {
							// With managers passed in, a member is checked only if its qid is in
							// preIds; the leader is never checked.
							for (int i = 0; i < mList.size(); i++) {
								if (RolePermissionManager.isTeamLeader(mList.get(i).getRole())) {
									leaderIndex = i;
								} else if (preIds.contains(mList.get(i).getQid())) {
									mList.get(i).setChecked(true);
								} else {
									mList.get(i).setChecked(false);
								}
							}
						}
						// 团队长 去除显示列表中
						if (leaderIndex >= 0) {
							mList.remove(leaderIndex);
						}
					}
					mAdapter.updateItems(mList);
					mContentLayout.setVisibility(View.VISIBLE);
					mNullStatusPullLayout.setVisibility(View.GONE);
				} else {
					mContentLayout.setVisibility(View.INVISIBLE);
					mNullStatusPullLayout.setVisibility(View.VISIBLE);
					mStatusView.showTipsWithDrawableTop(getString(R.string.has_no_members),
							R.drawable.icon_tableview_empty);
				}
			} else if (model instanceof SimpleInfoModel) {
				SimpleInfoModel simpleInfoModel = (SimpleInfoModel) model;
				// xCode 0 sends the checked list back to the caller; otherwise the server message
				// is shown and the screen stays open.
				if (simpleInfoModel.getxCode() == 0) {
					exitSuccess();
				} else {
					AppToastUtil.showToast(simpleInfoModel.getxMessage());
				}
			}
		}

	}

	@Override
	public void onEventMainThread(MyEvent.LoginEvent loginEvent) {
		// A login event reloads the member list.
		job4Refresh(AllMemberCheckActivity.this);
	}

	@Override
	public void onNetError() {
		// A network error hides the list and shows the error tip in the empty-state layout.
		mContentLayout.setVisibility(View.INVISIBLE);
		mNullStatusPullLayout.setVisibility(View.VISIBLE);
		pullLayout.notifyPullHandled(-1);
		mNullStatusPullLayout.notifyPullHandled(-1);
		mStatusView.showTipsWithDrawableTop(getString(R.string.tip_request_error),
				R.drawable.icon_tableview_empty);
		AppToastUtil.showRequestErrorToast();
	}

	@Override
	public void onIntercept() {
		// An intercepted request only ends both pull indicators as failed.
		pullLayout.notifyPullHandled(-1);
		mNullStatusPullLayout.notifyPullHandled(-1);
	}
}
