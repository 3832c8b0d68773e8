package com.qihoo.lotterymate.push.utils;

/**
 * 合并推送的通知 id 偏移量.
 * 0xF000 合并
 * 0xF100 team
 * 0xF200 私聊
 */
public class NotifyIdOffsetUtils {

	public static final int SOCIAL_NOTIFY_ID_OFFSET = 0xF000;
	public static final int TEAM_NOTIFY_ID_OFFSET = 0xF100;
	public static final int PRIVATE_CHAT_NOTIFY_ID_OFFSET = SOCIAL_NOTIFY_ID_OFFSET + 0x200;
	
}
