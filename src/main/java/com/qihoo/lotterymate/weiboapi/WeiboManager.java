/*
 * Keeps Weibo login state in static fields: a lazily built AuthInfo, the current access token and
 * the last UsersAPI. login hands authorization to the SsoHandler, and AtherListener then stores
 * the token through setAccessToken. logout clears the saved data and puts an empty token in its
 * place.
 */
package com.qihoo.lotterymate.weiboapi;

import android.content.Context;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博api接口
 * 
 */
public class WeiboManager {

	private static AuthInfo mAuthInfo;
	
	/**
	 * Built once; later calls ignore their context and return the first instance.
	 */
	public static AuthInfo getAuthInfo(final Context context) {
		if(mAuthInfo == null) {
    		// 创建授权认证信息
    		mAuthInfo = new AuthInfo(context, ConstantsWeibo.APP_KEY, ConstantsWeibo.REDIRECT_URL, null);
    	}
    	
    	return mAuthInfo;
	}
	
	/**
	 * Does nothing when either argument is null.
	 */
	public static void login(SsoHandler ssoHandler, AtherListener listener) {

		if(ssoHandler != null && listener != null) {
			ssoHandler.authorize(listener);
		}
		
	}
	
	public static void logout() {
		// 清空存储的数据
		AccessTokenKeeper.clear(App.getContext());
		accessToken = new Oauth2AccessToken();
	}
	
	private static Oauth2AccessToken accessToken;
	public static Oauth2AccessToken getAccessToken() {
    	// Never returns null; an empty token makes isSessionValid false, which getUserInfo relies
    	// on.
    	if(accessToken == null) {
    		accessToken = new Oauth2AccessToken();
    	}
    	return accessToken;
    }

    public static void setAccessToken(Oauth2AccessToken token){
    	accessToken = token;
    }
    

	
	private static  UsersAPI userApi;
	public static void getUserInfo(RequestListener listener,Context context) {
		if(getAccessToken().isSessionValid()) {
			
			// 获取用户信息接口
			userApi = new UsersAPI(context,ConstantsWeibo.APP_KEY, getAccessToken());
			// parseLong throws NumberFormatException if the stored uid is not a decimal number.
			long uid = Long.parseLong(getAccessToken().getUid());
			userApi.show(uid,listener);
		}else{
			AppToastUtil.showToast("微博登录状态获取错误");
		}
	}
	

}
