package com.qihoo.lotterymate.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.RedIndicatorType;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.push.message.PrivateChatMessage;
import com.qihoo.lotterymate.push.message.SocialGroupMessage;
import com.qihoo.lotterymate.push.message.TeamMessage;
import com.qihoo.lotterymate.utils.RedIndicatorManager;
import com.qihoo.qhStatAgent.QHStatAgentHelper;

import de.greenrobot.event.EventBus;

public class ClickReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.qihoo.lotterymate.notification.Click";
	public static final String MESSAGE_ID = "messageID";
	public static final String REAL_INTENT = "realIntent";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String CHILD_TYPE = "childType";

	@Override
	public void onReceive(Context context, Intent intent) {
		dealClickData(context, intent);
		Intent realIntent = intent.getParcelableExtra(REAL_INTENT);
		context.startActivity(realIntent);
	}

	private void dealClickData(Context context, Intent intent){
		String messageID = intent.getStringExtra(MESSAGE_ID);
		int messageType = intent.getIntExtra(MESSAGE_TYPE, 0);
		int type = intent.getIntExtra(CHILD_TYPE, 0);
		if (!TextUtils.isEmpty(messageID)) {
			QHStatAgentHelper.onPushEvent(context, messageID, 2l);
		}
		switch (messageType) {
		// 社交圈消息
		case PushSettings.PUSH_TYPE_SOCIAL:
			switch (type) {
			case SocialGroupMessage.TYPE_SUPPORT_ME:
				SocialGroupMessage.supportMsgCount = 0;
				RedIndicatorManager.setPushSupportMe(false);
				EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_SUPPORT_ME));
				break;
			case SocialGroupMessage.TYPE_REPLY_ME:
				SocialGroupMessage.replyMsgCount = 0;
				RedIndicatorManager.setPushReplyMe(false);
				EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_REPLY_ME));
				break;
			case SocialGroupMessage.TYPE_AT_ME:
				SocialGroupMessage.atMsgCount = 0;
				RedIndicatorManager.setPushAtMe(false);
				EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_AT_ME));
				break;
			default:
				break;
			}
			break;
		// 团队消息
		case PushSettings.PUSH_TYPE_TEAM_MSG:
			switch (type) {
			case TeamMessage.TYPE_REQUEST_JOIN_TEAM:
				TeamMessage.joinTeamMsgCount = 0;
				break;
			default:
				break;
			}
			RedIndicatorManager.setPushTeamMsg(false);
			EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_TEAM_MSG));
			break;
		// 私聊消息
		case PushSettings.PUSH_TYPE_PRIVATE_CHAT:
			switch (type) {
			case PrivateChatMessage.TYPE_PRIVATE_CHAT:
				PrivateChatMessage.mChatMsgCount = 0;
				break;
			default:
				break;
			}
			
			RedIndicatorManager.setPushPrivateChat(false);
			EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_CHAT_MSG));
			break;

		default:
			break;
		}
	}
}
