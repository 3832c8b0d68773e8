/*
 * Handles the Weibo authorization result. On success the returned bundle is parsed into an access
 * token and stored in WeiboManager; a cancel or an error only shows a toast.
 */
package com.qihoo.lotterymate.weiboapi;

import android.os.Bundle;

import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class AtherListener implements WeiboAuthListener {

	@Override
	public void onCancel() {
		AppToastUtil.showToast("用户退出");
	}

	@Override
	public void onComplete(Bundle values) {
		WeiboManager.setAccessToken(Oauth2AccessToken.parseAccessToken(values));
		
	}

	@Override
	public void onWeiboException(WeiboException e) {
		AppToastUtil.showToast(e.getMessage());
	}

}
