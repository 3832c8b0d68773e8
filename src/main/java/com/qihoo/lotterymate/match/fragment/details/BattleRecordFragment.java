/*
 * Shows two per-match data sets, an all-record model and a team-credits model, in an expandable
 * tree list. It fetches them with two DownloadJobs started together, keyed by the match id from
 * mCallback. Each listener stores its model and sets its flag, and whichever finishes second calls
 * onDownloadEnded. That method fills in empty models for missing results, passes both models and
 * the home and away ranks to the adapter, and shows the list. refresh drops old models when the
 * match id has changed, and onDestroy cancels any pending jobs.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.adapter.BattleRecordAdapter;
import com.qihoo.lotterymate.match.model.old.AllRecordModel;
import com.qihoo.lotterymate.match.model.old.TeamCreditsModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.ListViewHelper;
import com.qihoo.lotterymate.widgets.IphoneTreeView;

import java.util.HashMap;

public class BattleRecordFragment extends MatchDetailsFragment {

    private IphoneTreeView mIphoneTreeView;

    private BattleRecordAdapter mAdapter;

    private AllRecordModel mBattleModel;
    private TeamCreditsModel mCreditsModel;

    private DownloadJob mBattleJob;
    private DownloadJob mCreditsJob;

    private View mEmptyView;

    /**
     * True until the first combined result arrives. Until then the list is invisible and the empty
     * view is hidden, so the no-data text cannot appear before any response has come in.
     */
    private boolean mFirstLoad = true;

    private View mBottomLineView;

    /**
     * Each flag is reset to false when its job starts and set to true in its listener, so
     * onDownloadEnded runs only once both current responses are in.
     */
    private boolean mCreditsDownloaded;
    private boolean mBattleDownloaded;

    @Override
    protected BaseFragment.FragmentType getFragmentType() {
        return BaseFragment.FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here because onCreateView attaches it to the tree view.
        mAdapter = new BattleRecordAdapter(getActivity(), mCallback);

        requestData();
    }

    @Override
    public void onClick(View v) {

    }

    private void requestData() {
        requestAchievementEvent(mCallback.getMatchId());
        requestBattleStatsEvent(mCallback.getMatchId());
    }

    @Override
    public void refresh() {
        // For a new match id the old models are cleared, so a download that returns nothing for
        // the new match ends up as an empty model rather than the previous match's data.
        if (mCallback.getMatchId() != mMatchId) {
            mBattleModel = null;
            mCreditsModel = null;

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            mMatchId = mCallback.getMatchId();
        }

        requestData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the list hidden until onDownloadEnded makes it visible.
        if (mFirstLoad) {
            mIphoneTreeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels pending downloads on destroy; the listeners also ignore results once the
        // fragment is no longer added.
        if (mBattleJob != null) {
            mBattleJob.cancel();
        }

        if (mCreditsJob != null) {
            mCreditsJob.cancel();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iphone_tree_view, container, false);

        // Inflated with no parent and passed to setHeaderView, which is why the InflateParams lint
        // warning is suppressed.
        ViewGroup TitleView = (ViewGroup) inflater.inflate(R.layout.item_score_expandable_group, null);

        mIphoneTreeView = (IphoneTreeView) view.findViewById(R.id.expandable_list);
        mIphoneTreeView.setHeaderView(TitleView);
        mIphoneTreeView.setAdapter(mAdapter);

        mEmptyView = view.findViewById(R.id.empty_view);
        ((TextView) view.findViewById(R.id.text_empty_info)).setText(getString(R.string.no_achievement_data));
        // On first load the empty view is hidden and attached later in onDownloadEnded. If the
        // view is recreated after data has loaded, it is attached at once.
        if (mFirstLoad) {
            mEmptyView.setVisibility(View.INVISIBLE);
        } else {
            mIphoneTreeView.setEmptyView(mEmptyView);
        }

        mBottomLineView = view.findViewById(R.id.bottom_line);

        // Expands whatever groups the adapter already holds, for example when the view is rebuilt
        // after data has loaded.
        expandList();

        return view;
    }

    /**
     * A matchId of 0 or less does nothing. Otherwise the previous job is cancelled first, so an
     * older response cannot overwrite the new one.
     */
    private void requestAchievementEvent(int matchId) {
        if (matchId > 0) {
            if (mBattleJob != null) {
                mBattleJob.cancel();
                mBattleJob = null;
            }

            if (matchId > 0) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("match", String.valueOf(matchId));
                mBattleJob = new DownloadJob(ServerOdds.QUERY_JCZQ_ALL_RECORD, new AllRecordModel(), params);
                mBattleJob.setDownloadJobListener(new BattleDownloadListener());
                // The flag is reset before start so that a result from the credits job alone
                // cannot trigger onDownloadEnded.
                mBattleDownloaded = false;
                mBattleJob.start();
            }
        }
    }

    public class BattleDownloadListener implements DownloadJobListener {

        @Override
        public void downloadEnded(IModel model) {
            // If the fragment is detached, the result is dropped and the flag stays false.
            if (!isAdded()) {
                return;
            }
            mBattleDownloaded = true;
            // A null or differently typed model keeps the previous mBattleModel, which may be null
            // and is then replaced with an empty model.
            if (model != null && model instanceof AllRecordModel) {
                mBattleModel = (AllRecordModel) model;
            }
            if (mCreditsDownloaded) {
                onDownloadEnded();
            }
        }

        @Override
        public void onPrepareParams() {
        }

        @Override
        public void onCancelProgDlg() {
        }

        @Override
        public void onResponseError() {
        }
    }

    /**
     * Mirrors requestAchievementEvent for the credits job and its mCreditsDownloaded flag.
     */
    private void requestBattleStatsEvent(int matchId) {
        if (matchId > 0) {
            if (mCreditsJob != null) {
                mCreditsJob.cancel();
                mCreditsJob = null;
            }
            if (matchId > 0) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("match", String.valueOf(matchId));
                mCreditsJob = new DownloadJob(ServerOdds.QUERY_JCZQ_CREDITS, new TeamCreditsModel(), params);
                mCreditsJob.setDownloadJobListener(new CreditsDownloadListener());
                mCreditsDownloaded = false;
                mCreditsJob.start();
            }
        }
    }

    public class CreditsDownloadListener implements DownloadJobListener {

        @Override
        public void downloadEnded(IModel model) {
            // Same detach guard as the battle listener; the flag is set only when the fragment is
            // still added.
            if (!isAdded()) {
                return;
            }
            mCreditsDownloaded = true;
            if (model != null && model instanceof TeamCreditsModel) {
                mCreditsModel = (TeamCreditsModel) model;
            }
            if (mBattleDownloaded) {
                onDownloadEnded();
            }
        }

        @Override
        public void onPrepareParams() {
        }

        @Override
        public void onCancelProgDlg() {
        }

        @Override
        public void onResponseError() {
        }
    }


    /**
     * Expands groups 0 to count−1; with no groups, nothing is expanded.
     */
    private void expandList() {
        int count = mAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            mIphoneTreeView.expandGroup(i);
        }
    }

    /**
     * 响应事件结束
     */
    private void onDownloadEnded() {
        if (mCallback != null) {
            if (mBattleModel == null) {
                mBattleModel = new AllRecordModel();
            }
            if (mCreditsModel == null) {
                mCreditsModel = new TeamCreditsModel();
            }
            // Both models are always non-null by this point, because missing ones were replaced
            // with empty instances.
            mAdapter.setAnalysisData(mBattleModel, mCreditsModel, mCallback.getHomeRank(), mCallback.getAwayRank());
            mAdapter.notifyDataSetChanged();
            // Groups are expanded only on the first result; later results do not expand them
            // again.
            if (mFirstLoad) {
                mFirstLoad = false;
                expandList();
            }
            if (mIphoneTreeView.getVisibility() != View.VISIBLE) {
                mIphoneTreeView.setVisibility(View.VISIBLE);
            }
            // The empty view is attached only now, once real data has arrived.
            if (mIphoneTreeView != null && mIphoneTreeView.getEmptyView() != mEmptyView) {
                mIphoneTreeView.setEmptyView(mEmptyView);
            }
        }
    }

    @Override
    public boolean canPullDown() {
        return ListViewHelper.canPullDown(mIphoneTreeView);
    }

    @Override
    public boolean isScrollToBottom() {
        Rect rs = new Rect();
        // True only when the bottom line view is at least partly on screen and the list cannot be
        // pulled up any further; rs only receives the visible bounds.
        return mBottomLineView != null && mBottomLineView.getGlobalVisibleRect(rs) && !ListViewHelper.canPullUp(mIphoneTreeView);
    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResponseIntercept() {

    }
}
