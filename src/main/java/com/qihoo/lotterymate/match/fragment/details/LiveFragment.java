/*
 * Shows the live event list of one match and keeps it current while the match is in play. onResume
 * either starts the base class's repeating refresh every 15 seconds, when the match is not over,
 * or fetches once. onPause stops the repeating refresh. Each refresh starts a DownloadJob for the
 * match's events unless one is already running, and downloadEnded hands the parsed list to the
 * adapter. The adapter is built once in onCreate and reattached each time the view is rebuilt,
 * while the notice text view and the list are looked up again in onCreateView.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.fragment.BaseFragment;
import com.qihoo.lotterymate.match.ServerOdds;
import com.qihoo.lotterymate.match.adapter.LiveAdapterForMate;
import com.qihoo.lotterymate.match.model.matchevent.MatchEvent;
import com.qihoo.lotterymate.match.model.matchevent.MatchEventListModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.ListViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveFragment extends MatchDetailsFragment {

    /**
     * Created in onCreate rather than onCreateView, so the loaded events outlive a rebuilt view
     * and are shown again at once when the new ListView is bound.
     */
    private LiveAdapterForMate adapter;
    /**
     * At most one event request is in flight: requestMatchEvent only replaces this job when it is
     * null or finished, and onDestroy cancels it if still running.
     */
    private DownloadJob mMatchEventJob;
    private TextView tvNotice;
    private ListView mListView;
    private boolean mIsFirstLoad = true;

    /**
     * Marker view at the end of the layout; isScrollToBottom tests whether it is on screen.
     */
    private View mBottomLineView;

    @Override
    protected FragmentType getFragmentType() {
        return FragmentType.VIEWPAGER_CHILD;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new LiveAdapterForMate(getActivity());
        mCallback.getHomeRank();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass(), "onCreate:");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(getClass(), "onActivityCreated:");
    }

    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so layout params on the layout's root element are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_match_live, null);
        tvNotice = (TextView) view.findViewById(R.id.text_notice);
        mListView = (ListView) view.findViewById(R.id.list_live);
        mListView.setAdapter(adapter);
        if (mIsFirstLoad) {
        }
        mBottomLineView = view.findViewById(R.id.bottom_line);
        return view;
    }

    @Override
    public void setNotice(String notice) {
        // The base implementation is empty; the work here is updating the banner.
        super.setNotice(notice);
        // setNotice may be called before onCreateView has found the view; the notice is then not
        // shown.
        if (tvNotice != null) {
            // A null or empty notice hides the banner instead of showing blank text.
            if (!TextUtils.isEmpty(notice)) {
                tvNotice.setText(notice);
                tvNotice.setVisibility(View.VISIBLE);
            } else {
                tvNotice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LiveFragment.class, "onResume");
        // The base timer fires first with no delay, so a live match refreshes at once and then
        // every 15000 ms. A match that is over loads once, because its events no longer change.
        if (MatchState.notOver(mCallback.getMatchState())) {
            // 请求赛况事件
            scheduleRefresh(15 * 1000);
        } else {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LiveFragment.class, "onPause");
        // Stops the timer so no requests are made while the page is not visible; onResume starts
        // it again.
        unscheduleRefresh();
    }

    @Override
    public void onCancelProgDlg() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMatchEventJob != null && mMatchEventJob.isRunning()) {
            mMatchEventJob.cancel();
        }
    }

    @Override
    public void refresh() {
        // The match id is read from the host activity on each call, so this needs the fragment to
        // be attached while mCallback is set.
        requestMatchEvent(mCallback.getMatchId());
    }

    private void requestMatchEvent(int matchId) {
        Log.d(getClass(), "matchId = " + matchId);
        // A timer tick that arrives while a slow request is still running is dropped rather than
        // starting a second request.
        if (mMatchEventJob == null || !mMatchEventJob.isRunning()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("match", String.valueOf(matchId));
            mMatchEventJob = new DownloadJob(ServerOdds.QUERY_JCZQ_MATCH_EVENT,
                    new MatchEventListModel(), params);
            mMatchEventJob.setDownloadJobListener(this);
            mMatchEventJob.start();
        }
    }

	@Override
	public void downloadEnded(IModel model) {
		// The download can finish after the fragment is detached, when onDetach has set mCallback
		// to null; this guard keeps the code below from using it.
		if (isAdded()) {
			if (model instanceof MatchEventListModel) {
				ArrayList<MatchEvent> events = ((MatchEventListModel) model).getEventList();
				Log.d(LiveFragment.class, events.toString());
				// For a finished match, one extra empty MatchEvent with homeOrAway 0 is appended
				// as the last row of the list.
				if (MatchState.isFinish(mCallback.getMatchState())) {
					MatchEvent matchEvent = new MatchEvent();
					matchEvent.setHomeOrAway(0);
					events.add(matchEvent);
				}
				adapter.updateList(events);
			}
			// Runs even when the model is of another type, so the current list is simply redrawn.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponseIntercept() {

	}

    @Override
    public void onNetError() {

    }

    @Override
    public boolean canPullDown() {
        return ListViewHelper.canPullDown(mListView);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isScrollToBottom() {
        // True only when the view exists, the bottom marker is at least partly visible on screen
        // (getGlobalVisibleRect returns false otherwise), and the list cannot scroll any further.
        return mBottomLineView != null
                && mBottomLineView.getGlobalVisibleRect(new Rect())
                && !ListViewHelper.canPullUp(mListView);
    }

}
