/*
 * Filters a pushed campaign message by app version code and channel, then builds the intent its
 * notification opens. setData must fill the fields before handleMessage runs. With nothing set,
 * both filters are skipped and the fallback route opens LoginMainActivity. There are four routes:
 * the login screen, a named activity with extra parameters, an external browser, or
 * BrowserActivity showing the URL with the campaign texts.
 */
package com.qihoo.lotterymate.push.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.push.notification.MyNotificationUtil;
import com.qihoo.lotterymate.push.provider.PushActivityMessageProvider;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.HashMap;

public class PushActivityMessage extends NotificationMessage {


	private String mMsgId;
	
	private String mChannels;
	private String mVersions;
	
	private String mNotifyTitle;
	private String mNotifyContent;
	
	private String mTitle;
	private String mBtnText;
	private String mUrl;
	private String mActivityName;
	private int mCode;
	
	
	private static final String PUSH_DIALOG = "com.qihoo.lotteryjc.activity.PushDialogActivity";
	/**
	 * Marks an open range in mVersions: "..N" means only codes below N, and "N.." means only codes
	 * above N. Its two characters are stripped before parsing.
	 */
	private static final String MORE = "..";
	private HashMap<String, String> activityParams;
	
	public PushActivityMessage(String messageId) {
		super(messageId);
	}

	@Override
	public void handleMessage(Context context) {
		int curVersion = AppUtils.getVersionCode();
		
		// 先判断 版本限定
		if (!TextUtils.isEmpty(mVersions)) {
			if (mVersions.startsWith(MORE)) {
				// Example: "..120" on version 120 returns here, while 119 goes on. A bound that
				// isn't an integer throws NumberFormatException out of handleMessage.
				int version = Integer.valueOf(mVersions.substring(2));
				if (curVersion >= version) {// 只限定小于当前版本的，则大于当前版本，直接返回
					return;
				}
			} else if (mVersions.endsWith(MORE)) {
				Integer version = Integer.valueOf(mVersions.substring(0, mVersions.length() - 2));
				// Example: "120.." lets 121 through but stops 120 and below.
				if (curVersion <= version) {
					return;
				}
			} else {
				// Without ".." this is a comma-separated list of codes. "120,130" matches 120,
				// but not 12 or 13.
				boolean matched = false;
				for (String v : mVersions.split(",")) {
					if (v.trim().equals(String.valueOf(curVersion))) {
						matched = true;
						break;
					}
				}
				if (!matched) {// 该版本未包含此版本
					return;
				}
			}
		}

		// 再判断 渠道
		if (!TextUtils.isEmpty(mChannels) && !mChannels.contains(AppUtils.getChannel())) {
			// 当前版本不存在该渠道
			return;
		}
		
		Intent toActivity = null;
		if (TextUtils.isEmpty(mUrl)) { // 没有链接地址
			if (TextUtils.isEmpty(mActivityName)) { // 没有Activity，则跳转到首页，不用加code
				toActivity = new Intent(context, LoginMainActivity.class);
				// setFlags replaces any earlier flags. NEW_TASK and CLEAR_TOP are added again at
				// the end, so this route ends with CLEAR_TOP, SINGLE_TOP and NEW_TASK.
				toActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				toActivity.putExtra("KEY_FROM_NOTIFICATION", true);
			} else { // 后期 Activity 的拓展
				toActivity = CommonUtils.getIntentByName(mActivityName, context);
				if (toActivity == null) {
					// When the named activity can't be resolved, the fixed PUSH_DIALOG class is
					// tried instead. Its intent gets neither activityParams nor the
					// KEY_FROM_NOTIFICATION extra, and if it also yields null, no notification is
					// sent.
					toActivity = CommonUtils.getIntentByName(PUSH_DIALOG, context);
				}else{
					// Action链接传递的参数
					if (activityParams != null && !activityParams.isEmpty()) {
						for (String key : activityParams.keySet()) {
							toActivity.putExtra(key, activityParams.get(key));
						}
					}
					toActivity.putExtra("KEY_FROM_NOTIFICATION", true);
				}
			}
		} else { // 有可现实的链接，才放
			// A plain substring test: any URL containing "jump=browser" opens through ACTION_VIEW
			// in whichever app handles it, rather than in BrowserActivity.
			if (mUrl.contains("jump=browser")) { // 使用外部浏览器跳转
				toActivity = new Intent();
				toActivity.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mUrl);
				toActivity.setData(content_url);
				toActivity.putExtra("KEY_FROM_NOTIFICATION", true);
			} else {
				toActivity = new Intent(context, BrowserActivity.class);
				toActivity.putExtra(PushActivityMessageProvider.KEY_NOTIFY_TITLE_, mNotifyTitle);
				toActivity.putExtra(PushActivityMessageProvider.KEY_NOTIFY_CONTENT, mNotifyContent);
				toActivity.putExtra(PushActivityMessageProvider.KEY_TITLE, mTitle);
				toActivity.putExtra(PushActivityMessageProvider.KEY_URL, mUrl);
				toActivity.putExtra(PushActivityMessageProvider.KEY_BUTTON_TEXT, mBtnText);
				toActivity.putExtra(PushActivityMessageProvider.KEY_ACTIVITY_NAME, mActivityName);
				toActivity.putExtra(PushActivityMessageProvider.KEY_CODE, mCode);
				toActivity.putExtra("is_show_header", false);
				toActivity.putExtra("is_pullable", false);
				toActivity.putExtra("KEY_FROM_NOTIFICATION", true);
			}
		}
		
		// 一切设置就绪
		if (toActivity != null) {
			// Every non-null intent from the routes above gets these flags before being handed to
			// the notification.
			toActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MyNotificationUtil.sendNormalMessageNotification(context, messageId, messageType, mMsgId, mNotifyTitle, mNotifyContent, toActivity);
		}
	}

	
	public void setData(String mMsgId, String mVersions, String mChannels, int mCode, String mNotifyTitle, String mNotifyContent,
			String mTitle, String mUrl, String mBtnText, String mActivityName, HashMap<String, String> activityParams) {
		this.mMsgId = mMsgId;
		this.mVersions = mVersions;
		this.mChannels = mChannels;
		this.mCode = mCode;
		this.mNotifyTitle = mNotifyTitle;
		this.mNotifyContent = mNotifyContent;
		this.mTitle = mTitle;
		this.mUrl = mUrl;
		this.mBtnText = mBtnText;
		this.mActivityName = mActivityName;
		this.activityParams = activityParams;
	}

	@Override
	public String toString() {
		// Concatenating with "" makes a null title print as "null" instead of throwing.
		return "" + mTitle;
	}
}
