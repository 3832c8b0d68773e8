/*
 * Turns a pushed live-match update into a tappable notification that opens the match details
 * screen. A parser fills the fields through the setters, and then handleMessage runs.
 * handleMessage reads only the team names, the match id and msg. The ids, goals and type are
 * carried for callers through the getters and toString.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;

public class LiveMessage extends NotificationMessage {

	/**
	 * Known values for type, set through setType; handleMessage does not branch on them.
	 */
	public final static int TYPE_BEFORE_START = 2;
	public final static int TYPE_START = 5;
	public final static int TYPE_SCORE = 6;
	public final static int TYPE_END = 7;

	private int matchId;
	private String homeName;
	private int homeId;
	private int homeGoals;
	private String awayName; // 客队名称
	private int awayId;
	private int awayGoals; // 客队进球
	private String msg;

	private int type;

	private String leagueName;

	public LiveMessage(String messageId) {
		super(messageId);
	}

	@Override
	public void handleMessage(Context context) {
		// Both team names must be non-empty, and TextUtils treats null as empty; otherwise the
		// update is dropped with no notification.
		if (TextUtils.isEmpty(homeName) || TextUtils.isEmpty(awayName)) {
			return;
		}
		String msg = this.msg;
		Intent intent = new Intent(context, MatchDetailsActivity.class);
		intent.putExtra("key.match.id", matchId);
		// Extras carry the match id and a fixed tab index of 3 for MatchDetailsActivity to read.
		intent.putExtra("key.tab", 3);
		intent.putExtra("KEY_FROM_NOTIFICATION", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The current time in milliseconds is narrowed to int, keeping its low 32 bits, and turned
		// into a string. So this argument differs between calls instead of being a fixed per-type
		// value.
		MyNotificationUtil.sendNormalMessageNotification(context, messageId,
				messageType, (int) System.currentTimeMillis() + "", "足球帮", msg,
				intent);
	}

	public void setType(int type) {
		this.type = type;
	}

	// 比赛id
	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	// 主队名称
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	// 主队id
	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	// 主队进球
	public void setHomeGoals(int homeGoals) {
		this.homeGoals = homeGoals;
	}

	// 客队名称
	public void setAwayName(String awayName) {
		this.awayName = awayName;
	}

	// 客队id
	public void setAwayId(int awayId) {
		this.awayId = awayId;
	}

	// 客队进球
	public void setAwayGoals(int awayGoals) {
		this.awayGoals = awayGoals;
	}

	// 通知信息
	public void setMsg(String msg) {
		this.msg = msg;
	}

	// 得到比赛ID
	public int getMatchId() {
		return this.matchId;
	}

	// 得到主队显示的名字
	public String getHomeName() {
		return this.homeName;
	}

	public int getHomeId() {
		return this.homeId;
	}

	public int getHomeGoals() {
		return this.homeGoals;
	}

	public String getAwayName() {
		return this.awayName;
	}

	public int getAwayId() {
		return this.awayId;
	}

	public int getAwayGoals() {
		return this.awayGoals;
	}

	public String getMsg() {
		return this.msg;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return "LiveMessage [matchId=" + matchId + ", homeName=" + homeName
				+ ", homeId=" + homeId + ", homeGoals=" + homeGoals
				+ ", awayName=" + awayName + ", awayId=" + awayId
				+ ", awayGoals=" + awayGoals + ", msg=" + msg + ", type="
				+ type + "]";
	}
}
