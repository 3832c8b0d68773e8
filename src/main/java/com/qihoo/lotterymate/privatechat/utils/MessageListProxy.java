/*
 * Stores, per chat partner qid, the id of the last message in a dedicated SharedPreferences file,
 * using the qid itself as the key.
 */
package com.qihoo.lotterymate.privatechat.utils;

import android.content.SharedPreferences;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.sharedPref.SharedPreferencesHelper;

public class MessageListProxy {
    public static final String NAME = "com.qihoo.lottery.direct.messagelist";
    private static SharedPreferencesHelper sHelper;

    /**
     * The helper is created on first use from App.getContext, so the application context must be
     * available before any call.
     */
    private static SharedPreferencesHelper getHelper() {
        if (sHelper == null) {
            SharedPreferences sp = SharedPreferencesHelper.createSharedPreferences(App.getContext(), NAME);
            sHelper = new SharedPreferencesHelper(sp);
        }
        return sHelper;
    }

    /**
     * 获取最后一条消息的id
     * @param qid qid
     * @return id
     */
    public static int getLastMsgId(String qid) {
        // Returns 0 when no id has been saved for this qid.
        return getHelper().getInteger(qid, 0);
    }

    /**
     * 存储每个最后一条消息的id
     * @param qid qid
     * @param id id
     */
    public static void saveLastMsgId(String qid, int id) {
        getHelper().setInteger(qid, id);
    }
}
