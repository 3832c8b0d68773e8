/*
 * Lets a team choose which of its players to register for a league, then submits the choice. It
 * needs both a league id and a team id from the Intent. onCreate styles the views around the list,
 * sets up a RecyclerView with AmateurPlayerListAdapter and a submit button, then requests the
 * team's player list. The list request and the submission share mJob and the same downloadEnd,
 * which tells them apart by the type of the response model. The adapter reports changes in the
 * checked count through onCheckedNumChanged, and submit checks that count against the team's
 * minimum and maximum before sending the checked players. A successful submit sets RESULT_OK and
 * finishes, which makes the league info screen reload.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.model.AmateurSignupSubmitModel;
import com.qihoo.lotterymate.model.AmateurTeamPlayerModel;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.AmateurPlayerListAdapter;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.Pullable;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.List;

public class AmateurLeagueSignUpActivity extends BaseActivity implements PullLayout.OnPullDownListener, Pullable,
		AmateurPlayerListAdapter.onCheckedNumChangeListener {

	/**
	 * AmateurLeagueInfoActivity checks this code in onActivityResult to reload after a successful
	 * sign-up.
	 */
	public static final int ACTIVITY_REQUEST_CODE_SIGNUP = 10117;

	//球队联赛ID
	private static final String KEY_LEAGUE_ID = "leagueId";
	//球队ID
	private static final String KEY_TEAM_ID = "teamId";

	private PullLayout mPullLayout;
	private TextView mTvCheckInfo;
	private TextView mTvChooseTitle;
	private StatusView mStatusView;
	private RecyclerView mRecyclerView;
	private AmateurPlayerListAdapter mAdapter;

	private DownloadJob mJob;

	private String leagueId;
	private String teamId;
	private AmateurTeamPlayerModel.AmateurTeamInfo mInfo;
	/**
	 * Gray text color read once in initData and applied to the labels set up in initUI.
	 */
	private int mColorGray;

	public static void launch(Context context, String leagueId, String teamId) {
		Intent intent = new Intent(context, AmateurLeagueSignUpActivity.class);
		intent.putExtra(KEY_LEAGUE_ID, leagueId);
		intent.putExtra(KEY_TEAM_ID, teamId);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SIGNUP);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amateur_league_sign_up);
		initCustomeHeader(R.drawable.navigation_back, getString(R.string.team), null);
		initData();
		initUI();

		requestTeamList(AmateurLeagueSignUpActivity.this);
	}

	private void initData() {
		leagueId = getIntent().getStringExtra(KEY_LEAGUE_ID);
		teamId = getIntent().getStringExtra(KEY_TEAM_ID);
		// Both ids are required, because the list request and the submission each send both of
		// them.
		if (TextUtils.isEmpty(leagueId) || TextUtils.isEmpty(teamId)) {
			finish();
		}
		mColorGray = CommonUtils.getResColor(R.color.darkgray);
	}

	private void initUI() {
		mPullLayout = (PullLayout) findViewById(R.id.pull_layout);
		mPullLayout.setOnPullDownListener(this);
		mPullLayout.setPullable(this);

		mTvCheckInfo = (TextView) findViewById(R.id.tv_check_info);

		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setGravity(Gravity.CENTER);
		tvName.setTextColor(mColorGray);

		mTvChooseTitle = (TextView) findViewById(R.id.tv_check_num);
		mTvChooseTitle.setTextColor(mColorGray);

		// The checked-count label is shown and the checkbox hidden in this row, so it can display
		// "checked N" as selections change.
		mTvChooseTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.cbx_check).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_number)).setTextColor(mColorGray);
		((TextView)findViewById(R.id.tv_position)).setTextColor(mColorGray);
		((TextView)findViewById(R.id.tv_info_integrity)).setTextColor(mColorGray);

		mStatusView = (StatusView) findViewById(R.id.fragment_statusview);
		mRecyclerView = (RecyclerView) findViewById(R.id.listView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new AmateurPlayerListAdapter(this, this);
		mRecyclerView.setAdapter(mAdapter);

		// The submit button uses the btn_match view, so its clicks arrive in onClick under
		// R.id.btn_match.
		findViewById(R.id.layout_match_btn).setVisibility(View.VISIBLE);
		Button btnSubmit = (Button) findViewById(R.id.btn_match);
		btnSubmit.setText(R.string.submit);
		btnSubmit.setOnClickListener(this);
	}

	//请求签约信息球员列表
	private void requestTeamList(Context context) {
		resetJob();
		mJob = new DownloadJob(context,
				ServerUri.URL_GET_LEAGUE_TEAM_PLAYER,
				new AmateurTeamPlayerModel(),
				ParamsTools.getAmateurTeamPlayerParams(leagueId, teamId));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	@Override
	public void downloadEnd(IModel model) {
		mStatusView.hide();
		// Every response ends the pull-down with status 0, even one carrying a server error code;
		// onNetError and onIntercept use -1.
		mPullLayout.notifyPullDownHandled(0);
		if (model instanceof AmateurTeamPlayerModel) {
			AmateurTeamPlayerModel obj = (AmateurTeamPlayerModel) model;
			if (obj.getXCode() == 0) {
				mInfo = obj.getInfoValue();
				updateUI();
			} else {
				AppToastUtil.showToast(obj.getXMessage());
			}
		} else if (model instanceof AmateurSignupSubmitModel) {
			AmateurSignupSubmitModel obj = (AmateurSignupSubmitModel) model;
			// The server message is shown as a toast for both success and failure.
			AppToastUtil.showToast(obj.getXMessage());
			if (obj.getXCode() == 0) {
				// RESULT_OK tells the launching league info screen to reload its data.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	//刷新页面
	private void updateUI() {
		if (mInfo != null) {
			mTvCheckInfo.setText(mInfo.getNeedInfo());
			List<AmateurTeamPlayerModel.AmateurPlayerInfo> players = mInfo.getList();
			// With a missing or empty player list, the title has no count, a tip replaces the list
			// and the checked label is reset to 0.
			if (players == null || players.isEmpty()) {
				setTitleText(getString(R.string.team));
				mStatusView.showEmptyTips(CommonUtils.getResString(R.string.empty_match_member));
				mRecyclerView.setVisibility(View.GONE);
				onCheckedNumChanged(0);
			} else {
				// The title carries the player count, for example 12 players in the checked_team
				// string.
				setTitleText(getString(R.string.checked_team, players.size()));
				mAdapter.updateItems(players);
				mRecyclerView.setVisibility(View.VISIBLE);
				// Shows the adapter's checked count right after loading instead of waiting for a
				// change callback.
				onCheckedNumChanged(mAdapter.getCheckedNum());
			}
		}
	}

	//选中球员变化
	@Override
	public void onCheckedNumChanged(int checkedNum) {
		mTvChooseTitle.setText(CommonUtils.getResString(R.string.checked_num, checkedNum));
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
		mPullLayout.notifyPullDownHandled(-1);
		// With no rows shown, an error tip replaces the list; otherwise the rows already shown
		// stay visible.
		if (mAdapter.getItemCount() == 0) {
			mRecyclerView.setVisibility(View.GONE);
			mStatusView.showEmptyTips(CommonUtils.getResString(R.string.tip_request_error));
		} else {
			mStatusView.hide();
		}
	}

	@Override
	public void onCancelProgDlg() {
		super.onCancelProgDlg();
		resetJob();
	}

	@Override
	public void onIntercept() {
		super.onIntercept();
		mPullLayout.notifyPullDownHandled(-1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_left_menu:
				finish();
				break;

			case R.id.btn_match:
				if (mAdapter != null && mInfo != null) {
					// Example: with min 5 and max 8, checking 4 or 9 players shows the 5 to 8 span
					// toast, and checking 5 through 8 submits.
					if (mAdapter.getCheckedNum() < mInfo.getPlayerMinNum()
							|| mAdapter.getCheckedNum() > mInfo.getPlayerMaxNum()) {
						// When the minimum is at least the maximum, for example 7 and 7, only the
						// minimum is shown in the "at least" message.
						if (mInfo.getPlayerMinNum() >= mInfo.getPlayerMaxNum()) {
							AppToastUtil.showToast(getString(R.string.select_players_at_least, mInfo.getPlayerMinNum()));
						} else {
							AppToastUtil.showToast(getString(R.string.select_players_span, mInfo.getPlayerMinNum(), mInfo.getPlayerMaxNum()));
						}
					} else {
						submitInfo(AmateurLeagueSignUpActivity.this);
					}
				}
				break;

			default:
				break;
		}
	}

	//提交报名信息
	private void submitInfo(Context context) {
		resetJob();
		// The adapter builds the checked players into one String parameter for the submit request.
		String playerList = mAdapter.getCheckedPlayers();
		mJob = new DownloadJob(context, ServerUri.URL_SUBMIT_LEAGUE_TEAM_PLAYER,
				new AmateurSignupSubmitModel(),
				ParamsTools.getAmateurSignupPlayerParams(leagueId, teamId, playerList));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	private void resetJob() {
		// Only a running job is cancelled, so starting a submission while the player list is still
		// loading cancels that load.
		if (mJob != null && mJob.isRunning()) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	protected void onDestroy() {
		onCancelProgDlg();
		super.onDestroy();
	}

	//下拉刷新
	@Override
	public void onPullDown(PullLayout pullableView) {
		// A pull-down reloads the player list with a null context, unlike the first request in
		// onCreate.
		requestTeamList(null);
	}

	@Override
	public boolean canPullDown() {
		return !ListViewHelper.canPullDown(mRecyclerView);
	}

	@Override
	public boolean canPullUp() {
		// Pull-up is never allowed, because the whole player list arrives in one request.
		return false;
	}
}
