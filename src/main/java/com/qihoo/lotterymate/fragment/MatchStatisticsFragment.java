/*
 * Shows one team's per-player statistics for one match, as a child page in a view pager.
 * onViewCreated reads the team, match, state and type from the arguments, binds the views and
 * starts a download. downloadEnded fills the player list or shows an empty tip, and shows the
 * statistics button only for roles with permission. The button opens PreMemberCheckActivity unless
 * matchState is 0. A refresh or a new view repeats the download, cancelling any earlier job.
 */
package com.qihoo.lotterymate.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.PreMemberCheckActivity;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.MatchStatisticsMembersModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.utils.RolePermissionManager;
import com.qihoo.lotterymate.view.adapter.MatchStatisticsAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

public class MatchStatisticsFragment extends BaseFragment {

	@Override
	protected FragmentType getFragmentType() {
		return FragmentType.VIEWPAGER_CHILD;
	}

	private View mRootView;

	private StatusView mStatusView;

	private ListView mListView;
	private MatchStatisticsAdapter adapter;

	private DownloadJob mJob;

	// 数据
	private String teamId;// 球队id

	private String matchId;// 比赛id

	private int matchState;// 比赛状态

	private int matchtype;// 比赛类型

	private RelativeLayout layoutBottom;

	private Button btnStatistics;// 点击统计

	private LinearLayout layoutTop; // 球员列表头部

	private TextView tvName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept and returned again on later calls, so views found in initUI stay
		// bound to the same layout.
		if (mRootView == null) {

			mRootView = inflater.inflate(R.layout.fragment_match_statistics,
					container, false);
		}

		return mRootView;
	}

	@Override
	public void onViewCreated(View view,
			Bundle savedInstanceState) {
		// The data must be read before the job starts, because the request parameters use teamId
		// and matchId. The views must exist before downloadEnded updates them.
		super.onViewCreated(view, savedInstanceState);
		initData();
		initUI();
		job4getStatistics();
	}

	private void initUI() {
		mStatusView = (StatusView) mRootView.findViewById(R.id.fragment_statusview);
		mListView = (ListView) mRootView.findViewById(R.id.list_statistics);
		layoutBottom = (RelativeLayout) mRootView
				.findViewById(R.id.layout_bottom);
		btnStatistics = (Button) mRootView.findViewById(R.id.btn_statistics);
		btnStatistics.setOnClickListener(this);

		// Because the root view is reused, initUI can run again on the same ListView, so the blank
		// footer is added only once.
		if (mListView.getFooterViewsCount() == 0) {
			View footer = View.inflate(getActivity(), R.layout.blank_footer, null);
			mListView.addFooterView(footer);
		}

		adapter = new MatchStatisticsAdapter(getActivity());
		mListView.setAdapter(adapter);

		layoutTop = (LinearLayout) mRootView.findViewById(R.id.layout_top);
		tvName = (TextView) mRootView.findViewById(R.id.tv_name);
	}

	private void initData() {
		Bundle bundle = getArguments();
		// Without arguments the ids stay null and both ints stay 0, so the button shows the
		// not-started toast.
		if (bundle != null) {
			teamId = bundle.getString("teamId");
			matchId = bundle.getString("matchId");
			matchState = bundle.getInt("matchState");
			matchtype = bundle.getInt("matchType");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_statistics) {
			// 点击统计
			QHStatAgentHelper.onEvent(getActivity(),"clk_" + getFragmentTag() + "_stat");
			if (matchState == 0) {
				// 未开始的比赛不可进入统计主页
				AppToastUtil.showToast(getString(R.string.match_not_start));
			} else {
				PreMemberCheckActivity.launch(getActivity(), teamId, matchId,
						matchState, matchtype);
			}
		}
	}

	/**
	 * 获取比赛统计信息
	 */
	private void job4getStatistics() {
		resetJob();
		// The factory builds the job for this team and match. Results come back to this fragment
		// through downloadEnded or onNetError.
		mJob = DownLoadJobFactory.creatDownLoadJob(null,
				ServerUri.URL_MANAGE_GET_TEAM_ONE_MATCH_STATISTICS,
				new MatchStatisticsMembersModel(),
				ParamsTools.getTeamOneMatchStatisticsParams(teamId, matchId));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void updateUi(MatchStatisticsMembersModel model) {
		// 根据权限来评判是否显示 点击统计
		if (!TextUtils.isEmpty(model.getRole())) {
			if (RolePermissionManager
					.hasStatisticMatchPersimission(Integer.parseInt(model
							.getRole()))) {
				// 有权限的情况下显示点击统计
				layoutBottom.setVisibility(View.VISIBLE);
			} else {
				// 无权限的情况下不显示点击统计
				layoutBottom.setVisibility(View.GONE);
			}
		} else {
			// 无权限的情况下不显示点击统计
			layoutBottom.setVisibility(View.GONE);
		}

		// A null or empty statistics list hides both the list and its header and shows the empty
		// tip.
		if (model.getStatistics() == null || model.getStatistics().size() <= 0) {
			mListView.setVisibility(View.GONE);
			mStatusView.showEmptyTips(CommonUtils
					.getResString(R.string.empty_match_statistic));
			layoutTop.setVisibility(View.GONE);
		} else {
			mStatusView.hide();
			layoutTop.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			// The header counts the entries; for example, 11 statistics give a count of 11.
			tvName.setText("参赛球员(" + model.getStatistics().size() + ")");
			adapter.udpateList(model.getStatistics());
		}
	}

	@Override
	public void downloadEnded(IModel response) {
		super.downloadEnded(response);

		if (response instanceof MatchStatisticsMembersModel) {// 比赛统计成员
			// Code 0 is treated as success. Any other code shows the server message as a toast and
			// leaves the current views as they were.
			if (((MatchStatisticsMembersModel) response).getCode() == 0) {
				updateUi((MatchStatisticsMembersModel) response);
			} else {
				AppToastUtil
						.showToast(((MatchStatisticsMembersModel) response)
								.getMessage());
			}
		}
	}

	/**
	 * Unlike a running-check, this cancels any job still referenced, then drops it.
	 */
	private void resetJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	public void onDestroy() {
		resetJob();
		super.onDestroy();
	}

	@Override
	public boolean canScrollDown() {
		// Reports whether the list itself can still scroll, so a pull on this page can tell list
		// scrolling apart from a refresh.
		return ListViewHelper.canPullDown(mListView);
	}

	@Override
	public void onFragmentRefresh() {
		super.onFragmentRefresh();
		job4getStatistics();
	}

	@Override
	public void onNetError() {
		// The error tip replaces the list only when nothing has been loaded, so a failed refresh
		// keeps earlier results on screen.
		if (adapter.getCount() == 0) {
			mListView.setVisibility(View.GONE);
			mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
		}
	}

	@Override
	public void onResponseIntercept() {

	}
}
