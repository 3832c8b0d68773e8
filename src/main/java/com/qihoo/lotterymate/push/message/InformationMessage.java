/*
 * A push message whose setters receive the parsed payload; handleMessage turns it into a
 * status-bar notification that opens the link in BrowserActivity.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

/**
 * 资讯推送：通知栏显示标题和简介，点击打开资讯链接
 */
public class InformationMessage extends NotificationMessage {

	private String simpleDes;
	private String time;
	private String title;
	private String url;
	private int type;

	public InformationMessage(String messageId) {
		super(messageId);
	}

	@Override
	public void handleMessage(Context context) {
		// Without a url there is nothing to open, so no notification is posted at all.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra(BrowserActivity.INTENT_KEY_URL, url);
		// The browser opens without its header and with pull disabled.
		intent.putExtra(BrowserActivity.INTENT_KEY_ISSHOWHEADER, false);
		intent.putExtra(BrowserActivity.INTENT_KEY_ISPULLABLE, false);
		// Marks the launch as coming from a notification.
		intent.putExtra("KEY_FROM_NOTIFICATION", true);
		// NEW_TASK is needed because the context may not be an activity; CLEAR_TOP reuses an
		// existing browser instance in the task and clears the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// time 为秒，无效时通知显示当前时间
		long showTime = NumberFormatUtil.parseLongFromStringDefaultMinus(time) * 1000;
		// Passes the inherited messageId and messageType along with the local type. For example, a
		// time of "1500000000" gives a showTime of 1500000000000.
		MyNotificationUtil.sendNormalMessageNotification(context, messageId, messageType, type, null,
				title, simpleDes, showTime, intent);
	}

	public void setSimpleDes(String simpleDes) {
		this.simpleDes = simpleDes;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}
}
