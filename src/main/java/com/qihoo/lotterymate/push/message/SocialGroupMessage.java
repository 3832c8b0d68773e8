/*
 * Turns pushed group-post events (a like, a reply or an @ mention) into notifications for the post
 * owner and raises the matching red indicator. handleMessage maps type to a target activity and
 * requires a logged-in user whose QID equals owner. It then builds the text from getSpecifyText,
 * whose static per-type counters decide between a single-user line and a running total.
 * removeSocialNotifications cancels the three per-type ids built from the same 0xf000 + type
 * numbers.
 */
package com.qihoo.lotterymate.push.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.MyEvent;
import com.qihoo.lotterymate.api.RedIndicatorType;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.activity.MyPostsListActivity;
import com.qihoo.lotterymate.group.activity.ReplyMeListActivity;
import com.qihoo.lotterymate.group.activity.SupportMeListActivity;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.RedIndicatorManager;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SocialGroupMessage extends NotificationMessage {

	public final static int TYPE_SUPPORT_ME = 0x01;
	public final static int TYPE_REPLY_ME = 0x02;
	public final static int TYPE_AT_ME   = 0x03;
	
	public final static String SINGLE_SUPPORT_TIP_FORMAT = "%s赞了您的贴子";
	public final static String MULTIPLE_SUPPORT_TIP_FORMAT = "您的贴子得到了%d个赞";
	
	public final static String SINGLE_REPLY_TIP_FORMAT = "%s回复了您的贴子";
	public final static String MULTIPLE_REPLY_TIP_FORMAT = "您的贴子得到了%d个回复";
	
	public final static String SINGLE_AT_TIP_FORMAT = "%s@了您";
	public final static String MULTIPLE_AT_TIP_FORMAT = "%d个人@了您";
		
	private String user;
	private String time;
	private String owner;
	// 消息类型
	private int type;
	
	/**
	 * Shared across all instances and public. Each counts notifications of its type and decides
	 * which format getSpecifyText uses.
	 */
	public static int supportMsgCount = 0;
	public static int replyMsgCount = 0;
	public static int atMsgCount = 0;
	
	
	
	public SocialGroupMessage(String messageId) {
		super(messageId);
	}
	
	@Override
	public void handleMessage(Context context) {
		// 检测是否处理用户符合，如果用户被切换，不应该显示通知
		Class<?> callClass = getSpecifyClass(type);
		// Types other than the three constants map to null here and are dropped before the login
		// check.
		if (callClass != null) {
			if (UserSessionManager.isUserLoggedIn()){
				// owner must be non-empty and equal the current QID. So a message addressed to an
				// account that has since logged out or switched shows nothing.
				if (!TextUtils.isEmpty(owner) && owner.equals(UserSessionManager.getInstance().getQID())){
					Intent toCenterMsg = new Intent();
					toCenterMsg.setClass(context, callClass);
					toCenterMsg.putExtra("KEY_FROM_NOTIFICATION", true);
					toCenterMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The tag is type + 0xf000 as a string (61441, 61442 or 61443), one per type,
					// matching the numbers removeSocialNotifications cancels. The time argument is
					// 0.
					MyNotificationUtil.sendNormalMessageNotification(context,
							messageId, messageType, type, "" + (type + 0xf000),
							"足球帮", getSpecifyText(type, user), 0L, toCenterMsg);	
					// Only reached for the three known types, since others left handleMessage at
					// the null class check. So every path sets one indicator and posts one event.
					switch(type){
					case TYPE_SUPPORT_ME:
						RedIndicatorManager.setPushSupportMe(true);
						EventBus.getDefault().post(
								new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_SUPPORT_ME, true));
						break;
					case TYPE_REPLY_ME:
						RedIndicatorManager.setPushReplyMe(true);
						EventBus.getDefault().post(
								new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_REPLY_ME, true));
						break;
					case TYPE_AT_ME:
						RedIndicatorManager.setPushAtMe(true);
						EventBus.getDefault().post(
								new MyEvent.RedIndicatorEvent(RedIndicatorType.TYPE_AT_ME, true));
						break;
					}
				}
			}
		}		
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	private static Class<?> getSpecifyClass(int type){
		Class<?> callClass = null;
		switch(type){
		case TYPE_SUPPORT_ME:
			callClass = SupportMeListActivity.class;
			break;
		case TYPE_REPLY_ME:
			callClass = ReplyMeListActivity.class;
			break;
		case TYPE_AT_ME:
			callClass = MyPostsListActivity.class;
			break;
		default:
			break;
		}
	
		return callClass;
	}
	
	/**
	 * Each call increments the counter for its type, so it must run once per notification.
	 * Example: the first like formats SINGLE_SUPPORT_TIP_FORMAT with user, and the second, with
	 * supportMsgCount now 2, gives MULTIPLE_SUPPORT_TIP_FORMAT with 2.
	 */
	private String getSpecifyText(int type, String user){
		String msg = "";
		
		if (type == TYPE_AT_ME){
			atMsgCount += 1;
			if (atMsgCount == 1){
				msg = String.format(SINGLE_AT_TIP_FORMAT, user);
			}else{
				msg = String.format(Locale.getDefault(), MULTIPLE_AT_TIP_FORMAT, atMsgCount);
			}
		}else if (type == TYPE_SUPPORT_ME){
			supportMsgCount += 1;
			if (supportMsgCount == 1){
				msg = String.format(SINGLE_SUPPORT_TIP_FORMAT, user);
			}else{
				msg = String.format(Locale.getDefault(), MULTIPLE_SUPPORT_TIP_FORMAT, supportMsgCount);
			}
		}else if (type == TYPE_REPLY_ME){
			replyMsgCount += 1;
			if (replyMsgCount == 1){
				msg = String.format(SINGLE_REPLY_TIP_FORMAT, user);
			}else{
				msg = String.format(Locale.getDefault(), MULTIPLE_REPLY_TIP_FORMAT, replyMsgCount);
			}
			
		}else{// 不支持的消息
			msg ="";
		}
	
		return msg;
	}
	
	public static void removeSocialNotifications(){
		try {
			// Uses the application context, so it can be called without a Context. Any exception
			// is caught and only logged.
			NotificationManager manger = (NotificationManager) App.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manger.cancel(0xf000 + TYPE_AT_ME);
			manger.cancel(0xf000 + TYPE_REPLY_ME);
			manger.cancel(0xf000 + TYPE_SUPPORT_ME);
		} catch (Exception e) {
			Log.d(SocialGroupMessage.class, e.getCause());
		}
	}

}
