/*
 * Shows one team finance record, either income or expense, loaded from the server by the team id
 * and record id passed in the launch intent. It fills a header summary and a list below it, and
 * lets the user confirm receipt of unpaid income items. onCreate reads the extras, builds the
 * recycler view with its header, and starts the detail download; every download reports back to
 * downloadEnd, which branches on the model type. For a detail response, updateUIdata must run
 * before setupListData, because it stores the record kind in the static DescBillType that
 * getListData and setupListData read. A receipt confirmation goes from the adapter callback
 * through a token request into requestSubmit, and on success the detail is reloaded.
 */
package com.qihoo.lotterymate.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.dialog.CustomDialog;
import com.qihoo.lotterymate.model.FinanceConfirmReceiveModel;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.view.adapter.TeamFinanceDetailAdapter;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.recycleviewwrap.DividerItemDecoration;
import com.qihoo.lotterymate.widgets.recycleviewwrap.PullableRecyclerView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

// -- TeamFinanceDetailActivity.java -----------------------------------------------------------------------
//  团队财务明细页面
// ---------------------------------------------------------------------------
public class TeamFinanceDetailActivity extends BaseLoadMoreRecyclerViewActivity implements TeamFinanceDetailAdapter.ConfirmReceiveListener {

	/**
	 * Intent extra keys, written by launch and read back by initData.
	 */
	private static final String TEAM_ID = "TEAM_ID", FT_ID = "FT_ID";

	private PullableRecyclerView mRecyclerView;
	private PullLayout mPullLayout;

	/**
	 * Both ids come from the launch intent and are sent with every detail request.
	 */
	private String mTeamId, mFtId;
	/**
	 * The one current request; the detail load and the receipt confirmation share it, so starting
	 * either cancels the other if it is still running.
	 */
	private DownloadJob mJob;
	private TeamFinanceDetailAdapter mAdapter;
	private View headerView;
	/**
	 * Latest successful detail; it stays null until the first success, and onNetError uses that to
	 * decide whether to show the empty tip.
	 */
	private TeamFinanceDetailModel.FinanceDetail mValue;
	/**
	 * Holds 0 when initUI builds the adapter; setupListData replaces it with the role from the
	 * server.
	 */
	private int mRole;

	/**
	 * 收入确认 使用数据集合
	 */
	private List<TeamFinanceDetailModel.FinanceDetailItem> receivedListData; // 已收款列表
	private List<TeamFinanceDetailModel.FinanceDetailItem> unReceiveListData; // 未收款列表
	private List<TeamFinanceDetailModel.FinanceDetailItem> outlayListData; // 支出列表

	/**
	 * Starts this screen from any context; ftId picks the finance record and teamId the team it
	 * belongs to.
	 */
	public static void launch(Context context, String ftId, String teamId) {
		Intent intent = new Intent();
		intent.putExtra(FT_ID, ftId);
		intent.putExtra(TEAM_ID, teamId);
		intent.setClass(context, TeamFinanceDetailActivity.class);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_finance_detail);
		// The extras must be read before loadFirstPage builds its request, and initUI must run
		// first because downloadEnd uses the header and adapter.
		initData();
		initUI();
		loadFirstPage();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads through the pull-down path on every return to this screen, so changes made in
		// the edit screens opened from here are shown.
		onPullDown(mPullLayout);
	}

	private void initData() {
		mTeamId = getIntent().getStringExtra(TEAM_ID);
		mFtId = getIntent().getStringExtra(FT_ID);
	}

	/**
	 * 收支Description的类型
	 */
	static class DescBillType {
		/**
		 * All fields are static, so every instance shares one value and the last writer wins;
		 * updateUIdata writes descType, and getListData and setupListData read it.
		 */
		public static int TypeIncome = 1;
		public static int TypeOutlay = 2;
		private static int descType;

		public static int getDescType() {
			return descType;
		}

		public static void setDescType(int descType) {
			DescBillType.descType = descType;
		}
	}

	private void initUI() {
		initCustomeHeader(R.drawable.navigation_back, "", getString(R.string.money_record));
		mRecyclerView = (PullableRecyclerView) findViewById(R.id.recycler_view);
		mPullLayout = (PullLayout) findViewById(R.id.pulllayout);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		mAdapter = new TeamFinanceDetailAdapter(this, mRole);
		mAdapter.setmReceiveListener(this);
		mRecyclerView.setAdapter(mAdapter);

		setupRecyclerView();
		// Pull-up is turned off because the whole record comes in one response; loadMorePage does
		// nothing and hasMoreResult is false.
		getPullLayout().setPullUpable(false);
		// With a non-null root, inflate attaches the layout to the new LinearLayout and returns
		// that wrapper, so headerView is the wrapper, and lookups by id still reach the inflated
		// children.
		headerView = LayoutInflater.from(this).inflate(R.layout.team_finance_detail_list_header, new LinearLayout(this));
		mRecyclerView.addHeaderView(headerView);
		// Stays hidden until the first successful load fills it.
		headerView.setVisibility(View.GONE);
		findViewById(R.id.bt_finance_detail_modify).setOnClickListener(this);
	}

	@Override
	public void downloadEnd(IModel response) {
		// Ends the refresh state before the response is examined, whatever its type.
		loadCompleted(0);
		statusView.hide();
		if (response instanceof TeamFinanceDetailModel) {
			TeamFinanceDetailModel model = (TeamFinanceDetailModel) response;
			if (model.getXCode() == 0) {
				mValue = model.getFinanceDetail();
				updateUIdata();
				setupListData();
			} else {
				AppToastUtil.showToast(model.getXmessage());
				// After the toast, code 1007 also closes the screen; other error codes leave it
				// open.
				if (model.getXCode() == 1007) {
					finish();
				}
			}
		} else if (response instanceof FinanceConfirmReceiveModel) {
			FinanceConfirmReceiveModel model = (FinanceConfirmReceiveModel) response;
			if (model.getXCode() == 0) {
				// On success the detail is fetched again so item statuses refresh, and the
				// EventBus event tells subscribers that a confirmation happened.
				loadFirstPage();
				EventBus.getDefault().post(new TeamManageEvents.FinanceConfirmEvent());
			} else {
				AppToastUtil.showToast(model.getXMessage());
			}
		}
	}

	/**
	 * 列表数据展示
	 */


	private void setupListData() {

		// The server role is passed to the adapter before the new items, so the rebuilt rows use
		// it.
		mRole = mValue.getRole();
		mAdapter.setRole(mRole);

		getListData();

		List<TeamFinanceDetailModel.FinanceDetailItem> itemList = new ArrayList<>();

		// Example: an income record with two status-1 items and one status-2 item gives the list
		// received1, received2, a description row, unreceived1; the description row is a blank
		// item that carries only its data type.
		if (DescBillType.getDescType() == DescBillType.TypeIncome) {
			// 收入确认
			if (receivedListData.size() > 0) {
				headerView.findViewById(R.id.info).setVisibility(View.VISIBLE);
				itemList.addAll(receivedListData);
			} else if (getDoubleValue(mValue.getPubAmount()) == 0) {
				headerView.findViewById(R.id.info).setVisibility(View.GONE);
			}
			if (unReceiveListData.size() > 0) {
				TeamFinanceDetailModel.FinanceDetailItem descReceive = new TeamFinanceDetailModel.FinanceDetailItem();
				descReceive.setDataType(TeamFinanceDetailAdapter.TYPE_DESC_UNRECEIV_ITEM);
				itemList.add(descReceive);
				itemList.addAll(unReceiveListData);
			}
		} else {
			if (outlayListData.size() > 0) {
				itemList.addAll(outlayListData);
			}
		}
		mAdapter.updateItems(itemList);
	}


	/**
	 * Fills the header from mValue and records whether the list is income or expense.
	 */
	private void updateUIdata() { // 更新头部信息
		// 拥有管理权限，显示修改财务记录按钮
		if (RolePermissionManager.hasManagerPermission(mValue.getRole())) {
			findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.frame_layout).setVisibility(View.GONE);
		}
		headerView.setVisibility(View.VISIBLE);
		ImageView ivInfo = (ImageView) headerView.findViewById(R.id.iv_account_info);
		TextView tvHaveReceived = (TextView) headerView.findViewById(R.id.tv_have_received); // 已收款/已支出
		TextView tvUnReceive = (TextView) headerView.findViewById(R.id.tv_unreceive); // 未收款
		TextView tvTime = (TextView) headerView.findViewById(R.id.tv_time);
		TextView tvDecs = (TextView) headerView.findViewById(R.id.tv_desc_content);
		TextView tvHaveReceived_ = (TextView) headerView.findViewById(R.id.tv_have_received_); // 已收款/已支出
		TextView tvAccountType = (TextView) headerView.findViewById(R.id.tv_account_name_des);
		TextView tvDescInfo = (TextView) headerView.findViewById(R.id.tv_desc);
		String title;
		if (mValue.getmType() == FinanceConstant.FINANCE_TYPE_OUTCOME) {
			// 支出
			DescBillType.setDescType(DescBillType.TypeOutlay);
			title = "支出详情";
			headerView.findViewById(R.id.tv_unreceive).setVisibility(View.GONE);
			headerView.findViewById(R.id.tv_unreceive_).setVisibility(View.GONE);
			tvHaveReceived_.setText("已支出：");
			// An expense shows its total with a minus sign in front of the absolute value, so
			// "150" or "-150" both show "-150.0", and text that fails to parse shows "-0.0".
			tvHaveReceived.setText("-" + Math.abs(getDoubleValue(mValue.getTotalAmount())));
			tvDescInfo.setText("支出项");
			setupPublicItem();
		} else {
			// 收入
			DescBillType.setDescType(DescBillType.TypeIncome);
			title = "收入详情";
			tvDescInfo.setText("已收款");
			// The income total is shown as the raw string with a plus sign and is not parsed.
			tvHaveReceived.setText("+" + mValue.getTotalAmount());
			// The unpaid row is hidden only when the string is exactly "0.0"; "0" or "0.00" would
			// still show it.
			if (!mValue.getmUnpayAmount().equals("0.0")) {
				tvUnReceive.setText(mValue.getmUnpayAmount());
				headerView.findViewById(R.id.tv_unreceive).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.tv_unreceive_).setVisibility(View.VISIBLE);
			} else {
				headerView.findViewById(R.id.tv_unreceive).setVisibility(View.GONE);
				headerView.findViewById(R.id.tv_unreceive_).setVisibility(View.GONE);
			}
			setupPublicItem();
		}
		setTitleText(title);
		ivInfo.setOnClickListener(this);
		tvAccountType.setText(mValue.getmAccountType());
		tvTime.setText(mValue.getmGenTime());
		tvDecs.setText(mValue.getmMemo());
	}

	/**
	 * Shows the public account block when the public amount parses to a nonzero number.
	 */
	private void setupPublicItem() {
		if (getDoubleValue(mValue.getPubAmount()) != 0) {
			// 设置Description里的公共部分（公共账户及金额）
			headerView.findViewById(R.id.info).setVisibility(View.VISIBLE);
			SimpleDraweeView headIcon = (SimpleDraweeView) headerView.findViewById(R.id.sdv_circle_head);
			TextView tvAccountName = (TextView) headerView.findViewById(R.id.tv_account_name);
			TextView tvBalance = (TextView) headerView.findViewById(R.id.tv_amount);

			if (!TextUtils.isEmpty(mValue.getPubLogo()))
				headIcon.setImageURI(Uri.parse(mValue.getPubLogo()));
			tvAccountName.setText(mValue.getPubName());
			if (getDoubleValue(mValue.getPubAmount()) > 0) {
				// A positive amount gets a "+" prefix, e.g. "30" shows "+30"; a negative one keeps
				// its own minus sign.
				tvBalance.setText("+" + mValue.getPubAmount());
			} else {
				tvBalance.setText("" + mValue.getPubAmount());
			}
		} else {
			// This branch hides only public_item and leaves the info block as it was.
			headerView.findViewById(R.id.public_item).setVisibility(View.GONE);
		}
	}

	@Override
	public void onNetError() {
		loadCompleted(-1);
		AppToastUtil.showRequestErrorToast();
		// The empty tip replaces the page only when nothing has loaded yet; a failed refresh keeps
		// the earlier content on screen.
		if (mValue == null) {
			statusView.showEmptyTips(getString(R.string.tip_request_error));
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_left_menu:
				finish();
				break;
			case R.id.header_right_menu:// 点击流水
				// The record-flow screen opens only when a record id was passed in.
				if (!TextUtils.isEmpty(mFtId)) {
					TeamFinanceRecordActivity.launch(this, mFtId);
				}
				break;
			case R.id.bt_finance_detail_modify:// 点击修改按钮
				// The edit screen is chosen by record kind; a record of any other kind opens
				// nothing.
				if (mValue.getmType() == FinanceConstant.FINANCE_TYPE_OUTCOME) {// 修改支出
					EditExpenseActivity.launchForResult(this, mValue.getmFtId());
				} else if (mValue.getmType() == FinanceConstant.FINANCE_TYPE_INCOME) { // 修改收入
					FinanceIncomeActivity.launchForResult(this, mValue.getmFtId());
				}

				break;
			case R.id.iv_account_info: // 点击账户类型名称后
				// The account type text chooses the help message; any value other than these three
				// leaves the message empty.
				String accountType = mValue.getmAccountType();
				String showStr = "";
				if (accountType.equals("公共账户")) {
					showStr = getResources().getString(R.string.finance_pub_account_info);//公共账户 提示
				} else if (accountType.equals("组合账户")) {
					showStr = getResources().getString(R.string.finance_mixed_account_info);//组合账户 提示
				} else if (accountType.equals("球员账户")) {
					showStr = getResources().getString(R.string.finance_player_account_info);//球员账户 提示
				}
				new CustomDialog(getActivityContext())
						.setMessage(showStr)
						.setNoTitle()
						.setPositionButton("我知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(null, null)
						.show();
				break;
		}
	}

	@Override
	public PullLayout getPullLayout() {
		return mPullLayout;
	}

	@Override
	public PullableRecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	@Override
	public void loadFirstPage() {
		restJob();
		// The request carries the team and record ids, and its result comes back to downloadEnd.
		mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_TEAM_FINANCE_DETAIL, new TeamFinanceDetailModel(), ParamsTools.getFinaceTeamDetail(mTeamId, mFtId));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void loadMorePage() {

	}

	private void restJob() {
		// Cancels the previous job only while it is still running.
		if (mJob != null && mJob.isRunning()) mJob.cancel();
	}

	@Override
	public boolean hasMoreResult() {
		return false;
	}

	/**
	 * Rebuilds the three lists from mValue by the stored record kind. For expenses every item goes
	 * to the outlay list; for income, status 1 goes to received and status 2 to unreceived, and
	 * items with any other status are left out. The data type is set on each item in place, and
	 * the adapter uses it to choose the row layout.
	 */
	public void getListData() {

		receivedListData = new ArrayList<>();
		unReceiveListData = new ArrayList<>();
		outlayListData = new ArrayList<>();

		if (mValue.getmFinaceDetailList() != null) {
			if (DescBillType.getDescType() == DescBillType.TypeOutlay) {
				for (TeamFinanceDetailModel.FinanceDetailItem item : mValue.getmFinaceDetailList()) {
					item.setDataType(TeamFinanceDetailAdapter.TYPE_NORMAL_OUTLAY_ITEM);
					outlayListData.add(item);
				}
			} else {
				for (TeamFinanceDetailModel.FinanceDetailItem item : mValue.getmFinaceDetailList()) {
					if (item.getStatus() == 1) {
						item.setDataType(TeamFinanceDetailAdapter.TYPE_NORMAL_RECEIVE_ITEM);
						receivedListData.add(item);
					} else if (item.getStatus() == 2) {
						item.setDataType(TeamFinanceDetailAdapter.TYPE_NORMAL_UNRECEIVE_ITEM);
						unReceiveListData.add(item);
					}
				}
			}
		}
	}

	/**
	 * adapter 返回 收款点击 成功
	 *
	 * @param fpId 参数
	 */
	@Override
	public void confirmReceive(final String fpId) {
		// The request is built only in the token callback, and it uses the team id from the loaded
		// detail, not the one from the intent.
		new TokenGetter(this) {
			@Override
			public void onTokenAble(String token) {
				super.onTokenAble(token);

				FinanceConfirmReceiveModel.RequestData requestData = new FinanceConfirmReceiveModel.RequestData();
				requestData.mToken = token;
				requestData.mFpId = fpId;
				requestData.mTeamId = mValue.getmTeamId();
				requestSubmit(requestData);
			}
		};
	}

	private void requestSubmit(FinanceConfirmReceiveModel.RequestData requestData) {
		restJob();
		// The response reaches the FinanceConfirmReceiveModel branch of downloadEnd.
		mJob = new DownloadJob(this, ServerUri.URL_CONFIRM_RECEIVE, new FinanceConfirmReceiveModel(), FinanceConfirmReceiveModel.formatRequestParms(requestData));
		mJob.setDownloadJobListener(TeamFinanceDetailActivity.this);
		mJob.start();
	}

	//将数值字符串转换成小数
	private static double getDoubleValue(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
