/*
 * Five int constants, 0 to 4, naming the message kinds a red indicator can mark.
 */
package com.qihoo.lotterymate.api;

public class RedIndicatorType
{
    public static final int TYPE_TEAM_MSG	= 0;
    public static final int TYPE_SUPPORT_ME	= 1;
    public static final int TYPE_REPLY_ME	= 2;
    public static final int TYPE_AT_ME      = 3;
    public static final int TYPE_CHAT_MSG   = 4;
}
