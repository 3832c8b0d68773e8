/*
 * Loads a match's brief report (odds table, a "xin shui" tip block and home/away win-rate
 * comparisons) and renders it into one scrolling layout. onResume starts a download when no model
 * is cached; the DownloadJob's result arrives in downloadEnded, which stores mModel and calls
 * updateUi to fill every section from it. refresh clears mModel and cancels any running job so
 * downloadBriefReport's guards let a new request through. mStatusView covers the container with
 * loading, empty or network-error states until data is shown, and mCallback supplies the match id,
 * issue, team names and sale status.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.model.old.BriefReportModel;
import com.qihoo.lotterymate.match.model.old.WinDrawLose;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.HistogramView;
import com.qihoo.lotterymate.widgets.StatusView;

import java.util.HashMap;

/**
 * 简报
 */
public class BriefReportFragment extends MatchDetailsFragment {

    /**
     * Endpoint for the report request; DownloadJob is given this URL plus the match and issue
     * parameters.
     */
    private String mUrl = ServerOdds.QUERY_BRIEF_REPORT;

    /**
     * The in-flight or last request; downloadBriefReport checks it so a running job is never
     * duplicated.
     */
    private DownloadJob mJob;
    /**
     * Cached report, kept after onDestroyView so a resumed fragment can redraw without downloading
     * again; null means nothing has been loaded.
     */
    private BriefReportModel mModel;

    private View mRootView;
    private View mContainerView;
    private StatusView mStatusView;

    private View mEuropeOdds;
    private View mAsiaOdds;
    private View mResultProbability;

    private View mXinShui;
    private TextView mXinShuiTips;
    private TextView mXinShuiIndex;
    private RatingBar mXinShuiStars;

    private TextView mHomeWinRate;
    private TextView mHomeWinTips;
    private TextView mHomeRecentRecord;
    private TextView mHomeRecentRecordTips;
    private TextView mHomeVsWinRate;
    private HistogramView mHomeWinHistogram;

    private TextView mAwayWinRate;
    private TextView mAwayWinTips;
    private TextView mAwayRecentRecord;
    private TextView mAwayRecentRecordTips;
    private TextView mAwayVsWinRate;
    private HistogramView mAwayWinHistogram;

    private TextView mBottomTips;

    private View mBottomLineView;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_brief_report, container, false);
        initUi();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a missing model triggers a download; a cached one is simply shown again.
        if (mModel == null) {
            downloadBriefReport();
        } else {
            showContainerView();
        }
    }

    private void showEmptyTips() {
        if (mStatusView != null) {
            mStatusView.showEmptyTips("暂无简报数据！");
        }
    }

    private void showContainerView() {
        if (mStatusView != null) {
            mStatusView.hide();
        }
        updateUi();
    }

    @Override
    public void refresh() {
        // The model is cleared first because downloadBriefReport does nothing while mModel is
        // non-null, and the job is cancelled and nulled so the running-job check does not block
        // the new request.
        mModel = null;
        cancelCurrentJob();
        downloadBriefReport();
    }

    private void downloadBriefReport() {
        // Starts a request only when there is no model and no running job, so repeated onResume
        // calls do not stack downloads.
        if ((mModel == null) && (mJob == null || !mJob.isRunning())) {
            // Without a callback there is no match id or issue to ask for, so the empty message is
            // shown instead.
            if (mCallback == null) {
                showEmptyTips();
            } else {
                HashMap<String, String> params = new HashMap<>();
                // The match id is concatenated onto an empty string to turn it into a string
                // parameter value.
                params.put("match", "" + mCallback.getMatchId());
                params.put("issue", mCallback.getIssue());
                mJob = new DownloadJob(mUrl, new BriefReportModel(), params);
                // Registers this fragment as the job's listener.
                mJob.setDownloadJobListener(this);
                mJob.start();
            }
        }
    }

    private void initUi() {
        if (mRootView != null) {
            mContainerView = mRootView.findViewById(R.id.brief_report_container);
            mStatusView = (StatusView) mRootView.findViewById(R.id.status_view);
            // Links the status view to the container so its loading, empty or error states stand
            // in for the content.
            mStatusView.attach(mContainerView);

            mEuropeOdds = mRootView.findViewById(R.id.brief_report_data_europe_odds);
            mAsiaOdds = mRootView.findViewById(R.id.brief_report_data_asia_odds);
            mResultProbability = mRootView.findViewById(R.id.brief_report_data_result_probability);

            mXinShui = mRootView.findViewById(R.id.brief_report_xin_shui);
            mXinShuiTips = (TextView) mRootView.findViewById(R.id.brief_report_xin_shui_tips);
            mXinShuiIndex = (TextView) mRootView.findViewById(R.id.brief_report_xin_shui_index);
            mXinShuiStars = (RatingBar) mRootView.findViewById(R.id.brief_report_xin_shui_stars);

            mHomeWinRate = (TextView) mRootView.findViewById(R.id.brief_report_home_win_rate);
            mHomeWinTips = (TextView) mRootView.findViewById(R.id.brief_report_home_win_tips);
            mHomeRecentRecord = (TextView) mRootView.findViewById(R.id.brief_report_home_recent_record);
            mHomeRecentRecordTips = (TextView) mRootView.findViewById(R.id.brief_report_home_recent_record_tips);
            mHomeVsWinRate = (TextView) mRootView.findViewById(R.id.brief_report_home_vs_win_rate);
            mHomeWinHistogram = (HistogramView) mRootView.findViewById(R.id.brief_report_home_win_histogram);
            // The two histograms get different colours so the two sides of the comparison can be
            // told apart.
            mHomeWinHistogram.setColor(getResources().getColor(R.color.orange));

            mAwayWinRate = (TextView) mRootView.findViewById(R.id.brief_report_away_win_rate);
            mAwayWinTips = (TextView) mRootView.findViewById(R.id.brief_report_away_win_tips);
            mAwayRecentRecord = (TextView) mRootView.findViewById(R.id.brief_report_away_recent_record);
            mAwayRecentRecordTips = (TextView) mRootView.findViewById(R.id.brief_report_away_recent_record_tips);
            mAwayVsWinRate = (TextView) mRootView.findViewById(R.id.brief_report_away_vs_win_rate);
            mAwayWinHistogram = (HistogramView) mRootView.findViewById(R.id.brief_report_away_win_histogram);
            mAwayWinHistogram.setColor(getResources().getColor(R.color.text_blue));

            mBottomTips = (TextView) mRootView.findViewById(R.id.brief_report_bottom_tips);

            mBottomLineView = mRootView.findViewById(R.id.bottom_line);

            // Row labels are fixed text, so they are set once here rather than on every data
            // update.
            setRowsName();

            // Loading stays visible until downloadEnded or onNetError replaces it.
            mStatusView.showLoading();
        }
    }

    private void updateUi() {
        if (mModel == null) {
            showEmptyTips();
        } else {
            String tips = mModel.getXinShuiTips();
            // The report counts as empty only when the match is not on sale and there is no xin
            // shui tip; a match on sale shows its tables even without tips.
            if (!isSaled() && TextUtils.isEmpty(tips)) {
                showEmptyTips();
            } else {
                setTableData();
                setXinShui();
                setHomeVsAway();
            }
        }
    }

    /**
     * Sale status 1, 2 or 3 counts as on sale; any other value, including the -1 used when there
     * is no callback, does not.
     */
    private boolean isSaled() {
        boolean saled = false;
        switch (getSaleStatus()) {
            case 1:
            case 2:
            case 3:
                saled = true;
                break;
        }
        return saled;
    }

    private int getSaleStatus() {
        return (mCallback != null) ? mCallback.getSaleStatus() : -1;
    }

    /**
     * Fills the two win-rate panels, then the recent-record and head-to-head rows for both teams.
     */
    private void setHomeVsAway() {
        if ((mModel != null) && (mRootView != null)) {

            StringBuffer tips1 = new StringBuffer();
            StringBuffer tips2 = new StringBuffer();

            TextView winRateText1, winTips1, winRateText2, winTips2;
            HistogramView winHistogramView1, winHistogramView2;

            // A lose flag of -1 puts the home team in the first slot, which gets the win rate; any
            // other value puts the away team there and the home team gets the complement.
            if (mModel.getLoseFlag() == -1) {
                winRateText1 = mHomeWinRate;
                winTips1 = mHomeWinTips;
                winHistogramView1 = mHomeWinHistogram;

                winRateText2 = mAwayWinRate;
                winTips2 = mAwayWinTips;
                winHistogramView2 = mAwayWinHistogram;

                if (mCallback != null) {
                    tips1.append(mCallback.getHomeName());
                    tips2.append(mCallback.getAwayName());
                }
            } else {
                winRateText1 = mAwayWinRate;
                winTips1 = mAwayWinTips;
                winHistogramView1 = mAwayWinHistogram;

                winRateText2 = mHomeWinRate;
                winTips2 = mHomeWinTips;
                winHistogramView2 = mHomeWinHistogram;

                if (mCallback != null) {
                    tips1.append(mCallback.getAwayName());
                    tips2.append(mCallback.getHomeName());
                }
            }

            // The handicap's sign is dropped; only its size picks the wording. Example: lotLose -1
            // gives rq 1, so slot one reads "最少赢2球" and slot two "最多输1球", while 0 gives plain "胜"
            // and "不败".
            int rq = Math.abs(mModel.getLotLose());
            boolean plainStyle = (rq == 0);
            if (plainStyle) { // 不让球
                int winRate = mModel.getSpfRate();
                // The second side always gets 100 minus the first, e.g. spfRate 62 gives 62% and
                // 38%.
                int notWinRate = 100 - winRate;

                winRateText1.setText(winRate + "%");
                winHistogramView1.setPercent(winRate);
                tips1.append("胜");
                winTips1.setText(tips1.toString());

                winRateText2.setText(notWinRate + "%");
                winHistogramView2.setPercent(notWinRate);
                tips2.append("不败");
                winTips2.setText(tips2.toString());

            } else { // 让球
                int winRate = mModel.getSpfRate();
                int notWinRate = 100 - winRate;

                winRateText1.setText(winRate + "%");
                winHistogramView1.setPercent(winRate);
                // Covering a handicap of rq goals means winning by at least rq + 1.
                tips1.append("最少赢").append(rq + 1).append("球");
                winTips1.setText(tips1.toString());

                winRateText2.setText(notWinRate + "%");
                winHistogramView2.setPercent(notWinRate);
                tips2.append("最多输").append(rq).append("球");
                winTips2.setText(tips2.toString());
            }

            // The history rows are filled after the win-rate panels and do not depend on which
            // team is in which slot.
            setHomeHistory();
            setAwayHistory();
        }
    }

    private void setHomeHistory() {
        if ((mModel != null) && (mRootView != null)) {
            setRecentRecord(mHomeRecentRecord, mHomeRecentRecordTips, mModel.getHomeRecentRecord());
            setVsWinRate(mHomeVsWinRate, mModel.getHomeVsAwayRecord(), true);
        }
    }

    private void setAwayHistory() {
        if ((mModel != null) && (mRootView != null)) {
            setRecentRecord(mAwayRecentRecord, mAwayRecentRecordTips, mModel.getAwayRecentRecord());
            // Both teams read the same head-to-head record; setVsWinRate's home flag decides which
            // count is used.
            setVsWinRate(mAwayVsWinRate, mModel.getHomeVsAwayRecord(), false);
        }
    }

    private void setVsWinRate(TextView rate, WinDrawLose data, boolean home) {
        Context context = getActivity();
        if ((context != null) && (rate != null) && (data != null)) {
            Resources resources = context.getResources();

            int win = data.getWinAsInteger();
            int draw = data.getDrawAsInteger();
            int lose = data.getLoseAsInteger();

            // The percentage stays 0 when win, draw and lose are all zero, so there is no division
            // by zero.
            int sum = (win + draw + lose);
            int percent = 0;
            if (sum != 0) {
                // The record counts from the home team's view, so the away team's wins are the
                // home team's losses.
                if (!home) {
                    win = lose;
                }
                // Integer division truncates. Example: 3 wins, 1 draw, 1 loss gives home 300/5 =
                // 60% and away 100/5 = 20%; 2 of 3 gives 66%, not 67%.
                percent = (win * 100) / sum;
            }

            String text = resources.getString(R.string.format_vs_win_rate, percent);
            rate.setText(text);
        }
    }

    private void setRecentRecord(TextView record, TextView tips, WinDrawLose data) {
        Context context = getActivity();
        if ((context != null) && (record != null) && (tips != null) && (data != null)) {
            Resources resources = context.getResources();

            int win = data.getWinAsInteger();
            int draw = data.getDrawAsInteger();
            int lose = data.getLoseAsInteger();

            String text = resources.getString(R.string.format_recent_record, win, draw, lose);
            record.setText(text);

            // The tips text is formatted with the total number of games, win + draw + lose.
            text = resources.getString(R.string.format_recent_record_tips, (win + draw + lose));
            tips.setText(text);
        }
    }

    /**
     * Shows the tip block only when tip text exists; the index label and stars depend on whether
     * an index name came with it.
     */
    private void setXinShui() {
        if (mModel != null) {
            String tips = mModel.getXinShuiTips();
            if (TextUtils.isEmpty(tips)) {
                hideXinShui();
            } else {
                showXinShui();

                if (mXinShuiTips != null) {
                    mXinShuiTips.setText(tips);
                }

                boolean indexEmpty;
                String index = mModel.getXinShuiIndex();
                // With no index name a stock label from resources is shown and the stars are
                // hidden; otherwise the name gets a full-width colon and the stars show
                // getXinShuiStars as progress.
                if (TextUtils.isEmpty(index)) {
                    indexEmpty = true;
                    index = CommonUtils.getResString(R.string.tips_xin_shui_index);
                } else {
                    indexEmpty = false;
                    index += "：";
                }
                if (mXinShuiIndex != null) {
                    mXinShuiIndex.setText(index);
                }

                if (mXinShuiStars != null) {
                    if (indexEmpty) {
                        mXinShuiStars.setVisibility(View.GONE);
                    } else {
                        mXinShuiStars.setVisibility(View.VISIBLE);
                        mXinShuiStars.setProgress(mModel.getXinShuiStars());
                    }
                }
            }
        }
    }

    /**
     * The bottom tips line is shown and hidden together with the xin shui block; both changes are
     * skipped while the fragment is not added.
     */
    private void showXinShui() {
        if (isAdded()) {
            if (mXinShui != null) {
                mXinShui.setVisibility(View.VISIBLE);
            }
            if (mBottomTips != null) {
                mBottomTips.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideXinShui() {
        if (isAdded()) {
            if (mXinShui != null) {
                mXinShui.setVisibility(View.GONE);
            }
            if (mBottomTips != null) {
                mBottomTips.setVisibility(View.GONE);
            }
        }
    }

    private void setRowsName() {
        setRowName(mEuropeOdds, R.string.row_name_europe_odds);
        setRowName(mAsiaOdds, R.string.row_name_asia_odds);
        setRowName(mResultProbability, R.string.row_name_result_probability);
    }

    private void setRowName(View view, int name) {
        if (view != null) {
            // Each table row is a view with the same child ids, so the lookup is scoped to that
            // row.
            TextView tv = (TextView) view.findViewById(R.id.brief_report_data_name);
            tv.setText(name);
        }
    }

    private void setTableData() {
        if (mModel != null) {
            setOddsData(mEuropeOdds, mModel.getEuropeOdds());
            setOddsData(mAsiaOdds, mModel.getAsiaOdds());
            setResultProbabilityData(mResultProbability, mModel.getResultProbability());
        }
    }

    /**
     * Fills the win, draw and lose cells of one odds row as strings, using "--" for any value that
     * is null or empty.
     */
    private void setOddsData(View view, WinDrawLose data) {
        if ((view != null) && (data != null)) {
            TextView winView = (TextView) view.findViewById(R.id.brief_report_data_win);
            String text = data.getWinAsString();
            if (TextUtils.isEmpty(text)) {
                text = "--";
            }
            winView.setText(text);

            TextView drawView = (TextView) view.findViewById(R.id.brief_report_data_draw);
            String drawText = data.getDrawAsString();
            if (TextUtils.isEmpty(drawText)) {
                drawText = "--";
            }
            drawView.setText(drawText);

            TextView loseView = (TextView) view.findViewById(R.id.brief_report_data_lose);
            String loseText = data.getLoseAsString();
            if (TextUtils.isEmpty(loseText)) {
                loseText = "--";
            }
            loseView.setText(loseText);
        }
    }

    private void setResultProbabilityData(View view, WinDrawLose data) {
        if ((view != null) && (data != null)) {
            int win = data.getWinAsInteger();
            int draw = data.getDrawAsInteger();
            int lose = data.getLoseAsInteger();
            // All three being zero means no probability data, so every cell shows "--"; if only
            // some are zero, those cells show "0%".
            if ((win == 0) && (draw == 0) && (lose == 0)) {
                TextView winView = (TextView) view.findViewById(R.id.brief_report_data_win);
                winView.setText("--");

                TextView drawView = (TextView) view.findViewById(R.id.brief_report_data_draw);
                drawView.setText("--");

                TextView loseView = (TextView) view.findViewById(R.id.brief_report_data_lose);
                loseView.setText("--");
            } else {
                TextView winView = (TextView) view.findViewById(R.id.brief_report_data_win);
                winView.setText(win + "%");

                TextView drawView = (TextView) view.findViewById(R.id.brief_report_data_draw);
                drawView.setText(draw + "%");

                TextView loseView = (TextView) view.findViewById(R.id.brief_report_data_lose);
                loseView.setText(lose + "%");
            }
        }
    }

    private void setApprovalRateData(View view, WinDrawLose rate, WinDrawLose error) {
        if ((view != null) && (rate != null) && (error != null)) {
            int maxIndex = 0; // 最大索引，0-胜，1-平，2-负
            int max = error.getWinAsInteger();
            if (max < error.getDrawAsInteger()) {
                max = error.getDrawAsInteger();
                maxIndex = 1;
            }
            if (max < error.getLoseAsInteger()) {
                max = error.getLoseAsInteger();
                maxIndex = 2;
            }
            String tips;
            if (max <= 10) {
                tips = "(误差较小)";
            } else if (max <= 20) {
                tips = "(有误差)";
            } else {
                tips = "(误差较大)";
            }

            int win = rate.getWinAsInteger();
            int draw = rate.getDrawAsInteger();
            int lose = rate.getLoseAsInteger();
            if ((win == 0) && (draw == 0) && (lose == 0)) {
                TextView winView = (TextView) view.findViewById(R.id.brief_report_data_win);
                winView.setText("--");

                TextView drawView = (TextView) view.findViewById(R.id.brief_report_data_draw);
                drawView.setText("--");

                TextView loseView = (TextView) view.findViewById(R.id.brief_report_data_lose);
                loseView.setText("--");
            } else {
                TextView winView = (TextView) view.findViewById(R.id.brief_report_data_win);
                winView.setText(formatApprovalRate(0, maxIndex, win, tips));

                TextView drawView = (TextView) view.findViewById(R.id.brief_report_data_draw);
                drawView.setText(formatApprovalRate(1, maxIndex, draw, tips));

                TextView loseView = (TextView) view.findViewById(R.id.brief_report_data_lose);
                loseView.setText(formatApprovalRate(2, maxIndex, lose, tips));
            }
        }
    }

    private SpannableString formatApprovalRate(int index, int maxIndex, int rate, String tips) {
        SpannableString string;
        if (index != maxIndex) {
            string = new SpannableString(rate + "%");
        } else {
            String text = rate + "%" + tips;
            SpannableString span = new SpannableString(text);
            span.setSpan(new RelativeSizeSpan(0.6f), (text.length() - tips.length()), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string = new SpannableString(rate + "%");
        }
        return string;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean canPullDown() {
        return ((mRootView == null) || (mRootView.getScrollY() > 0));
    }

    @Override
    public boolean isScrollToBottom() {
        // getGlobalVisibleRect is true when any part of the bottom line is on screen, so reaching
        // the end of the content counts as scrolled to the bottom.
        return (mBottomLineView == null) ? false : mBottomLineView.getGlobalVisibleRect(new Rect());
    }

    private void cancelCurrentJob() {
        // Only a running job needs cancelling, but the reference is cleared in every case so
        // downloadBriefReport may start a new one.
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
        mJob = null;
    }

    @Override
    public void onCancelProgDlg() {
        cancelCurrentJob();
    }

    @Override
    public void onNetError() {
        if (mStatusView != null) {
            // A network failure reuses the empty-tips state with an error message; mModel is left
            // as it is.
            mStatusView.showEmptyTips("网络异常！");
        }
    }

    @Override
    public void onResponseIntercept() {

    }

    @Override
    public void downloadEnded(IModel model) {
        // Results that arrive after the fragment is detached are dropped. A null model still
        // reaches updateUi, which then shows the empty message.
        if (isAdded()) {
            mModel = (BriefReportModel) model;
            showContainerView();
        }
    }

}
