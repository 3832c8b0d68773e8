/*
 * Keeps the app's red badge flags, a dynamic count and a cached message-count model in a dedicated
 * SharedPreferences file. Every accessor goes through one lazily built helper, so the values
 * persist across launches and every caller sees the same ones. When nothing has been stored,
 * getters fall back to false, 0 or null.
 */
package com.qihoo.lotterymate.utils;

import android.content.SharedPreferences;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.group.model.MsgNumModel;
import com.qihoo.lotterymate.sharedPref.SharedPreferencesHelper;

public class RedIndicatorManager {
    /**
     * Built on first use, then reused by every accessor.
     */
    private static SharedPreferencesHelper sHelper;
    /**
     * Preferences file name; changing it starts from an empty file and leaves the old values
     * unread.
     */
    private static final String NAME = "com.qihoo.lotterymate.red.indicator";

    /**
     * Each key is the name its value is stored under, so renaming one makes values already saved
     * unreachable.
     */
    public static final String KEY_MINE = "Mine";
    public static final String KEY_PRAISE_ME = "praiseNum";
    public static final String KEY_REPLY_ME = "replyMe";
    public static final String KEY_PRIVATE_CHAT = "privateChat";
    public static final String KEY_TEAM_MESSAGE = "TeamMessage";
    public static final String KEY_TEAM_DYNAMIC = "TeamDynamic";
    public static final String KEY_FANS_NUM = "FansNum";
    public static final String KEY_AT_ME = "AtMe";
    /**
     * The push-prefixed keys are separate entries from their non-push counterparts, so setting one
     * leaves the other unchanged.
     */
    public static final String KEY_PUSH_PRIVATE_CHAT = "pushPrivateChat";
    public static final String KEY_PUSH_AT_ME = "pushAtMe";
    public static final String KEY_PUSH_REPLY_ME = "pushReplyMe";
    public static final String KEY_PUSH_SUPPORT_ME = "pushSupportMe";
    public static final String KEY_PUSH_TEAM_MSG = "PushTeamMsg";
    public static final String KEY_MSG_NUMBER_DATA = "msgNumberData";

    /**
     * App.getContext() must already be usable on the first call, because the preferences file is
     * opened here.
     */
    private static SharedPreferencesHelper getHelper() {
        if (sHelper == null) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    /**
     * Returns false until true has been stored through setMineTabRedIndicator.
     */
    public static boolean getMineTabRedIndicator() {
        return getHelper().getBoolean(KEY_MINE, false);
    }

    public static void setMineTabRedIndicator(boolean status) {
        getHelper().setBoolean(KEY_MINE, status);
    }

    public static boolean getPraiseMe() {
        return getHelper().getBoolean(KEY_PRAISE_ME, false);
    }

    public static void setPraiseMe(boolean status) {
        getHelper().setBoolean(KEY_PRAISE_ME, status);
    }

    public static boolean getReplyMe() {
        return getHelper().getBoolean(KEY_REPLY_ME, false);
    }

    public static void setReplyMe(boolean status) {
        getHelper().setBoolean(KEY_REPLY_ME, status);
    }

    /**
     * @return 私聊
     */
    public static boolean getPrivateChat() {
        return getHelper().getBoolean(KEY_PRIVATE_CHAT, false);
    }

    public static void setPrivateChat(boolean status) {
        getHelper().setBoolean(KEY_PRIVATE_CHAT, status);
    }

    public static boolean getTeamMsg() {
        return getHelper().getBoolean(KEY_TEAM_MESSAGE, false);
    }

    public static void setTeamMsg(boolean status) {
        getHelper().setBoolean(KEY_TEAM_MESSAGE, status);
    }

    /**
     * Stores a count rather than a flag, and reads 0 when never set.
     */
    public static int getDynamicNum() {
        return getHelper().getInteger(KEY_TEAM_DYNAMIC, 0);
    }

    public static void setDynamicNum(int num) {
        getHelper().setInteger(KEY_TEAM_DYNAMIC, num);

    }

    /**
     * KEY_FANS_NUM holds only a boolean here, not a count.
     */
    public static boolean getFans() {
        return getHelper().getBoolean(KEY_FANS_NUM, false);
    }

    public static void setFans(boolean status) {
        getHelper().setBoolean(KEY_FANS_NUM, status);
    }

    /**
     * @return @我 的消息
     */
    public static boolean getAtMe() {
        return getHelper().getBoolean(KEY_AT_ME, false);
    }

    public static void setAtMe(boolean status) {
        getHelper().setBoolean(KEY_AT_ME, status);
    }

    /**
     * Reads pushPrivateChat, a flag kept apart from the privateChat one behind getPrivateChat.
     */
    public static boolean getPushPrivateChat() {
        return getHelper().getBoolean(KEY_PUSH_PRIVATE_CHAT, false);
    }

    public static void setPushPrivateChat(boolean status) {
        getHelper().setBoolean(KEY_PUSH_PRIVATE_CHAT, status);
    }

    public static boolean getPushAtMe() {
        return getHelper().getBoolean(KEY_PUSH_AT_ME, false);
    }

    public static void setPushAtMe(boolean status) {
        getHelper().setBoolean(KEY_PUSH_AT_ME, status);
    }

    public static boolean getPushReplyMe() {
        return getHelper().getBoolean(KEY_PUSH_REPLY_ME, false);
    }

    public static void setPushReplyMe(boolean status) {
        getHelper().setBoolean(KEY_PUSH_REPLY_ME, status);
    }

    public static boolean getPushSupportMe() {
        return getHelper().getBoolean(KEY_PUSH_SUPPORT_ME, false);
    }

    public static void setPushSupportMe(boolean status) {
        getHelper().setBoolean(KEY_PUSH_SUPPORT_ME, status);
    }

    public static boolean getPushTeamMsg() {
        return getHelper().getBoolean(KEY_PUSH_TEAM_MSG, false);
    }

    public static void setPushTeamMsg(boolean status) {
        getHelper().setBoolean(KEY_PUSH_TEAM_MSG, status);
    }

    public static MsgNumModel getMsgNum() {
        // The stored object must be a MsgNumModel, or the cast throws ClassCastException. null is
        // passed to the helper as the fallback for a missing entry.
        return (MsgNumModel) getHelper().getSerializable(KEY_MSG_NUMBER_DATA, null);
    }

    public static void setMsgNum(MsgNumModel model) {
        // Saved through the helper's serializable support, and getMsgNum reads it back from the
        // same key.
        getHelper().setSerializable(KEY_MSG_NUMBER_DATA, model);
    }

}
