package com.qihoo.lotterymate.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.lotterymate.push.message.SocialGroupMessage;

/**
 * 删除通知的处理方法
 */
public class SocialNotificationDeleteReceiver extends BroadcastReceiver {
	public static final String SOCIAL_NOTIFICATION_DELETE_ACTION = "com.qihoo.lotterymate.notification.social.Delete";
	public static final String INTENT_KEY_TYPE = "type";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing type reads as -1 and is ignored. Codes 1, 2 and 3 reset the support, reply and
		// at counters; other codes change nothing.
		int type = intent.getIntExtra(INTENT_KEY_TYPE, -1);
		if (type >= 0) {
			switch (type) {
			case 2:
				SocialGroupMessage.replyMsgCount = 0;
				break;
			case 3:
				SocialGroupMessage.atMsgCount = 0;
				break;
			case 1:
				SocialGroupMessage.supportMsgCount = 0;
				break;

			default:
				break;
			}
		}
	}

}
