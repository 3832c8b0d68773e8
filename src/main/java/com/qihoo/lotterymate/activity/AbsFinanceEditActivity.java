/*
 * Base screen for creating or editing one finance item of the session's team. initData sets the
 * mode. With an "ftId" extra, loadInfoById fetches the item. Otherwise it clears the static
 * FinanceSelHelper selection list and the subclass builds an empty model. On commit, setCommitInfo
 * turns the selection list into pay and unpay fields on mModel, a token is fetched, and a job
 * posts to the add or edit URL. downloadEnd handles both the detail reply and the commit reply. A
 * successful commit posts an EventBus change event, opens the detail screen and finishes.
 */
package com.qihoo.lotterymate.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.FinanceCommitModel;
import com.qihoo.lotterymate.model.TeamFinanceDetailModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.model.finance.OuterItem;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.FinanceConstant;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.utils.TokenGetter;
import com.qihoo.lotterymate.view.helper.FinanceSelHelper;
import com.qihoo.lotterymate.view.helper.LengthFilter;
import com.qihoo.lotterymate.view.widget.DateTimePickerDialog;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * 收支编辑父类
 */
public abstract class AbsFinanceEditActivity extends BaseActivity {

	protected PullLayout mPullLayout;
	protected Pullable mPullRoot;
	protected String mTeamId;
	/**
	 * Id from the "ftId" extra. When empty, a new item is being created: pull-down is disabled and
	 * until a commit succeeds the model has no ftId, so getCommitUrl picks the add URL.
	 */
	protected String mItemId;

	protected View mLayoutType;
	protected TextView mTvType;
	protected TextView mTvMoneyTitle;
	protected EditText mEdtMoney;
	protected TextView mTvTime;
	protected EditText mEdtDesc;

	/**
	 * One slot shared by the detail request and the commit request; resetJob and onCancelProgDlg
	 * cancel whichever of them is running.
	 */
	protected DownloadJob mJob;

	/**
	 * Item being edited, filled by createInfoModel or by a successful detail reply; while it is
	 * null the commit button does nothing.
	 */
	protected TeamFinanceDetailModel.FinanceDetail mModel;

	protected DateTimePickerDialog mTimeDialog;

	protected void initData() {
		try {
			mTeamId = UserSessionManager.getTeamId();
			mItemId = getIntent().getStringExtra("ftId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a team id nothing can be loaded or committed, so the screen closes before
		// anything else runs.
		if (TextUtils.isEmpty(mTeamId)) {
			finish();
			return;
		}

		if (!TextUtils.isEmpty(mItemId)) {
			loadInfoById();
		} else {
			// The selection list is static shared state, so a new item clears what an earlier
			// screen left there before the subclass builds its model.
			FinanceSelHelper.setTotalList(null);
			createInfoModel();
		}
	}

	protected void initView() {
		mPullLayout = (PullLayout) getView(R.id.pull_layout);
		mPullRoot = (Pullable) getView(R.id.pullable_root);
		// Relies on initData having run first, since mItemId decides whether pull-down reloads the
		// detail.
		if (TextUtils.isEmpty(mItemId)) {
			mPullLayout.setPullDownable(false);
		} else {
			mPullLayout.setPullable(mPullRoot);
			mPullLayout.setOnPullDownListener(new PullLayout.OnPullDownListener() {

				@Override
				public void onPullDown(PullLayout pl) {
					loadInfoById();
				}
			});
		}

		mLayoutType = getView(R.id.layout_sel_type);
		mTvType = (TextView) getView(R.id.tv_type);
		mTvMoneyTitle = (TextView) getView(R.id.tv_money_title);
		mEdtMoney = (EditText) getView(R.id.edt_money);
		mTvTime = (TextView) getView(R.id.tv_time);
		mEdtDesc = (EditText) getView(R.id.edt_desc);
		// The 400 matches the upper bound that checkInputDesc checks again at commit time.
		mEdtDesc.setFilters(new InputFilter[] { new LengthFilter(400) });

		mLayoutType.setOnClickListener(this);
		findViewById(R.id.layout_sel_time).setOnClickListener(this);

		findViewById(R.id.commit).setOnClickListener(this);

		if (mModel != null) {
			mTvTime.setText(mModel.getmGenTime());
		}
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * 生成model信息，由子类实现
	 */
	protected abstract void createInfoModel();

	/**
	 * 刷新数据（显示在界面上）
	 */
	protected abstract void refreshData();

	/**
	 * 通过ftId查询详情数据
	 */
	protected void loadInfoById() {
		resetJob();
		mJob = DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_TEAM_FINANCE_DETAIL,
				new TeamFinanceDetailModel(), ParamsTools.getFinaceTeamDetail(mTeamId, mItemId));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_menu:
			finish();
			break;
		case R.id.commit:
			// The checks stop at the first failure, so only that check's toast is shown.
			if (mModel != null && checkInputMoney() && checkInputDesc() && checkMemberCount()) {
				commitInfo();
			}
			break;
		case R.id.layout_sel_time:
			// The dialog is built once and reused; the listener is attached again on each open and
			// writes the chosen day to both mModel and the label.
			if (mTimeDialog == null) {
				mTimeDialog = new DateTimePickerDialog(this, 20, false);
			}
			mTimeDialog.setOnDateTimeSelectListener(new DateTimePickerDialog.OnDateTimeSelectListener() {

				@Override
				public void onSelectDate(Date date) {
					String time = DateUtils.getDayStringNoDot(date);
					if (mModel != null) {
						mModel.setmGenTime(time);
					}
					mTvTime.setText(time);
				}
			});
			mTimeDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入支出金额是否合法
	 */
	protected abstract boolean checkInputMoney();

	/**
	 * 校验支出团员、支出部分外部团员是否大于人数
	 */
	protected abstract boolean checkMemberCount();

	/**
	 * 校验输入描述信息是否合法
	 */
	protected boolean checkInputDesc() {
		// Example: one character shows input_right_desc and an empty field shows the hint; only 2
		// to 400 characters are copied into the model's memo.
		if (mEdtDesc.length() <= 0) {
			AppToastUtil.showToast(R.string.hint_input_desc);
		} else if (mEdtDesc.length() < 2 || mEdtDesc.length() > 400){// 至少2个字，最多400个字
			AppToastUtil.showToast(R.string.input_right_desc);
		} else {
			mModel.setmMemo(mEdtDesc.getText().toString());
			return true;
		}
		return false;
	}

	/**
	 * 提交输入信息到服务器
	 */
	private void commitInfo() {
		// The pay and unpay fields are computed before the token request; the job is created only
		// once onTokenAble delivers a token.
		setCommitInfo();
		new TokenGetter(this) {

			@Override
			public void onTokenAble(String token) {
				mJob = DownLoadJobFactory.creatDownLoadJob(AbsFinanceEditActivity.this, getCommitUrl(),
						new FinanceCommitModel(),
						FinanceCommitModel.formateFinanceCommit(token, mTeamId, mModel));
				mJob.setDownloadJobListener(AbsFinanceEditActivity.this);
				mJob.start();
			}

			@Override
			public void onTokenLess() {
				// Without a token, onCancelProgDlg closes the progress dialog and cancels any
				// running job.
				super.onTokenLess();
				onCancelProgDlg();
			}
		};
	}

	@Override
	public void downloadEnd(IModel model) {
		// Every reply, commit replies included, ends the pull-down indicator as handled.
		mPullLayout.notifyPullDownHandled(0);

		if (model instanceof TeamFinanceDetailModel) {
			TeamFinanceDetailModel detailModel = (TeamFinanceDetailModel) model;
			// An xCode of 0 means success; the item's detail list then becomes the shared
			// selection list before the subclass redraws.
			if (detailModel.getXCode() == 0) {
				mModel = detailModel.getFinanceDetail();
				FinanceSelHelper.setTotalList(mModel.getmFinaceDetailList());
				refreshData();
			} else {
				AppToastUtil.showToast(detailModel.getXMessage());
			}
		} else if (model instanceof FinanceCommitModel) {// 提交返回
			FinanceCommitModel commitModel = (FinanceCommitModel) model;
			AppToastUtil.showToast(commitModel.getXMessage());
			if (commitModel.getXCode() == 0) {
				dealCommitInfo(commitModel.getXValue());
			}
		}
	}

	/**
	 * 处理提交成功的信息
	 */
	protected void dealCommitInfo(FinanceCommitModel.FinanceCommitValue value) {
		int commitType = 0;
		// An empty ftId means a create. The id the server returns is stored so that the detail
		// screen opened next can find the new item.
		if (TextUtils.isEmpty(mModel.getmFtId())) {
			commitType = FinanceConstant.FINANCE_ITEM_CREATE;
			if (value != null) {
				mModel.setmFtId(value.getFtId());
			}
		} else {
			commitType = FinanceConstant.FINANCE_ITEM_EDIT;
		}
		sendEditEventBus(commitType);
		TeamFinanceDetailActivity.launch(AbsFinanceEditActivity.this, mModel.getmFtId(), mTeamId);
		finish();
	}

	protected void sendEditEventBus(int commitType) {
		EventBus.getDefault().post(
				new TeamManageEvents.FinanceItemChangeEvent(commitType, mModel.toFinanceDetailModel()));
	}

	protected String getCommitUrl() {
		// Same empty-ftId rule as dealCommitInfo, read at commit time before any server id is
		// stored.
		return TextUtils.isEmpty(mModel.getmFtId()) ? ServerUri.URL_FINANCE_ADD
				: ServerUri.URL_FINANCE_EDIT;
	}

	/**
	 * 设置要提交的内容
	 */
	protected void setCommitInfo() {
		// Members with a qid go into the id strings. Members without one become OuterItem entries
		// that are sent as JSON.
		StringBuffer payId = new StringBuffer();
		StringBuffer payVpId = new StringBuffer();

		StringBuffer unPayId = new StringBuffer();
		StringBuffer unPayVpId = new StringBuffer();

		ArrayList<OuterItem> payList = new ArrayList<OuterItem>();
		ArrayList<OuterItem> unpayList = new ArrayList<OuterItem>();

		// 设置支出人员和未支出人员相关信息
		for (TeamFinanceDetailModel.FinanceDetailItem item : FinanceSelHelper.getTotalList()) {
			// Status 1 marks a paying member and 2 a non-paying one; any other status leaves the
			// member out of the submission.
			switch (item.getStatus()) {
			case 1:
				getSelInfo(item, payId, payVpId);

				if (TextUtils.isEmpty(item.getQid())) {
					payList.add(createOuterItem(item));
				}
				break;
			case 2:
				getSelInfo(item, unPayId, unPayVpId);

				if (TextUtils.isEmpty(item.getQid())) {
					unpayList.add(createOuterItem(item));
				}
				break;
			default:
				break;
			}
		}
		// Removes the trailing ';' that ends each entry, so "a;b;" becomes "a;b". An empty buffer
		// gives "", while an empty outer list gives null.
		mModel.setPayStr(payId.length() > 0 ? payId.substring(0, payId.length() - 1) : payId
				.toString());
		mModel.setPayOuterStr(payList.size() > 0 ? JSONObject.toJSONString(payList) : null);
		mModel.setUnpayStr(unPayId.length() > 0 ? unPayId.substring(0, unPayId.length() - 1) : unPayId
				.toString());
		mModel.setUnpayOuterStr(unpayList.size() > 0 ? JSONObject.toJSONString(unpayList) : null);
	}

	/**
	 * 生成OuterItem
	 */
	private OuterItem createOuterItem(TeamFinanceDetailModel.FinanceDetailItem item) {
		if (item == null) {
			return null;
		}
		OuterItem outerItem = new OuterItem();
		outerItem.setAmount(getMoneyByType(item.getCurAmount()));
		outerItem.setNickInTeam(item.getNickInTeam());
		if (!TextUtils.isEmpty(item.getVpId())) {
			outerItem.setVpId(item.getVpId());
		}
		return outerItem;
	}

	/**
	 * 获取已经选择的id值
	 * 
	 * @param item
	 */
	private void getSelInfo(TeamFinanceDetailModel.FinanceDetailItem item, StringBuffer qid, StringBuffer vpId) {
		// A qid entry appends "qid_amount;" and is skipped for public-account qids. A vpId-only
		// entry appends "nick_amount", then "_vpId" unless the item is an outer member, then ";".
		if (!TextUtils.isEmpty(item.getQid())) {
			if (!FinanceConstant.isPubAccount(item.getQid())) {
				qid.append(item.getQid()).append("_")
						.append(getMoneyByType(item.getCurAmount())).append(";");
			}
		} else if (!TextUtils.isEmpty(item.getVpId())) {
			vpId.append(item.getNickInTeam())
					.append("_").append(getMoneyByType(item.getCurAmount()));
			if (!FinanceConstant.isOuterMember(item)) {
				vpId.append("_").append(item.getVpId());
			}
			vpId.append(";");

		}
	}

	/**
	 * 根据收支类型转换金额格式
	 */
	protected String getMoneyByType(String amount) {
		// Input that cannot be parsed counts as 0 and the sign is dropped, so "-12.5" is formatted
		// from 12.5.
		double money = 0;
		try {
			money = Double.parseDouble(amount);
		} catch (Exception e) {
		}
		money = Math.abs(money);
		// 判断是否是团队经费，金额固定取人均AvgAmount
		if (FinanceConstant.isTeamFeeItem(mModel.getmType(), mModel.getmInType())) {
			money = getDoubleValue(mModel.getAvgAmount());
		}
		return NumberFormatUtil.formatMoney1(money);
	}

	@Override
	public void onNetError() {
		// -1 ends the pull-down as failed, unlike the 0 passed when a reply arrives.
		mPullLayout.notifyPullDownHandled(-1);
		AppToastUtil.showRequestErrorToast();
	}

	@Override
	public void onCancelProgDlg() {
		super.onCancelProgDlg();
		resetJob();
	}

	/**
	 * 重置下载数据任务
	 */
	private void resetJob() {
		// Only a running job is cancelled; the next request overwrites the reference.
		if (mJob != null && mJob.isRunning()) {
			mJob.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a running request before the activity is destroyed.
		onCancelProgDlg();
		if (mTimeDialog != null && mTimeDialog.isShowing()) {
			mTimeDialog.dismiss();
		}
		super.onDestroy();
	}

	protected double getDoubleValue(String doubleStr) {
		// Null or malformed text yields 0.
		double value = 0.0f;
		try {
			value = Double.parseDouble(doubleStr);
		} catch (Exception e) {
		}
		return value;
	}
}
