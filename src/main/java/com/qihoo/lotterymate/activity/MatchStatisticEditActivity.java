/*
 * Edits one match's final score and per-goal details for a team. The screen loads the match
 * statistics and the checked-in players in parallel. The statistics fill the header, the score and
 * the goal list. The player list must arrive before any goal row can be opened. The home score,
 * whether loaded or picked in the score dialog, sets how many goal rows the adapter shows and
 * whether an empty tip replaces the list. Rows are edited in other screens that report back
 * through onActivityResult, and saving posts the scores and the adapter's goal details, then
 * finishes with RESULT_OK.
 */
package com.qihoo.lotterymate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.model.GoalItem;
import com.qihoo.lotterymate.model.ManageCommenModel;
import com.qihoo.lotterymate.model.MatchStatisticModel;
import com.qihoo.lotterymate.model.MatchStatisticParamsModel;
import com.qihoo.lotterymate.model.SigninMember;
import com.qihoo.lotterymate.model.SigninPlayers;
import com.qihoo.lotterymate.model.SigninPlayersModel;
import com.qihoo.lotterymate.model.TeamManageEvents;
import com.qihoo.lotterymate.net.ParamsTools;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.view.adapter.MatchStatisticEditAdapter;
import com.qihoo.lotterymate.view.widget.ScorePickerDialog;
import com.qihoo.lotterymate.widgets.StagedScrollLayout;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MatchStatisticEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String KEY_TEAM_ID = "teamId";
	private static final String KEY_MATCH_ID = "matchId";
	/**
	 * Request code used by launch, so the caller can match the RESULT_OK set after a successful
	 * save.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 10110;

	private LinearLayout anchorView;
	private ListView mListView;
	private TextView tvTop;
	private TextView tvHomeName, tvHomeScore;
	private TextView tvAwayName, tvAwayScore;
	private SimpleDraweeView imgHome;
	private SimpleDraweeView imgAway;
	private Button btnSave;
	/**
	 * Scores shown in the header and sent on save; both start at 0 and are replaced by the loaded
	 * result or by the picker.
	 */
	private int homeScore, awayScore;
	private MatchStatisticEditAdapter mAdapter;
	private LinearLayout scoreView;
	private ScorePickerDialog scorePickerDialog;
	private StagedScrollLayout mStagedScrollLayout;
	/**
	 * mJob is shared by the statistics load and the save, so starting either cancels the other;
	 * mSignJob only loads the sign-in list.
	 */
	private DownloadJob mJob;
	private DownloadJob mSignJob;
	/**
	 * Reused builder for the top line of text; updateViews empties it before each use.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Request body for the save: ids come from the intent first, then from the loaded statistics,
	 * and the scores and goal details are filled in just before saving.
	 */
	private MatchStatisticParamsModel matchStatisticParamsModel;
	/**
	 * Set by the first sign-in response, even one with no players; until then a row tap only
	 * restarts the sign-in load.
	 */
	private boolean signinMemberLoadComplete;
	private ArrayList<SigninMember> listSignin;
	private StatusView statusView;
	private String teamId;
	private String matchId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_statistic_edit);
		initCustomeHeader(R.drawable.navigation_back, null, null);
		setTitleBarBackground(R.color.transparent);
		initData();
		initUI();
		// The statistics job is kept in mJob, so a later save or onDestroy cancels it. The sign-in
		// job started next is kept in mSignJob, so a retry or onDestroy cancels it.
		job4GetStatisticInfo();
		job4GetSignPlayers();
	}

	/**
	 * Cancels whatever mJob holds, even a save in progress, and the reply returns to downloadEnd
	 * as a MatchStatisticModel.
	 */
	private void job4GetStatisticInfo() {
		resetMJob();
		mJob = (DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_MANAGE_GET_STATISTICS, new MatchStatisticModel(), ParamsTools
				.getStatisticParams(matchId, teamId)));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	/**
	 * Cancels an earlier sign-in request, so repeated taps while loading leave only one of these
	 * requests running.
	 */
	private void job4GetSignPlayers() {
		if (mSignJob != null) {
			mSignJob.cancel();
		}
		mSignJob = DownLoadJobFactory.creatDownLoadJob(ServerUri.URL_MANAGE_GET_SIGNIN_PLAYERS, new SigninPlayersModel(),
				ParamsTools.getSignInPlayersParams(matchId));
		mSignJob.setDownloadJobListener(this);
		mSignJob.start();
	}

	private void initData() {
		homeScore = 0;
		awayScore = 0;
		// launch puts both the team id and the match id under these keys.
		teamId = getIntent().getExtras().getString(KEY_TEAM_ID);
		matchId = getIntent().getExtras().getString(KEY_MATCH_ID);
		matchStatisticParamsModel = new MatchStatisticParamsModel();
		// The home id starts as the team id and is replaced by the home id from the loaded
		// statistics in updateViews.
		matchStatisticParamsModel.setHomeId(teamId);
		matchStatisticParamsModel.setMatchId(matchId);
		listSignin = new ArrayList<SigninMember>();
		signinMemberLoadComplete = false;
	}

	private void initUI() {
		mStagedScrollLayout = (StagedScrollLayout) findViewById(R.id.staged_scroll);
		anchorView = (LinearLayout) findViewById(R.id.ancher_view);
		mListView = (ListView) findViewById(R.id.list_statistics);
		tvTop = (TextView) findViewById(R.id.tv_top);
		tvHomeName = (TextView) findViewById(R.id.tv_home);
		tvHomeScore = (TextView) findViewById(R.id.tv_home_score);
		tvAwayName = (TextView) findViewById(R.id.tv_away);
		tvAwayScore = (TextView) findViewById(R.id.tv_away_score);
		imgHome = (SimpleDraweeView) findViewById(R.id.img_home);
		imgAway = (SimpleDraweeView) findViewById(R.id.img_away);
		btnSave = (Button) findViewById(R.id.btn_save);
		scoreView = (LinearLayout) findViewById(R.id.layout_score);
		scoreView.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		mAdapter = new MatchStatisticEditAdapter(this);
		mAdapter.setMatchIdAndTeamId(matchId, teamId);
		statusView = (StatusView) findViewById(R.id.fragment_statusview);
		// An 80dp blank footer, added as not selectable, leaves space after the last goal row and
		// does not produce item clicks.
		LinearLayout footer = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(80));
		footer.setLayoutParams(params);
		mListView.addFooterView(footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		scorePickerDialog = new ScorePickerDialog(this);
		// A picked score updates the header and then resizes the goal list from the new home
		// score.
		scorePickerDialog.setOnScorPickerListener(new ScorePickerDialog.OnScorPickerListener() {

			@Override
			public void onScorPick(int home, int away) {
				homeScore = home;
				awayScore = away;
				updateScoreView(homeScore, awayScore);
				updateStatusView(homeScore);
			}
		});
		mStagedScrollLayout.setAnchorView(findViewById(R.id.ancher_view));
		mStagedScrollLayout.setScrollableView(findViewById(R.id.list_frame));
		// The staged layout takes over scrolling only when ListViewHelper.canPullDown reports that
		// the list can be pulled down.
		mStagedScrollLayout.setScrollDetector(new StagedScrollLayout.ScrollDetector() {

			@Override
			public boolean canScroll() {
				return ListViewHelper.canPullDown(mListView);
			}
		});
		mStagedScrollLayout.returnInitState();
		mStagedScrollLayout.setOnScrollListener(new StagedScrollLayout.OnScrollListener() {

			@Override
			public void onScroll(int scrollHeight, int totalHeight) {
				Log.d("height:" + scrollHeight + "  totalHeight:" + totalHeight);
				int color = getResources().getColor(R.color.green_standard);
				int alpha = Color.alpha(color);
				int r = Color.red(color);
				int g = Color.green(color);
				int b = Color.blue(color);

				// Title bar opacity follows the scrolled share over the same green: 50 of 200
				// pixels gives 0.25 * 255 = 63.75, cut to 63.
				alpha = (int) (scrollHeight * 1.0f / totalHeight * 255);
				color = Color.argb(alpha, r, g, b);
				titleBar.setTitleBarBackgroundColor(color);
			}
		});
		// Shows 0 and 0 until the statistics load replaces the scores.
		updateScoreView(homeScore, awayScore);
	}

	private void updateScoreView(int homeScore, int awayScore) {
		tvHomeScore.setText(homeScore + "");
		tvAwayScore.setText(awayScore + "");
	}

	/**
	 * Starts the screen for a result with ACTIVITY_REQUEST_CODE; RESULT_OK is set only after a
	 * successful save.
	 */
	public static void launch(Activity context, String matchId, String teamId) {
		Intent intent = new Intent();
		intent.putExtra(KEY_TEAM_ID, teamId);
		intent.putExtra(KEY_MATCH_ID, matchId);
		intent.setClass(context, MatchStatisticEditActivity.class);
		context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			finish();
		} else if (v.getId() == R.id.btn_save) {
			saveDone();
		} else if (v.getId() == R.id.layout_score) {
			// Preloads the picker with the current scores; the chosen pair comes back through
			// onScorPick.
			scorePickerDialog.setScore(awayScore, homeScore);
			scorePickerDialog.show();
		}

	}

	/**
	 * Nothing is sent and no message is shown while the adapter reports that its data is not
	 * ready.
	 */
	private void saveDone() {
		if (mAdapter.isDataReady()) {
			matchStatisticParamsModel.setAwayWholeGoals(awayScore);
			matchStatisticParamsModel.setHomeWholeGoals(homeScore);
			matchStatisticParamsModel.setGoalsDetails(mAdapter.getStatistic());
			job4Save();
		}
	}

	/**
	 * Runs on mJob, so an unfinished statistics load is cancelled; the reply arrives as a
	 * ManageCommenModel.
	 */
	private void job4Save() {
		resetMJob();
		mJob = (DownLoadJobFactory.creatDownLoadJob(this, ServerUri.URL_MANAGE_MATCH_STATISTICS, new ManageCommenModel(), ParamsTools
				.getMatchStatisticParams(matchStatisticParamsModel)));
		mJob.setDownloadJobListener(this);
		mJob.start();
	}

	/**
	 * All jobs report to this one listener, so the reply is routed by its model type.
	 */
	@Override
	public void downloadEnd(IModel response) {
		if (response instanceof MatchStatisticModel) {
			if (((MatchStatisticModel) response).getCode() == 0) {
				updateViews((MatchStatisticModel) response);
			} else {
				AppToastUtil.showToast(((MatchStatisticModel) response).getMessage());
			}
		} else if (response instanceof SigninPlayersModel) {
			// Marked complete even when the payload is empty; the earlier list is then kept, and
			// an empty list is passed to the goal editor.
			signinMemberLoadComplete = true;
			SigninPlayers signinPlayers = ((SigninPlayersModel) response).getxVlalue();
			if (signinPlayers != null) {
				listSignin.clear();
				listSignin.addAll(signinPlayers.getSignInPlayers());
			}
		} else if (response instanceof ManageCommenModel) {
			if (((ManageCommenModel) response).getCode() == 0) {
				AppToastUtil.showToast("保存成功");
				// Tells EventBus subscribers that the match list changed and gives the caller
				// RESULT_OK before the screen closes.
				EventBus.getDefault().post(new TeamManageEvents.MatchListChangeEvent());
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				AppToastUtil.showToast(((ManageCommenModel) response).getMessage());
			}
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}

	private void updateViews(MatchStatisticModel model) {
		// Empties the reused buffer, then builds the formatted time, a space and the address for
		// the top line.
		sb.delete(0, sb.length());
		sb.append(DateUtils.formatStandardString(model.getTime(), "MM-dd HH:mm")).append(" ").append(model.getAddress());
		tvTop.setText(sb.toString());
		tvAwayName.setText(model.getAwayName());
		tvHomeName.setText(model.getHomeName());

		imgAway.setImageURI(Uri.parse(model.getAwayImgUrl()));
		imgHome.setImageURI(Uri.parse(model.getHomeImgUrl()));

		// 设置赛果
		try {
			homeScore = Integer.parseInt(model.getHomeScore());
		} catch (Exception e) {
			homeScore = 0;//如果赛果出错，就当是0来处理
		}
		try {
			awayScore = Integer.parseInt(model.getAwayScore());
		} catch (Exception e) {
			awayScore = 0;//如果赛果出错，就当是0来处理
		}
		updateScoreView(homeScore, awayScore);

		// 保存参数对象里设置值
		matchStatisticParamsModel.setHomeId(model.getHomeId());
		matchStatisticParamsModel.setAwayId(model.getAwayId());
		matchStatisticParamsModel.setMatchId(model.getMatchId());

		//如果赛果都是0，就直接弹出对话框让用户完善赛果数据
		if (homeScore == 0 && awayScore == 0) {
			scorePickerDialog.setScore(awayScore, homeScore);
			scorePickerDialog.show();
		}

		// The goal list is loaded before updateStatusView, so the row count is adjusted against
		// the loaded goals.
		mAdapter.updateList(model.getGoalsDetails());
		updateStatusView(homeScore);
	}

	/**
	 * Resizes the rows first; a home score of 0 then hides the list and shows the empty-goal tip,
	 * and any other score shows the list.
	 */
	private void updateStatusView(int homeScore) {

		setAdapterCount(homeScore);
		// 根据主队的总进球数来显示空数据提示信息
		if (homeScore == 0) {
			mListView.setVisibility(View.GONE);
			statusView.showEmptyTips(getString(R.string.empty_match_statistic_goal));
		} else {
			statusView.hide();
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rows grow by at most one per call, and only when the adapter says its last row is not empty.
	 * For example, a home score of 3 with 1 row gives 2 rows and scrolls to the new one. A score
	 * at or below the row count cuts the rows to that score, so 4 rows with a score of 2 leaves 2.
	 */
	private void setAdapterCount(int homeScore) {
		// 根据总进球数来调整列表子项数目
		if (homeScore > mAdapter.getCount()) {
			if (!mAdapter.isEndEmpty()) {
				mAdapter.setItemCount(mAdapter.getCount() + 1);
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		} else {
			mAdapter.setItemCount(homeScore);
		}
	}

	/**
	 * Called before each new mJob and on destroy; the reference is cleared after cancelling.
	 */
	private void resetMJob() {
		if (mJob != null) {
			mJob.cancel();
			mJob = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Both the shared job and the sign-in job are cancelled before the screen goes away.
		resetMJob();
		if (mSignJob != null) {
			mSignJob.cancel();
			mSignJob = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从选择射手或者助攻界面返回
		if (requestCode == SignInMemberRadioActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && mAdapter != null) {
			int position = data.getIntExtra("position", -1);
			boolean isGoal = data.getBooleanExtra("goalFlag", false);
			SigninMember signinMember = null;
			if (data.hasExtra("checkedItem")) {
				signinMember = (SigninMember) data.getSerializableExtra("checkedItem");
			}
			mAdapter.updateGoalOrAssistMember(position, isGoal, signinMember);
		}
		// Result from GoalEditActivity; after the row is replaced, the count is redone so a newly
		// filled last row can add the next one.
		if (requestCode == GoalEditActivity.ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && mAdapter != null) {
			int position = data.getIntExtra("position", -1);
			GoalItem item = null;
			if (data.hasExtra("goalItem")) {
				item = (GoalItem) data.getSerializableExtra("goalItem");
			}
			mAdapter.updateItem(position, item);
			//重新调整列表子项数目
			setAdapterCount(homeScore);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goal editing needs the sign-in list, so before that list has loaded a tap restarts the
		// load and shows a wait message.
		if (!signinMemberLoadComplete) {
			job4GetSignPlayers();
			AppToastUtil.showToast("数据加载中,请稍候再试");
		} else {
			GoalEditActivity.launch(MatchStatisticEditActivity.this, listSignin, position, mAdapter.getItem(position));
		}
	}

}
