/*
 * Base class for match detail pages that need the host activity's match data and a repeating
 * refresh. onAttach requires the activity to implement MatchDetailsCallback and keeps it until
 * onDetach. scheduleRefresh runs a Timer whose ticks post refreshRunnable to a Handler, so the
 * subclass's refresh() runs on the Handler's thread and not on the timer thread. unscheduleRefresh
 * cancels both the Timer and the posts.
 */
package com.qihoo.lotterymate.match.fragment.details;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.qihoo.lotterymate.fragment.BaseFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment for the match details pages
 */
public abstract class MatchDetailsFragment extends BaseFragment {

	protected MatchDetailsCallback mCallback;
	protected int mMatchId = -1;

	protected static final int MESSAGE_REFRESH = 1000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at once when the activity does not implement the callback interface, rather than
		// later on first use.
		if (!(activity instanceof MatchDetailsCallback)) {
			throw new RuntimeException(
					"Activity must implements MatchDetailsCallback!");
		}
		mCallback = (MatchDetailsCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, subclasses must not use mCallback until the next attach.
		mCallback = null;
	}

	protected void scheduleRefresh(int delay) {
		// Cancels any earlier timer so that repeated calls do not stack timers.
		unscheduleRefresh();
		timer = new Timer();
		// First run at delay 0, then once every delay ms; for example, 15000 gives refreshes at 0,
		// 15 and 30 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(refreshRunnable);
			}
		}, 0, delay);
	}
	
	protected void unscheduleRefresh() {
		if (timer != null) {
			timer.cancel();
			// Also drops a refresh that was posted but has not run yet.
			handler.removeCallbacks(refreshRunnable);
			timer = null;
		}
	}

	public abstract void refresh();
	public abstract boolean canPullDown();
    public abstract boolean isScrollToBottom();

	private Timer timer;
	/**
	 * new Handler() binds to the Looper of the thread that creates the fragment.
	 */
	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// A post that was still queued when the timer was cancelled finds timer null and does
			// nothing.
			if (timer != null) {
				refresh();
			}
		}
	};

	public void setNotice(String notice) {

	}

	public interface MatchDetailsCallback {
		String getIssue();

		int getLeagueId();

		int getMatchId();

		String getHomeName();

		String getAwayName();

		String getMatchTime();

		int getMatchState();

		int getSaleStatus();

		int getHomeRank();

		int getAwayRank();

		boolean getReverseFlag();

		void addIgnoreView(View view);

		void removeIgnoreView(View view);
	}

}
