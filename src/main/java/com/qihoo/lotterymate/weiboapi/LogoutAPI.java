/*
 * Revokes the current Weibo OAuth grant with a POST to the revoke endpoint. It goes through the
 * SDK base class AbsOpenAPI, which holds the app key and token given to the constructor.
 */
package com.qihoo.lotterymate.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 撤销授权并注销登录。<br/>
     * 
     * @see {@link https://api.weibo.com/oauth2/revokeoauth2}
     * 
     * @param listener          异步请求回调接口
     */
    public void logout(RequestListener listener) {
    	String url = REVOKE_OAUTH_URL;
        // The parameters are built from the app key alone; requestAsync returns at once and
        // reports the outcome through listener.
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(url, params, "POST", listener);
    }
}
