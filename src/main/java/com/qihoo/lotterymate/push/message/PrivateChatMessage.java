/*
 * Shows a notification for an incoming private chat and raises the chat red indicator. This
 * happens only when the logged-in user's QID matches mPushId. Titles come from getSpecifyText,
 * which bumps the static mChatMsgCount: the first message shows its own text and later ones show a
 * count.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.RedIndicatorType;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.privatechat.FriendListActivity;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.RedIndicatorManager;

import de.greenrobot.event.EventBus;

public class PrivateChatMessage extends NotificationMessage {

	public final static int TYPE_PRIVATE_CHAT = 0x01;

	private int mType;
	private int mMsgId;
	private String mPushId;
	
	private String mMsgContent;
	private long mMsgTime;

	/**
	 * Shared across all instances. getSpecifyText increments it, and setChatMsgCount overwrites it
	 * even though that setter is called on an instance.
	 */
	public static int mChatMsgCount = 0;
	
	public PrivateChatMessage(String messageId) {
		super(messageId);
	}

	@Override
	public void handleMessage(Context context) {
		// equals is called on the QID, so a null mPushId simply fails the match.
		if (UserSessionManager.isUserLoggedIn() && UserSessionManager.getInstance().getQID().equals(mPushId)){
			if (mType == TYPE_PRIVATE_CHAT){
				Intent toPrivateChat = new Intent();
				toPrivateChat.setClass(context,FriendListActivity.class);
				toPrivateChat.putExtra("KEY_FROM_NOTIFICATION", true);
				toPrivateChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The tag is String.valueOf(0xf000 + mType), so every private-chat notification
				// uses "61441". The title is computed here, so getSpecifyText runs once per shown
				// notification.
				MyNotificationUtil.sendNormalMessageNotification(context, messageId, messageType, mType, String.valueOf(0xf000 + mType), getSpecifyText(mType, mMsgContent), "点击查看，回复你的球友吧！", mMsgTime, toPrivateChat);
				RedIndicatorManager.setPushPrivateChat(true);
				EventBus.getDefault().post(new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_CHAT_MSG, true));
			}
		}
	}
	
	private String getSpecifyText(int type, String text){
		String msg = text;
		
		if (type == TYPE_PRIVATE_CHAT){
			mChatMsgCount += 1;
			// Example: with the counter at 0, the first message sets it to 1 and keeps its own
			// text. The second sets it to 2 and uses the formatted resource string with 2.
			if (mChatMsgCount != 1){
				msg = CommonUtils.getResString(R.string.mutil_private_chat_msg, mChatMsgCount);
			}
		}else{// 不支持的消息
			msg ="";
		}
	
		return msg;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getMsgContent() {
		return mMsgContent;
	}

	public void setMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public void setMsgTime(long mMsgTime) {
		this.mMsgTime = mMsgTime;
	}

	public int getMsgId() {
		return mMsgId;
	}

	public void setMsgId(int mMsgId) {
		this.mMsgId = mMsgId;
	}

	public String getPushId() {
		return mPushId;
	}

	public void setPushId(String mPushId) {
		this.mPushId = mPushId;
	}

	public int getChatMsgCount() {
		return mChatMsgCount;
	}

	public void setChatMsgCount(int mChatMsgCount) {
		PrivateChatMessage.mChatMsgCount = mChatMsgCount;
	}
	
}
