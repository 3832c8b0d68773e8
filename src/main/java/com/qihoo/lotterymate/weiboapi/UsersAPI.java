/*
 * Wraps the Weibo users/show endpoint. show builds parameters keyed by the app key, adds the user
 * id and sends a GET through the base class. The base class attaches the access token and passes
 * the listener on.
 */
package com.qihoo.lotterymate.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户信息接口
 */
public class UsersAPI extends AbsOpenAPI {

    private static final String USERS_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 根据用户ID获取用户信息
     *
     * @param uid      需要查询的用户ID
     * @param listener 异步请求回调接口
     */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put("uid", uid);
        requestAsync(USERS_SHOW_URL, params, "GET", listener);
    }
}
