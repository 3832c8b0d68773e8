/*
 * Shows how one company's odds for one match changed over time, for the European or Asian odds
 * type. launch packs the odds type, company, match and team names into an Intent. onCreate reads
 * them back, or from saved state, and finishes the page when values are missing or the type has no
 * adapter. It then builds the header and list and starts one DownloadJob. The job's result arrives
 * in downloadEnd, which hands the record list to the adapter chosen in initAdapter; onDestroy
 * cancels the job if it is still running.
 */
package com.qihoo.lotterymate.match.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.adapter.AsiaOddsChangeAdapter;
import com.qihoo.lotterymate.match.adapter.EuropeOddsChangeAdapter;
import com.qihoo.lotterymate.match.adapter.OddsChangeAdapter;
import com.qihoo.lotterymate.match.model.old.AsiaOddsChangeModel;
import com.qihoo.lotterymate.match.model.old.EuropeOddsChangeModel;
import com.qihoo.lotterymate.match.model.old.OddsChangeModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;

/**
 * <pre>
 * 赔率变化详情页面
 * </pre>
 */
public class OddsChangeActivity extends BaseActivity {

	/**
	 * The same keys name both the Intent extras written by launch and the saved-state entries; the
	 * left and right team values are stored under "KEY_HOME" and "KEY_AWAY".
	 */
	public static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
	public static final String KEY_COMPANY_NAME = "KEY_COMPANY_NAME";
	public static final String KEY_MATCH_ID = "KEY_MATCH_ID";
	public static final String KEY_LEFT_TEAM = "KEY_HOME";
	public static final String KEY_RIGHT_TEAM = "KEY_AWAY";
	public static final String KEY_ODDS_TYPE = "KEY_ODDS_TYPE";
	private int mCompanyId;
	private String mCompanyName;
	private int mMatchId;
	private String mLeftTeam;
	private String mRightTeam;
	private int mOddsType;
	private ListView mListView;

	private TextView mHomeView;
	private TextView mAwayView;
	private TextView mCompanyView;

	private OddsChangeAdapter mAdapter;
	private DownloadJob mDownloadJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_odds_change);
		initCustomeHeader("", "", null);

		// The intent values are read and checked first, and any saved state then overwrites them,
		// so a restored page keeps the values it had when saved.
		initData();
		// 恢复被系统回收前保存的状态
		if (savedInstanceState != null) {
			this.mCompanyId = savedInstanceState.getInt(KEY_COMPANY_ID);
			this.mCompanyName = savedInstanceState.getString(KEY_COMPANY_NAME);
			this.mMatchId = savedInstanceState.getInt(KEY_MATCH_ID);
			this.mLeftTeam = savedInstanceState.getString(KEY_LEFT_TEAM);
			this.mRightTeam = savedInstanceState.getString(KEY_RIGHT_TEAM);
			this.mOddsType = savedInstanceState.getInt(KEY_ODDS_TYPE);
		}

		// checkParams may already have called finish(); returning here keeps a page with missing
		// values from building views or starting a request.
		if (isFinishing()) {
			return;
		}

		initAdapter();
		// 不支持的赔率类型已在 initAdapter 中结束页面
		if (isFinishing()) {
			return;
		}
		initUI();
		initAction();
		requestChangedOddsList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_COMPANY_ID, this.mCompanyId);
		outState.putString(KEY_COMPANY_NAME, this.mCompanyName);
		outState.putInt(KEY_MATCH_ID, this.mMatchId);
		outState.putString(KEY_LEFT_TEAM, this.mLeftTeam);
		outState.putString(KEY_RIGHT_TEAM, this.mRightTeam);
		outState.putInt(KEY_ODDS_TYPE, this.mOddsType);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only the European and Asian types get an adapter. Any other value, including
	 * Integer.MIN_VALUE when the extra was absent, finishes the page and leaves mAdapter null.
	 */
	private void initAdapter() {
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			mAdapter = new EuropeOddsChangeAdapter(this);
			break;
		case OddsHelper.TYPE_ASIA:
			mAdapter = new AsiaOddsChangeAdapter(this);
			break;
		default:
			abort();
			break;
		}
	}

	private void requestChangedOddsList() {
		// For match 123 and company 5 the request carries {"match": "123", "gcid": "5"}. This
		// activity is the listener, so the result comes back through downloadEnd or onNetError.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("match", String.valueOf(mMatchId));
		param.put("gcid", String.valueOf(mCompanyId));
		mDownloadJob = getDownloadJob(param);
		mDownloadJob.setDownloadJobListener(this);
		mDownloadJob.start();
	}

	/**
	 * Picks the endpoint and the model that parses its reply from mOddsType. The default branch
	 * finishes the page but still builds an Asian job, so the caller always gets a non-null job to
	 * start.
	 */
	private DownloadJob getDownloadJob(HashMap<String, String> params) {

		DownloadJob job;
		switch (mOddsType) {
		case OddsHelper.TYPE_EUROPE:
			job = new DownloadJob(this,
					ServerOdds.ODDS_EUROPE_CHANGED,
					new EuropeOddsChangeModel(), params);
			break;
		case OddsHelper.TYPE_ASIA:
			job = new DownloadJob(this,
					ServerOdds.ODDS_ASIA_CHANGED,
					new AsiaOddsChangeModel(), params);
			break;
		default:
			abort();
			job = new DownloadJob(this,
					ServerOdds.ODDS_ASIA_CHANGED,
					new AsiaOddsChangeModel(), params);
			break;
		}
		return job;
	}

	private void initData() {
		Intent intent = getIntent();
		// Using Integer.MIN_VALUE as the default makes an absent extra fail the below-zero tests
		// in checkParams; the odds type is not checked there but in initAdapter.
		mCompanyId = intent.getIntExtra(KEY_COMPANY_ID, Integer.MIN_VALUE);
		mCompanyName = intent.getStringExtra(KEY_COMPANY_NAME);
		mMatchId = intent.getIntExtra(KEY_MATCH_ID, Integer.MIN_VALUE);
		mLeftTeam = intent.getStringExtra(KEY_LEFT_TEAM);
		mRightTeam = intent.getStringExtra(KEY_RIGHT_TEAM);
		mOddsType = intent.getIntExtra(KEY_ODDS_TYPE, Integer.MIN_VALUE);
		checkParams();
	}

	private void initUI() {
		mHomeView = (TextView) findViewById(R.id.text_odds_changed_home);
		mAwayView = (TextView) findViewById(R.id.text_odds_changed_away);
		mHomeView.setText(mLeftTeam);
		mAwayView.setText(mRightTeam);
		// 按赔率类型显示对应的表头
		switch (mOddsType) {

		case OddsHelper.TYPE_EUROPE:
			findViewById(R.id.title_odds_europe).setVisibility(View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_europe_company);
			break;
		case OddsHelper.TYPE_ASIA:
			findViewById(R.id.title_odds_asia).setVisibility(View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_asia_company);
			break;
		case OddsHelper.TYPE_OVER_UNDER:
			findViewById(R.id.title_odds_over_under).setVisibility(View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_over_under_company);
			break;
		case OddsHelper.TYPE_ASIA_BASKETBALL:
			findViewById(R.id.title_odds_asia_basketball).setVisibility(
					View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_basketball_asia_company);
			break;
		case OddsHelper.TYPE_EUROPE_BASKETBALL:
			findViewById(R.id.title_odds_europe_basketball).setVisibility(
					View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_basketball_europe_company);
			break;
		case OddsHelper.TYPE_OVER_UNDER_BASKETBALL:
			findViewById(R.id.title_odds_over_under_basketball).setVisibility(
					View.VISIBLE);
			mCompanyView = (TextView) findViewById(R.id.text_odds_changed_basketball_over_under_company);
			break;
	
		default:
			break;
		}

		mCompanyView.setText(mCompanyName);
		TextView textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(OddsHelper.getOddsTypeName(this, mOddsType));
		super.setTitle(OddsHelper.getOddsTypeName(this, mOddsType));
		findViewById(R.id.ly_no_record).setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.odds_changed_list);
		mListView.setAdapter(mAdapter);
	}

	private void initAction() {

	}

	private void checkParams() {
		// For example, when launched without KEY_MATCH_ID, mMatchId is Integer.MIN_VALUE, which is
		// below zero, so the page finishes; a company or match ID of 0 passes.
		if (mCompanyId < 0 || mCompanyName == null || mMatchId < 0
				|| mLeftTeam == null || mRightTeam == null) {
			abort();
		}
	}

	private void abort() {
		OddsChangeActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// A null or no-longer-running job is left alone; only one still in progress is cancelled.
		if (mDownloadJob != null && mDownloadJob.isRunning()) {
			mDownloadJob.cancelTask();
		}
		super.onDestroy();
	}

	@Override
	public void onCancelProgDlg() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left_menu) {
			OddsChangeActivity.this.finish();
		}
	}

	/**
	 * The odds type should be one of the OddsHelper type constants. The page shows data only for
	 * TYPE_EUROPE and TYPE_ASIA, and finishes itself for other values or for a negative company or
	 * match ID.
	 */
	public static void launch(Activity context, int oddsType, int companyId,
			String companyName, int matchId, String leftTeam, String rightTeam) {
		Intent intent = new Intent(context, OddsChangeActivity.class);
		intent.putExtra(KEY_ODDS_TYPE, oddsType);
		intent.putExtra(KEY_COMPANY_ID, companyId);
		intent.putExtra(KEY_COMPANY_NAME, companyName);
		intent.putExtra(KEY_MATCH_ID, matchId);
		intent.putExtra(KEY_LEFT_TEAM, leftTeam);
		intent.putExtra(KEY_RIGHT_TEAM, rightTeam);
		context.startActivity(intent);

	}

	@Override
	public void downloadEnd(IModel model) {
		// A reply whose model is not an OddsChangeModel is ignored, and the list stays as it was.
		if (model instanceof OddsChangeModel) {
			OddsChangeModel mModel = (OddsChangeModel) model;
			mAdapter.setOddsChangeRecordList(mModel.getOddsChangeRecordList());
		}
	}

	@Override
	public void onNetError() {
		AppToastUtil.showRequestErrorToast();
	}

}
