/*
 * Shows one match card from a LiveItem: team names, team logos, league, score or kickoff time, and
 * a live mark. It keeps the card current by listening on the default EventBus while attached to a
 * window. showInfo(LiveItem) stores the item and redraws. Each onEventMainThread handler updates
 * or replaces the stored item when an event concerns its match id, then redraws. The isSingle
 * constructor chooses an alternate layout; the other constructors use the default one.
 */
package com.qihoo.lotterymate.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MatchState;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.match.model.MatchInfo;
import com.qihoo.lotterymate.model.LiveItem;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;
import com.qihoo.lotterymate.widgets.MinuteView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsLiveView extends LinearLayout {

	private LiveItem liveItem;

	private SimpleDraweeView imgHomeLogo, imgAwayLogo;

	private TextView tvHomeName, tvAwayName, tvLeagueName, scoreView,
			tvMatchTime;

	private LinearLayout rootView;

	private ImageView liveMark;
	/**
	 * Read by setContent, so the isSingle constructor assigns it before inflating.
	 */
	private int layoutId = R.layout.view_match_info_item;

	@SuppressLint("NewApi")
	public NewsLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContent();
		initUI();
	}

	public NewsLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContent();
		initUI();
	}

	public NewsLiveView(Context context, boolean isSingle) {
		super(context);
		layoutId = isSingle ? R.layout.view_match_info_item_single
				: R.layout.view_match_info_item;
		setContent();
		initUI();
	}

	private void setContent() {
		// Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this,
				false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with unregister in onDetachedFromWindow, so events reach the view only while it
		// is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	private void initUI() {
		imgHomeLogo = (SimpleDraweeView) findViewById(R.id.img_home_logo);
		imgAwayLogo = (SimpleDraweeView) findViewById(R.id.img_away_logo);
		tvHomeName = (TextView) findViewById(R.id.tv_home_name);
		tvAwayName = (TextView) findViewById(R.id.tv_away_name);
		tvMatchTime = (TextView) findViewById(R.id.tv_match_start_time);
		tvLeagueName = (TextView) findViewById(R.id.tv_league_name);
		scoreView = (TextView) findViewById(R.id.score_view);
		rootView = (LinearLayout) findViewById(R.id.linear_match_rootview);
		liveMark = (ImageView) findViewById(R.id.live_mark);
		// Clicks are ignored until an item is shown. The match id string is parsed with the
		// default-zero helper before launching details.
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (liveItem != null) {
					MatchDetailsActivity.launchBySelf(getContext(),
							NumberFormatUtil.ParseIntegerDefaultZero(liveItem
									.getMatchId()), false);
				}
			}
		});
	}

	public void showInfo(LiveItem liveItem) {
		this.liveItem = liveItem;
		showInfo();
	}

	/**
	 * Three branches: finished matches show league and a black score; matches in progress show
	 * league plus elapsed time in green with flashing, and a green score; all others show league
	 * and a formatted kickoff time with the score hidden. A null item leaves the views untouched.
	 */
	private void showInfo() {

		if (liveItem != null) {
			tvHomeName.setText(liveItem.getHomeName());
			tvAwayName.setText(liveItem.getAwayName());
			// Reset to black on every redraw, so a card that was green while in progress turns
			// black in the other states.
			tvLeagueName.setTextColor(getResources()
					.getColor(R.color.text_black));
			if (MatchState.isFinish(liveItem.getMatchState())) {
				tvLeagueName.setText(liveItem.getLeagueName());
				scoreView.setVisibility(View.VISIBLE);
				tvMatchTime.setVisibility(View.GONE);
				scoreView.setText(liveItem.getHomeWholeGoals() + " - "
						+ liveItem.getAwayWholeGoals());
				scoreView.setTextColor(getResources().getColor(
						R.color.text_black));

			} else if (MatchState.isFighting(liveItem.getMatchState())) {
				String leagueTip = liveItem.getLeagueName();
				// Elapsed time is measured from the first match time when present, otherwise from
				// the match time, with the half time and the current live time.
				String timeStr = DateUtils.getMatchDuringTime(getContext(),
						liveItem.getMatchState(),
						TextUtils.isEmpty(liveItem.getFirstMatchTime()) ? liveItem
								.getMatchTime() : liveItem.getFirstMatchTime(),
						liveItem.getHalfMatchTime(),
						GameLiveHelper.getCurrentTime(), false);

				tvLeagueName.setText(leagueTip + timeStr);
				tvLeagueName.setTextColor(getResources().getColor(
						R.color.green_standard));
				((MinuteView) tvLeagueName).setFlash(true);

				scoreView.setVisibility(View.VISIBLE);
				tvMatchTime.setVisibility(View.GONE);
				scoreView.setText(liveItem.getHomeWholeGoals() + " - "
						+ liveItem.getAwayWholeGoals());
				scoreView.setTextColor(getResources().getColor(
						R.color.green_standard));
			} else {
				tvLeagueName.setText(liveItem.getLeagueName());
				tvMatchTime.setText(getMatchTime(liveItem.getMatchTime()));
				tvMatchTime.setVisibility(View.VISIBLE);
				scoreView.setVisibility(View.GONE);
			}
			// The mark shows only for a flag of exactly "1". INVISIBLE rather than GONE keeps its
			// space in the layout.
			if (!TextUtils.isEmpty(liveItem.getLiveLinkFlag())
					&& liveItem.getLiveLinkFlag().equals("1")) {
				liveMark.setVisibility(View.VISIBLE);
			} else {
				liveMark.setVisibility(View.INVISIBLE);
			}

			// Logo URI is a fixed base path followed by the team id and ".png".
			imgHomeLogo
					.setImageURI(Uri
							.parse("http://images.example/team/logo/"
									+ liveItem.getHomeID() + ".png"));

			imgAwayLogo
					.setImageURI(Uri
							.parse("http://images.example/team/logo/"
									+ liveItem.getAwayID() + ".png"));

		}
	}

	/**
	 * Returns "--" for an empty time. Otherwise a day interval between the current live time and
	 * the match picks the form: 0 gives the today prefix plus HH:mm (e.g. a 19:30 kickoff gives
	 * today's prefix and "19:30"), 1 the tomorrow prefix, -1 the yesterday prefix, and any other
	 * value the month-day text from DateUtils.
	 */
	private String getMatchTime(String orgMatchTime) {
		if (TextUtils.isEmpty(orgMatchTime))
			return "--";
		Date matchDate = DateUtils.parseStringToDate(orgMatchTime);
		int num = DateUtils.calInterval(
				new Date(GameLiveHelper.getCurrentTime()), matchDate, "d");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String str = "--";
		if (num == 0) {
			str = "今天" + sdf.format(matchDate);
		} else if (num == 1) {
			str = "明天" + sdf.format(matchDate);
		} else if (num == -1) {
			str = "昨天" + sdf.format(matchDate);
		} else {
			str = DateUtils.getMounthDayTime(orgMatchTime);
		}

		return str;
	}

	/**
	 * Only the first entry with this card's match id is used. Its goals, match time and state are
	 * copied in, parsed with the default-zero helper, then the card redraws.
	 */
	public void onEventMainThread(MyEvent.NewsLiveUpdateEvent event) {
		if (event != null) {
			for (MatchInfo matchInfo : event.matchInfoList) {
				if (matchInfo.getMatchID().equals(liveItem.getMatchId())) {
					liveItem.setAwayWholeGoals(NumberFormatUtil
							.ParseIntegerDefaultZero(matchInfo
									.getAwayWholeGoals()));
					liveItem.setHomeWholeGoals(NumberFormatUtil
							.ParseIntegerDefaultZero(matchInfo
									.getHomeWholeGoals()));
					liveItem.setMatchTime(matchInfo.getMatchTime());
					liveItem.setMatchState(NumberFormatUtil
							.ParseIntegerDefaultZero(matchInfo.getMatchState()));
					showInfo(liveItem);
					break;
				}
			}
		}
	}

	public void onEventMainThread(MyEvent.LiveMarkEvent event) {

		// The event's id is turned into a string by appending "" so it compares with the string
		// id.
		if (liveItem.getMatchId().equals(event.matchId + "")) {
			liveItem.setLiveLinkFlag(event.showLiveMark ? "1" : "0");
			showInfo(liveItem);
		}
	}

	public void onEventMainThread(MyEvent.LiveMarkListEvent event) {
		try {
			// Parsed to int so contains matches the list's numeric ids. Any exception, including a
			// failed parse, is swallowed and leaves the card unchanged.
			int id = Integer.parseInt(liveItem.getMatchId());
			if (event.list.contains(id)) {
				liveItem.setLiveLinkFlag("1");
			} else {
				liveItem.setLiveLinkFlag("0");
			}
			showInfo();
		} catch (Exception e) {
		}
	}

	public void onEventMainThread(MyEvent.LiveItemEvent event) {
		Log.d(getClass(), "LiveItemEvent更新焦点赛事");
		if (event.list != null && event.list.size() > 0) {
			for (LiveItem item : event.list) {
				if (item.getMatchId().equals(
						liveItem.getMatchId())) {
					// Replaces the stored item with the event's object, unlike the update event,
					// which copies fields into the existing one.
					liveItem = item;
					showInfo(liveItem);
					break;
				}
			}
		}
	}
}
