/*
 * Deletes every entry in the private preferences file holding Weibo authorization data, using a
 * synchronous commit.
 */
package com.qihoo.lotterymate.weiboapi;

import android.content.Context;

/**
 * 微博授权信息的本地存储
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /**
     * 清空本地保存的授权信息
     */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
