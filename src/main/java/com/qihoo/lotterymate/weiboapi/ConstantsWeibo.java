/*
 * Holds the app key and redirect address that WeiboManager.getAuthInfo passes to AuthInfo, plus a
 * comma-separated permission scope string.
 */
package com.qihoo.lotterymate.weiboapi;

public interface ConstantsWeibo {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://redirect.example/bang/";
	public static final String SCOPE = 
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
}
