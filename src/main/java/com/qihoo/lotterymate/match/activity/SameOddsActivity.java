/*
 * Shows how past matches with the same odds as one given match turned out, plus counts,
 * percentages and a match list. The odds type, ids, reverse flag and three odds values arrive as
 * intent extras from launch, or from the saved state after recreation. They are sent as request
 * parameters to a DownloadJob, and the filled SameOddsModel comes back through downloadEnd. It is
 * kept in mModel, and updateUi then fills the header and the adapter. A null mModel marks "no data
 * yet", so onResume starts a load, and onNewIntent clears it so the next resume reloads.
 */
package com.qihoo.lotterymate.match.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.BaseActivity;
import com.qihoo.lotterymate.match.OddsHelper;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.adapter.BattleRecordAdapter;
import com.qihoo.lotterymate.match.adapter.SameOddsAdapter;
import com.qihoo.lotterymate.match.model.old.SameOddsModel;
import com.qihoo.lotterymate.match.model.old.WinDrawLose;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.Selector;
import com.qihoo.lotterymate.widgets.StagedScrollLayout;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * Registers itself as the download listener and as the click listener, so the overridden callbacks
 * below receive job results and view clicks.
 */
public class SameOddsActivity extends BaseActivity {

    /**
     * The same keys name the intent extras written by launch and the saved-state entries, so
     * initParamsFromBundle can read either source.
     */
    public static final String KEY_ODDS_TYPE = "key.odds.type";
    public static final String KEY_COMPANY_ID = "key.company.id";
    public static final String KEY_LEAGUE_ID = "key.league.id";
    public static final String KEY_MATCH_ID = "key.match.id";
    public static final String KEY_REVERSE_FLAG = "key.reverse.flag";
    /**
     * Suffixes 3, 1 and 0 follow the model's WinDrawLose: updateUi shows win in the "3" views,
     * draw or handicap in the "1" views and lose in the "0" views.
     */
    public static final String KEY_ODDS_3 = "key.odds.3";
    public static final String KEY_ODDS_1 = "key.odds.1";
    public static final String KEY_ODDS_0 = "key.odds.0";

    /**
     * When an extra is missing, the int parameters fall back to -1 and the odds to 0, and they are
     * sent to the server in that form.
     */
    private int mOddsType;
    private int mCompanyId;
    private int mLeagueId;
    private int mMatchId;
    private boolean mReverseFlag;
    private double mOdds3;
    private double mOdds1;
    private double mOdds0;

    private PullLayout mRefreshView;
    private StagedScrollLayout mStagedView;
    private View mListHeaderView;
    private ListView mListView;

    private TextView mCompanyView;
    private StatusView mStatusView;
    private TextView mFirstOddsTitleView;
    private TextView mFirstOdds3;
    private TextView mFirstOdds1;
    private TextView mFirstOdds0;
    private TextView mAllCount;
    private TextView mAllCount3;
    private TextView mAllCount1;
    private TextView mAllCount0;
    private TextView mAllPercent3;
    private TextView mAllPercent1;
    private TextView mAllPercent0;
    private TextView mCurrentCount;
    private TextView mCurrentCount3;
    private TextView mCurrentCount1;
    private TextView mCurrentCount0;
    private TextView mCurrentPercent3;
    private TextView mCurrentPercent1;
    private TextView mCurrentPercent0;
    private TextView mResultTitleView;
    private TextView mOddsTitleView;
    private Selector mSelector;

    private SameOddsAdapter mAdapter;

    /**
     * Stays null until downloadEnd stores a result; onResume and updateUi both test this.
     */
    private SameOddsModel mModel;
    private String mUrl = ServerOdds.QUERY_SAME_ODDS;
    /**
     * Holds at most one request; cancelCurrentJob runs before every new request and nulls this
     * field.
     */
    private DownloadJob mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state takes priority because onSaveInstanceState stores the current
        // parameters, which may come from a later onNewIntent rather than the original intent.
        if (savedInstanceState != null) {
            initParamsFromBundle(savedInstanceState);
        } else {
            initParamsFromIntent();
        }
        try {
            setContentView(R.layout.activity_same_odds);
            initCustomeHeader("", "历史相同赔率", null);
        } catch (Exception e) { }
        // Views are bound only after the layout is set, and the titles in initUi depend on the
        // parameters read above.
        initUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A recreated activity starts with a null model, so it fetches again; an existing model is
        // not refreshed on each resume.
        if (mModel == null) {
            mStatusView.showLoading();
            requestModel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, or initParamsFromIntent would reread the old extras through
        // getIntent.
        setIntent(intent);
        initParamsFromIntent();
        mAdapter.setOddsType(mOddsType);
        // Clearing the model makes the following onResume show loading and request data for the
        // new parameters; the titles update when updateUi runs.
        mModel = null;
    }

    private void initParamsFromIntent() {
        Intent it = getIntent();
        if (it != null) {
            Bundle b = it.getExtras();
            initParamsFromBundle(b);
        }
    }

    private void initParamsFromBundle(Bundle b) {
        // A null bundle leaves every field unchanged rather than resetting it to the defaults.
        if (b != null) {
            mOddsType = b.getInt(KEY_ODDS_TYPE, -1);
            mCompanyId = b.getInt(KEY_COMPANY_ID, -1);
            mLeagueId = b.getInt(KEY_LEAGUE_ID, -1);
            mMatchId = b.getInt(KEY_MATCH_ID, -1);
            mReverseFlag = b.getBoolean(KEY_REVERSE_FLAG, false);
            mOdds3 = b.getDouble(KEY_ODDS_3, 0);
            mOdds1 = b.getDouble(KEY_ODDS_1, 0);
            mOdds0 = b.getDouble(KEY_ODDS_0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ODDS_TYPE, mOddsType);
        outState.putInt(KEY_COMPANY_ID, mCompanyId);
        outState.putInt(KEY_LEAGUE_ID, mLeagueId);
        outState.putInt(KEY_MATCH_ID, mMatchId);
        outState.putBoolean(KEY_REVERSE_FLAG, mReverseFlag);
        outState.putDouble(KEY_ODDS_3, mOdds3);
        outState.putDouble(KEY_ODDS_1, mOdds1);
        outState.putDouble(KEY_ODDS_0, mOdds0);
    }

    private void initUi() {
        mRefreshView = (PullLayout) findViewById(R.id.odds_refresh_view);
        mStagedView = (StagedScrollLayout) findViewById(R.id.odds_staged_view);
        mCompanyView = (TextView) findViewById(R.id.odds_company);
        mStatusView = (StatusView) findViewById(R.id.odds_status_view);

        mFirstOddsTitleView = (TextView) findViewById(R.id.odds_first_odds_title);
        mFirstOdds3 = (TextView) findViewById(R.id.odds_first_odds_3);
        mFirstOdds1 = (TextView) findViewById(R.id.odds_first_odds_1);
        mFirstOdds0 = (TextView) findViewById(R.id.odds_first_odds_0);

        mAllCount = (TextView) findViewById(R.id.odds_all_count);
        mAllCount3 = (TextView) findViewById(R.id.odds_all_count_3);
        mAllCount1 = (TextView) findViewById(R.id.odds_all_count_1);
        mAllCount0 = (TextView) findViewById(R.id.odds_all_count_0);

        mAllPercent3 = (TextView) findViewById(R.id.odds_all_percent_3);
        mAllPercent1 = (TextView) findViewById(R.id.odds_all_percent_1);
        mAllPercent0 = (TextView) findViewById(R.id.odds_all_percent_0);

        mCurrentCount = (TextView) findViewById(R.id.odds_current_count);
        mCurrentCount3 = (TextView) findViewById(R.id.odds_current_count_3);
        mCurrentCount1 = (TextView) findViewById(R.id.odds_current_count_1);
        mCurrentCount0 = (TextView) findViewById(R.id.odds_current_count_0);

        mCurrentPercent3 = (TextView) findViewById(R.id.odds_current_percent_3);
        mCurrentPercent1 = (TextView) findViewById(R.id.odds_current_percent_1);
        mCurrentPercent0 = (TextView) findViewById(R.id.odds_current_percent_0);

        mListHeaderView = findViewById(R.id.odds_list_header);
        mResultTitleView = (TextView) findViewById(R.id.odds_result_title);
        mOddsTitleView = (TextView) findViewById(R.id.odds_odds_title);
        mSelector = (Selector) findViewById(R.id.odds_selector);
        mListView = (ListView) findViewById(R.id.odds_list_view);

        // A pull starts a new request; the pull state ends in downloadEnd, onNetError or
        // onIntercept through notifyPullHandled.
        mRefreshView.setOnPullDownListener(new PullLayout.OnPullDownListener() {

            @Override
            public void onPullDown(PullLayout pl) {
                requestModel();
            }
        });

        mStagedView.setAnchorView(mListHeaderView);
        mStagedView.addIgnoreView(mListHeaderView);
        mStagedView.setScrollableView(mListView);
        // While the status view is visible (loading or error), the layout may always scroll;
        // otherwise it defers to ListViewHelper.canPullDown on the list.
        mStagedView.setScrollDetector(new StagedScrollLayout.ScrollDetector() {

            @Override
            public boolean canScroll() {
                if (mStatusView != null && mStatusView.getVisibility() == View.VISIBLE) {
                    return true;
                } else {
                    return ListViewHelper.canPullDown(mListView);
                }
            }
        });
        mStatusView.attach(mStagedView);
        mStatusView.showLoading();

        // Reuses BattleRecordAdapter's options, with the first as the default; a key of 0 selects
        // the full match list.
        mSelector.setOptions(BattleRecordAdapter.OPTIONS_LEAGUE);
        mSelector.setDefaultValue(BattleRecordAdapter.OPTIONS_LEAGUE.get(0));
        mSelector.setOnClickListener(this);
        mSelector.setCallback(new Selector.SelectorCallback() {

            @Override
            public void onOptionSelected(Object value) {
                // Before the model arrives a selection only changes the selector; updateUi later
                // reads the selected value and applies it.
                if (mAdapter != null && mModel != null && value != null) {
                    Selector.KeyValueOption<?, ?> o = (Selector.KeyValueOption<?, ?>)value;
                    // Options must carry Integer keys, or this cast throws.
                    int key = (Integer)o.key;
                    if (key == 0) {
                        mAdapter.setMatchList(mModel.getAllMatchList());
                    } else {
                        mAdapter.setMatchList(mModel.getCurrentMatchList());
                    }
                }
            }

            @Override
            public String formatSelectedOptionValue(Object value) {
                return value.toString();
            }

            @Override
            public String formatOptionValue(Object value) {
                return value.toString();
            }
        });

        // The titles depend only on mOddsType, so they can show before any data arrives.
        mFirstOddsTitleView.setText(getFirstOddsTitleText());
        mResultTitleView.setText(getResultTitleText());
        mOddsTitleView.setText(getOddsTilteText());
        mAdapter = new SameOddsAdapter(this);
        mAdapter.setOddsType(mOddsType);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Builds the query for the same-odds request. Odds use Locale.US so the decimal separator
     * stays a dot on any device: 2.1, 3.25 and 3.4 become "2.10_3.25_3.40". The reverse flag is
     * sent as 1 or 0.
     */
    private HashMap<String, String> getRequestParams() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("otype", String.valueOf(mOddsType));
        map.put("gcid", String.valueOf(mCompanyId));
        map.put("curLeagueId", String.valueOf(mLeagueId));
        map.put("match", String.valueOf(mMatchId));
        map.put("rv", String.valueOf(mReverseFlag ? 1 : 0));
        String odds = String.format(Locale.US, "%.2f_%.2f_%.2f", mOdds3, mOdds1, mOdds0);
        map.put("odds", odds);
        return map;
    }

    /**
     * The new model is filled by the job and passed back to downloadEnd; cancelling first keeps
     * two requests from running at once.
     */
    private void requestModel() {
        cancelCurrentJob();
        SameOddsModel model = new SameOddsModel();
        mJob = new DownloadJob(mUrl, model, getRequestParams());
        mJob.setDownloadJobListener(this);
        mJob.start();
    }

    private void updateUi() {
        if (mModel != null) {
            mCompanyView.setText(mModel.getCompanyName());
            mFirstOddsTitleView.setText(getFirstOddsTitleText());
            // Assumes the model returned a non-null odds object.
            WinDrawLose wdl = mModel.getOdds();
            setOdds(mFirstOdds3, wdl.getWinAsDouble());
            // For the Europe type the middle value is printed as odds; for any other type it goes
            // through OddsHelper.getHandicapText.
            if (mOddsType == OddsHelper.TYPE_EUROPE) {
                setOdds(mFirstOdds1, wdl.getDrawAsDouble());
            } else {
                setHandicap(mFirstOdds1, wdl.getDrawAsDouble());
            }
            setOdds(mFirstOdds0, mModel.getOdds().getLoseAsDouble());

            // 统计数据
            SameOddsModel.SameOddsStatistics s = mModel.getAllStatistics();
            // The "%d" in each label is filled by setCount; the non-Europe labels count handicap
            // outcomes instead of match results.
            setCount(mAllCount, "全部赛事\n共%d场", s.getCount());
            if (mOddsType == OddsHelper.TYPE_EUROPE) {
                setCount(mAllCount3, "胜%d场", s.getCount3());
                setCount(mAllCount1, "平%d场", s.getCount1());
                setCount(mAllCount0, "负%d场", s.getCount0());
            } else {
                setCount(mAllCount3, "赢盘%d场", s.getCount3());
                setCount(mAllCount1, "走盘%d场", s.getCount1());
                setCount(mAllCount0, "输盘%d场", s.getCount0());
            }
            int p3, p1, p0;
            // Each percentage rounds half up, and the third takes the remainder so the three
            // always sum to 100. With counts 1, 1, 1 of 3: p3 = (int)(33.33 + 0.5) = 33, p1 = 33,
            // p0 = 34. A zero total shows 0% everywhere instead of dividing by zero.
            if (s.getCount() > 0) {
                p3 = (int)((100.0 * s.getCount3() / s.getCount()) + 0.5);
                p1 = (int)((100.0 * s.getCount1() / s.getCount()) + 0.5);
                p0 = 100 - p3 - p1;
            } else {
                p3 = p1 = p0 = 0;
            }
            setPercent(mAllPercent3, p3);
            setPercent(mAllPercent1, p1);
            setPercent(mAllPercent0, p0);

            // The same steps are repeated for the current statistics, reusing s and the percentage
            // variables.
            s = mModel.getCurrentStatistics();
            setCount(mCurrentCount, "当前赛事\n共%d场", s.getCount());
            if (mOddsType == OddsHelper.TYPE_EUROPE) {
                setCount(mCurrentCount3, "胜%d场", s.getCount3());
                setCount(mCurrentCount1, "平%d场", s.getCount1());
                setCount(mCurrentCount0, "负%d场", s.getCount0());
            } else {
                setCount(mCurrentCount3, "赢盘%d场", s.getCount3());
                setCount(mCurrentCount1, "走盘%d场", s.getCount1());
                setCount(mCurrentCount0, "输盘%d场", s.getCount0());
            }
            if (s.getCount() > 0) {
                p3 = (int)((100.0 * s.getCount3() / s.getCount()) + 0.5);
                p1 = (int)((100.0 * s.getCount1() / s.getCount()) + 0.5);
                p0 = 100 - p3 - p1;
            } else {
                p3 = p1 = p0 = 0;
            }
            setPercent(mCurrentPercent3, p3);
            setPercent(mCurrentPercent1, p1);
            setPercent(mCurrentPercent0, p0);

            mResultTitleView.setText(getResultTitleText());
            mOddsTitleView.setText(getOddsTilteText());

            // 比赛记录
            Selector.KeyValueOption<?, ?> opt = (Selector.KeyValueOption<?, ?>)mSelector.getSelectedValue();
            Integer key = (Integer)opt.key;
            if (key == 1) {
                mAdapter.setMatchList(mModel.getCurrentMatchList());
            } else {
                mAdapter.setMatchList(mModel.getAllMatchList());
            }
        }
    }

    /**
     * Only the Europe type gets the odds wording; every other type falls through to the handicap
     * wording. The two helpers below follow the same rule.
     */
    private CharSequence getFirstOddsTitleText() {
        String s;
        switch (mOddsType) {
            case OddsHelper.TYPE_EUROPE:
                s = "初始赔率";
                break;
            default:
                s = "初始盘口";
                break;
        }
        return s;
    }

    private CharSequence getResultTitleText() {
        String s;
        switch (mOddsType) {
            case OddsHelper.TYPE_EUROPE:
                s = "赛果";
                break;
            default:
                s = "盘路";
                break;
        }
        return s;
    }

    private CharSequence getOddsTilteText() {
        String s;
        switch (mOddsType) {
            case OddsHelper.TYPE_EUROPE:
                s = "初赔/终赔";
                break;
            default:
                s = "初盘/终盘";
                break;
        }
        return s;
    }

    private void setOdds(TextView tv, double odds) {
        if (tv != null) {
            // Odds are shown with two decimals in the device locale, unlike the Locale.US request
            // string.
            String text = String.format(Locale.getDefault(), "%.2f", odds);
            tv.setText(text);
        }
    }

    private void setHandicap(TextView tv, double handicap) {
        if (tv != null) {
            CharSequence text = OddsHelper.getHandicapText(handicap, this);
            tv.setText(text);
        }
    }

    /**
     * format must hold exactly one integer conversion for count; a null view or format is skipped.
     */
    private void setCount(TextView tv, String format, int count) {
        if (tv != null && format != null) {
            String text = String.format(Locale.getDefault(), format, count);
            tv.setText(text);
        }
    }

    private void setPercent(TextView tv, int percent) {
        if (tv != null) {
            // "%%" prints a literal percent sign, so 33 becomes "33%".
            String text = String.format(Locale.getDefault(), "%d%%", percent);
            tv.setText(text);
        }
    }

    /**
     * The field is nulled even if the job had already finished, so a later check never sees a
     * stale job.
     */
    private void cancelCurrentJob() {
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
        mJob = null;
    }

    /**
     * Cancelling the progress dialog also aborts the running request.
     */
    @Override
    public void onCancelProgDlg() {
        cancelCurrentJob();
    }

    /**
     * Handles the header's left button and the selector, the views wired to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left_menu:
            finish();
            break;
        case R.id.odds_selector:
            mSelector.show();
            break;
        default:
            break;
        }
    }

    /**
     * The only path shown that writes the extras read by initParamsFromIntent; the odds are passed
     * in 3, 1, 0 order.
     */
    public static void launch(Context context, int oddsType, int companyId, int leagueId,
            int matchId, boolean reverseFlag, double odds3, double odds1, double odds0) {
        Intent it = new Intent(context, SameOddsActivity.class);
        it.putExtra(KEY_ODDS_TYPE, oddsType);
        it.putExtra(KEY_COMPANY_ID, companyId);
        it.putExtra(KEY_LEAGUE_ID, leagueId);
        it.putExtra(KEY_MATCH_ID, matchId);
        it.putExtra(KEY_REVERSE_FLAG, reverseFlag);
        it.putExtra(KEY_ODDS_3, odds3);
        it.putExtra(KEY_ODDS_1, odds1);
        it.putExtra(KEY_ODDS_0, odds0);
        context.startActivity(it);
    }

    /**
     * Reports success (0) to the pull layout and hides the status view. It stores the model, then
     * posts updateUi to the staged view so the views are filled on the main thread. If mStagedView
     * is null the model is stored but not shown.
     */
    @Override
    public void downloadEnd(IModel model) {
        if (mRefreshView != null) {
            mRefreshView.notifyPullHandled(0);
        }
        if (mStatusView != null) {
            mStatusView.hide();
        }
        mModel = (SameOddsModel)model;
        if (mStagedView != null) {
            mStagedView.post(new Runnable() {

                @Override
                public void run() {
                    updateUi();
                }
            });
        }
    }

    /**
     * Reports failure (-1) to the pull layout. The error text replaces the status view only while
     * it is still visible, so data already on screen stays and just the toast appears.
     */
    @Override
    public void onNetError() {
        if (mRefreshView != null) {
            mRefreshView.notifyPullHandled(-1);
        }
        if (mStatusView != null && mStatusView.getVisibility() == View.VISIBLE) {
            mStatusView.showEmptyTips("网络异常！");
        }
        AppToastUtil.showRequestErrorToast();
    }

    /**
     * Ends the pull with the failure code after the base handling.
     */
    @Override
    public void onIntercept() {
        super.onIntercept();
        if (mRefreshView != null) {
            mRefreshView.notifyPullHandled(-1);
        }
    }
}
