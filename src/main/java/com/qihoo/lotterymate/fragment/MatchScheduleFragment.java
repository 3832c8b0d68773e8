/*
 * Shows a league's match schedule one round at a time, with pull-to-refresh and buttons that step
 * to the prior or next round. The first request sends an empty round, and the response decides
 * which round is shown. downloadEnded stores the returned MatchScheduleModel, fills the adapter
 * and sets the round title. showRoundTitleByName then rewrites mRoundIndex from the round name the
 * server returned, so later prior, next and refresh requests step from the round actually on
 * screen. mModel, mRoundIndex and the single mJob are shared by every request path, and
 * onLeagueChanged clears mModel to start again from the current round.
 */
package com.qihoo.lotterymate.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.adapter.MatchScheduleAdapter;
import com.qihoo.lotterymate.api.ServerUriDatabase;
import com.qihoo.lotterymate.model.MatchScheduleModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.StatusView;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;
import com.qihoo.lotterymate.widgets.pulltorefresh.pullableview.PullableListView;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MatchScheduleFragment extends DataFragment implements
        PullLayout.OnPullDownListener{

    private MatchScheduleModel mModel;
    /**
     * Every schedule request goes to this endpoint; only the parameters built by getParamater
     * change between rounds.
     */
    private String mUrl = ServerUriDatabase.QUERY_MATCH_SCHEDULE;

    private PullLayout pullLayout;

    private View mRootView;
    private View mRoundTitleView;
    private TextView mPriorRoundView;
    private TextView mNextRoundView;
    private TextView mRoundView;
    private PullableListView mListView;

    private MatchScheduleAdapter mAdapter;

    private DownloadJob mJob;

    /**
     * Zero means the round was not chosen by the client and the server's current round is wanted.
     * Otherwise it is a 1-based round position, set by requestRound and then overwritten from each
     * response's round name.
     */
    private int mRoundIndex = 0;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout's root layout parameters are not
        // applied.
        mRootView = inflater.inflate(R.layout.fragment_match_schedule_list, null);
        initUi();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFooterView is created in initUi, so this relies on onCreateView having run first.
        mFooterView.adjustUi();
        // A schedule is loaded only once per league; a fragment that already holds a model keeps
        // its list when it resumes.
        if(mModel == null && mLeague != null){
            requestCurrentRound();
        }
    }

    /**
     * The footer StatusView is attached to the list and carries the loading, empty and error tips.
     * The prior and next labels send their clicks to onClick.
     */
    private void initUi(){
        if(mRootView != null){
            pullLayout = (PullLayout) mRootView.findViewById(R.id.fragment_match_schedule_pulllayout);
            mRoundTitleView = mRootView.findViewById(R.id.round_title);
            mPriorRoundView =  (TextView) mRootView.findViewById(R.id.prior_round);
            mNextRoundView = (TextView) mRootView.findViewById(R.id.next_round);
            mRoundView = (TextView) mRootView.findViewById(R.id.current_round);

            mListView = (PullableListView) mRootView.findViewById(R.id.match_schedule_list);
            mFooterView = new StatusView(getActivity());
            mFooterView.attach(mListView, true);

            pullLayout.setPullable(mListView);
            pullLayout.setOnPullDownListener(this);
            mAdapter = new MatchScheduleAdapter(getActivity());
            mListView.setAdapter(mAdapter);

            mPriorRoundView.setOnClickListener(this);
            mNextRoundView.setOnClickListener(this);
        }
    }

    @Override
    public void onPullDown(PullLayout pl) {
        onRefresh();
    }

    /**
     * With no league set, the refresh is handed to dataEventListener. Otherwise it reloads the
     * current round when mRoundIndex is 0, or the same round index.
     */
    public void onRefresh() {
        Log.d("onrefresh");
        if(mLeague == null && dataEventListener != null) {
            dataEventListener.onRefresh();
        } else {
            if(mRoundIndex == 0) {
                requestCurrentRound();
            } else {
                requestRound(mRoundIndex, false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each button logs a stat event keyed by the fragment tag, then moves one round from
        // mRoundIndex.
        switch (v.getId()){
            case R.id.prior_round:
                QHStatAgentHelper.onEvent(getActivity(),"clk_" + getFragmentTag() + "_prior");
                requestPriorRound();
                break;
            case R.id.next_round:
                QHStatAgentHelper.onEvent(getActivity(),"clk_" + getFragmentTag() + "_next");
                requestNextRound();
                break;
            default:
                break;
        }
    }

    /**
     * This waits for a loaded model, because requestRound reads the round count from mModel. For
     * example, from round 3 it clears the list, shows loading and asks for round 2.
     */
    private void requestPriorRound(){
        if(mModel != null ) {
            clearList();
            mFooterView.showLoading();
            requestRound(mRoundIndex-1, false);
        }
    }


    private void requestNextRound(){
        if(mModel != null ) {
            clearList();
            mFooterView.showLoading();
            requestRound(mRoundIndex+1, false);
        }
    }

    /**
     * The index must lie between 1 and getSumRound. For example, with 38 rounds, index 39 leaves
     * mRoundIndex unchanged, ends the pull with -1 and shows the error tip. For cups the index is
     * mapped to a CupRound and its round id is sent. For leagues the index itself is the round.
     * mRoundIndex is set before the request so a refresh reloads the same round.
     */
    private void requestRound(int index, boolean showLoadingDialog){
        if(index >= 1 && index <= mModel.getSumRound()){
            mRoundIndex = index;
            String roundId ;
            if(mModel.isCup()){
                MatchScheduleModel.CupRound cr = mModel.findCupRoundByIndex(index);
                roundId = String.valueOf(cr.getRoundID());
            }else{
                roundId = String.valueOf(index);
            }
            requestMatchSchedule(roundId);
        }else{
            hideLoading();
            pullLayout.notifyPullHandled(-1);

            mFooterView.showEmptyTips(getString(R.string.tip_request_error));
        }

    }


    /**
     * Hands null to the adapter's addAll and shows the no-data tip. This is skipped until initUi
     * has created the adapter.
     */
    public void clearList(){
        if(mAdapter != null){
            mAdapter.addAll(null);
            mFooterView.showEmptyTips("暂无数据");
        }
    }

    /**
     * Sends an empty round and resets the index to 0, so downloadEnded takes the title and the
     * index from the response.
     */
    private void requestCurrentRound(){
        mRoundIndex = 0;
        requestMatchSchedule("");
    }

    private void requestMatchSchedule(String roundId){
        // Any running job is cancelled first, so only the newest request reports back.
        cancelCurrentJob();
        // Without a league nothing is sent; the pull ends with the -1 failure code and the error
        // tip is shown.
        if(mLeague == null) {
            hideLoading();
            pullLayout.notifyPullHandled(-1);
            mFooterView.showEmptyTips(getActivity().getString(R.string.tip_request_error));
        } else {
            // Each job gets a fresh MatchScheduleModel. With this fragment as listener, results
            // arrive in downloadEnded, onNetError or onResponseIntercept.
            mJob = new DownloadJob(mUrl, new MatchScheduleModel(), getParamater(mLeague.getLeagueID(), roundId));
            mJob.setDownloadJobListener(this);
            mJob.start();
        }
    }


    private void hideLoading(){
        if(mListView != null){
        }
    }

    @Override
    public void onDestroy() {
        cancelCurrentJob();
        super.onDestroy();
    }

    /**
     * A job is cancelled only while it is running, but the reference is always dropped.
     */
    private void cancelCurrentJob() {
        if (mJob != null && mJob.isRunning()) {
            mJob.cancel();
        }
        mJob = null;
    }

    /**
     * Season, subseason and group are always sent empty. A null or empty round is sent as an empty
     * string, which asks for the current round.
     */
    private HashMap<String, String> getParamater(String  leagueId, String round) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("leagueid", String.valueOf(leagueId));
        map.put("season", "");
        map.put("round", TextUtils.isEmpty(round) ? "" : round);
        map.put("subseason", "");
        map.put("group", "");

        return map;
    }

    @Override
    public void onCancelProgDlg() {
    }

    @SuppressLint("NewApi")
    @Override
    public void downloadEnded(IModel model) {
        hideLoading();
        if (model instanceof MatchScheduleModel) {
            // 0 ends the pull as handled, as opposed to the -1 used on every failure path.
            pullLayout.notifyPullHandled(0);
            // only the first load takes the current round from the model
            boolean flag = mModel == null;
            // A null mModel before this assignment marks the first load since the last league
            // change.
            mModel = (MatchScheduleModel) model;
            String roundName = null;
            if (flag)
                roundName = mModel.getCurrRound();
            ArrayList<MatchScheduleModel.MatchSchedule> scheduleList = mModel.getScheduleList();
            if (scheduleList.isEmpty()) {
                clearList();

                mFooterView.showEmptyTips("暂无数据");
            } else {
                // A non-empty list overrides the model's current round with the round named on the
                // first entry.
                roundName = scheduleList.get(0).getLeagueRound();
                mFooterView.hide();
                mAdapter.addAll(scheduleList);
                // Scrolls back to the top so a newly loaded round starts at its first match.
                mListView.setSelectionAfterHeaderView();
            }

            // When neither source named a round, the title falls back to the index that was
            // requested.
            if (TextUtils.isEmpty(roundName)) {
                showRoundTitleByIndex(mRoundIndex);
            } else {
                showRoundTitleByName(roundName);
            }
        }
    }

    /**
     * A cup index maps to that CupRound's name. A league index becomes its number as text; for
     * example, 5 becomes "5", which showRoundTitleByName then formats and parses back to 5.
     */
    public void showRoundTitleByIndex(int index){
        if(mModel == null){
            hideLoading();
            return;
        }

        String roundName;
        if(mModel.isCup()){
            MatchScheduleModel.CupRound cr = mModel.findCupRoundByIndex(index);
            roundName = cr.getRoundName();
        }else{
            roundName = String.valueOf(index);
        }
        showRoundTitleByName(roundName);
    }

    /**
     * For cups the index is found by looking up the round name. The prior button is hidden at
     * index 1, and the next button is hidden at the last cup round. Visible buttons are labelled
     * with the neighbouring round names. For leagues the name is parsed as an integer, defaulting
     * to zero. For example, "38" with 38 rounds hides next and shows prior.
     */
    public void showRoundTitleByName(String roundName){
        if(mModel == null){
            hideLoading();
            return;
        }

        showRoundTitleView();
        if(mModel.isCup()){
            mRoundIndex = mModel.findCupRoundIndexByName(roundName);
            String text = String.format(Locale.getDefault(),"%s", roundName);
            mRoundView.setText(text);

            if(mRoundIndex == 1){
                mPriorRoundView.setVisibility(View.GONE);
                mPriorRoundView.setText("");
            }else{
                mPriorRoundView.setVisibility(View.VISIBLE);
                MatchScheduleModel.CupRound prior = mModel.findCupRoundByIndex(mRoundIndex-1);
                mPriorRoundView.setText(prior.getRoundName());
            }

            if(mRoundIndex == mModel.getCupRoundListSize()){
                mNextRoundView.setVisibility(View.GONE);
                mNextRoundView.setText("");
            }else{
                mNextRoundView.setVisibility(View.VISIBLE);
                MatchScheduleModel.CupRound  next = mModel.findCupRoundByIndex(mRoundIndex+1);
                mNextRoundView.setText(next.getRoundName());
            }
        }else{
            mRoundIndex = NumberFormatUtil.ParseIntegerDefaultZero(roundName);
            String text = String.format(Locale.getDefault(),"第%s轮", roundName);
            mRoundView.setText(text);
            if(mRoundIndex == 1){
                mPriorRoundView.setVisibility(View.GONE);
                mPriorRoundView.setText("");
            }else{
                mPriorRoundView.setVisibility(View.VISIBLE);
                mPriorRoundView.setText("上一轮");
            }

            if(mRoundIndex == mModel.getSumRound()){
                mNextRoundView.setVisibility(View.GONE);
                mNextRoundView.setText("");
            }else{
                mNextRoundView.setVisibility(View.VISIBLE);
                mNextRoundView.setText("下一轮");
            }
        }
    }

    /**
     * Clearing mModel makes the next response count as a first load, so its current round is used.
     * mFooterView may not exist yet if the view was never created.
     */
    @Override
    protected void onLeagueChanged() {
        hideRoundTitleView();
        clearList();
        mModel = null;
        if(mFooterView != null) {
            mFooterView.showLoading();
        }
        requestCurrentRound();
    }

    private void hideRoundTitleView(){
        if(mRoundTitleView != null){
            mRoundTitleView.setVisibility(View.GONE);
        }

    }

    private void showRoundTitleView(){
        if(mRoundTitleView != null){
            mRoundTitleView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A network failure hides the round bar, empties the list and ends the pull with the failure
     * code.
     */
    @Override
    public void onNetError() {
        hideRoundTitleView();
        clearList();
        pullLayout.notifyPullHandled(-1);
        mFooterView.showEmptyTips(getActivity().getString(R.string.tip_request_error));
    }

    /**
     * An intercepted response only ends the pull as failed and leaves the list and title as they
     * were.
     */
    @Override
    public void onResponseIntercept() {
        pullLayout.notifyPullHandled(-1);
    }
}
