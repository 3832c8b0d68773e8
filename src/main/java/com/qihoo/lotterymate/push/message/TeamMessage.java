/*
 * Turns pushed team and match-signup messages into notifications and raises the team red
 * indicator. handleMessage maps type to one of three activities and needs only a logged-in user.
 * It adds type-specific extras through addIntentParam and derives the notification tag and title
 * through getSpecifyMsgId and getSpecifyText. Join requests share one fixed tag and a static
 * counter, so repeats get the same tag and a count in the title.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.activity.MatchHomePageActivity;
import com.qihoo.lotterymate.activity.MessageCenterActivity;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.RedIndicatorType;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;
import com.qihoo.lotterymate.utils.RedIndicatorManager;

import de.greenrobot.event.EventBus;

public class TeamMessage extends NotificationMessage {
	public static final int TYPE_NORMAL = 0x01;// 球队: 推送消息[null或者空或信息列表];
	public static final int TYPE_REQUEST_JOIN_TEAM = 0x02;// 球队: 收到X条入队申请！
	public static final int TYPE_TEAM_MEMEBER = 0x03;// 球队: 你收到了来自球队：【XXXXX】的通知，成员管理里面
	public static final int TYPE_MATCH_SIGNUP = 0x04;// 赛事报名推送: 你报名的比赛有新消息
	public static final int TYPE_MATCH_UNSPECIFY = 0x05;// 赛事 无底单/单靶
	public static final int TYPE_MATCH_MESSAGE_LIST = 0x06;// 赛事 消息列表

	private String mQid;
	private String mMsgId;
	private String mMsgMode;
	private String mTeamId;
	private String mMatchId;

	private String mMsgTitle;
	private String mMsgContent;
	private long mMsgTime;

	/**
	 * Shared across all instances; only join-request messages increment it.
	 */
	public static int joinTeamMsgCount = 0;
	private int type;

	/**
	 * Takes the join-request count as its %d. No Locale is passed, so it is formatted with the
	 * default locale.
	 */
	public static final String MULTI_JOIN_TEAM = "您收到%d条入队申请！";
	
	public TeamMessage(String messageId) {
		super(messageId);
	}

	@Override
	public void handleMessage(Context context) {
		Class<?> callClass = getSpecifyClass(type);
		// A type outside the six constants maps to null and the message is dropped.
		if (callClass != null) {
			if (UserSessionManager.isUserLoggedIn()) {
				Intent toCenterMsg = new Intent();
				toCenterMsg.setClass(context, callClass);
				toCenterMsg.putExtra("KEY_FROM_NOTIFICATION", true);
				addIntentParam(toCenterMsg, type);
				toCenterMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The title is computed here, so the join-request counter advances once per shown
				// notification.
				MyNotificationUtil
						.sendNormalMessageNotification(context, messageId,
								messageType, type, getSpecifyMsgId(type, mMsgId),
								getSpecifyText(type, mMsgTitle), mMsgContent,
								mMsgTime, toCenterMsg);
				sendEvent(type);
			}
		}
	}

	private static Class<?> getSpecifyClass(int type) {
		Class<?> callClass = null;
		switch (type) {
		case TYPE_NORMAL:
		case TYPE_TEAM_MEMEBER:
			callClass = MainActivity.class;
			break;
		case TYPE_REQUEST_JOIN_TEAM:
		case TYPE_MATCH_MESSAGE_LIST:
			callClass = MessageCenterActivity.class;
			break;
		case TYPE_MATCH_SIGNUP:
		case TYPE_MATCH_UNSPECIFY:
			callClass = MatchHomePageActivity.class;
			break;
		default:
			break;
		}

		return callClass;
	}

	private String getSpecifyMsgId(int type, String msgId) {
		switch (type) {
		case TYPE_REQUEST_JOIN_TEAM:
			// Join requests always use "61698" (0xf100 + 2) instead of mMsgId. Other types keep
			// the server id, which may be null if setMsgId never ran.
			msgId = String.valueOf(0xf100 + type);
			break;
		}

		return msgId;
	}

	private String getSpecifyText(int type, String text) {
		String msg = text;
		switch (type) {
		case TYPE_REQUEST_JOIN_TEAM:
			joinTeamMsgCount += 1;
			// Example: the first join request keeps mMsgTitle, while the third, with the counter
			// at 3, becomes MULTI_JOIN_TEAM formatted with 3.
			if (joinTeamMsgCount != 1) {
				msg = String.format(MULTI_JOIN_TEAM, joinTeamMsgCount);
			}
			break;
		}

		return msg;
	}

	private void addIntentParam(Intent toCenterMsg, int type) {
		switch (type) {
		// Join requests and message-list types get no extras beyond KEY_FROM_NOTIFICATION. The two
		// match types differ only in tab_position: 0 for signup and 3 for the other.
		case TYPE_TEAM_MEMEBER:
			toCenterMsg.putExtra("tab", "manage");
			toCenterMsg.putExtra("team_id", mTeamId);
			toCenterMsg.putExtra("manage_tab", 2);
			break;
		case TYPE_MATCH_SIGNUP:
			toCenterMsg.putExtra("matchId", mMatchId);
			toCenterMsg.putExtra("tab_position", 0);
			break;
		case TYPE_MATCH_UNSPECIFY:
			toCenterMsg.putExtra("matchId", mMatchId);
			toCenterMsg.putExtra("tab_position", 3);
			break;
		case TYPE_NORMAL:
			toCenterMsg.putExtra("tab", "manage");
			break;
		}
	}

	private void sendEvent(int type) {
		// The type argument is not read: every shown team message sets the same team indicator and
		// posts the same event.
		RedIndicatorManager.setPushTeamMsg(true);
		EventBus.getDefault().post(
				new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_TEAM_MSG, true));
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setMsgId(String mMsgId) {
		this.mMsgId = mMsgId;
	}

	public void setMsgMode(String mMsgMode) {
		this.mMsgMode = mMsgMode;
	}

	public void setQid(String mQid) {
		this.mQid = mQid;
	}

	public void setTeamId(String mTeamId) {
		this.mTeamId = mTeamId;
	}

	public void setMatchId(String mMatchId) {
		this.mMatchId = mMatchId;
	}

	public void setMsgTitle(String mMsgTitle) {
		this.mMsgTitle = mMsgTitle;
	}

	public void setMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

	public void setMsgTime(long mMsgTime) {
		this.mMsgTime = mMsgTime;
	}
}
