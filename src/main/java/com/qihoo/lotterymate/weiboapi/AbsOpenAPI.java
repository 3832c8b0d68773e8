/*
 * Holds the context, app key and OAuth token that Weibo API wrappers share. requestAsync sends
 * their requests through the SDK's async runner with the token added as access_token. Subclasses
 * build the parameters and call requestAsync.
 */
package com.qihoo.lotterymate.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博开放接口的基类：每个请求都带上当前授权的access_token。
 */
public abstract class AbsOpenAPI {

    protected Context mContext;
    protected String mAppKey;
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Writes the token into the caller's params object before sending.
        params.put("access_token", mAccessToken.getToken());
        new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
    }
}
