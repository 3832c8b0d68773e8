/*
 * Keeps one lazily created Tencent instance for the app and sends login, token restore and
 * user-info requests through it. Each method reaches the SDK through getTencent, so the instance
 * is created on first use with the QQ app id and then reused.
 */
package com.qihoo.lotterymate.tencentapi;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.tencentapi.model.TencentLoginModel;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 类说明：初始化腾讯登录
 */
public class TencentManager {
    private static UserInfo userInfo = null;
    private static Tencent tencent;

    public static Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(ConstantsTencent.APP_ID, App.getContext());
        }
        return tencent;
    }

    public static void initOpenidAndToken(TencentLoginModel model) {
        // Expiry, token and openid must all be non-empty; otherwise the SDK's session is left
        // unchanged.
        if (!TextUtils.isEmpty(model.getExpiresIn()) && !TextUtils.isEmpty(model.getAccessToken()) && !TextUtils.isEmpty(model.getOpenId())) {
            getTencent().setAccessToken(model.getAccessToken(), model.getExpiresIn());
            getTencent().setOpenId(model.getOpenId());
        }
    }

    public static void login(Activity activity, TencentLoginListener listener) {
        // When a session is already valid, no login is started and the listener gets no callback.
        if (!getTencent().isSessionValid()) {
            getTencent().login(activity, "get_user_info", listener);
        }
    }


    /**
     * 获取用户信息
     */
    public static void getUserSimpleInfo(IUiListener listener) {
        // Without a valid session nothing is requested and the listener is never called.
        if (getTencent() != null && getTencent().isSessionValid()) {
            // A new UserInfo is built from the current QQ token on each call.
            userInfo = new UserInfo(App.getContext(), getTencent().getQQToken());
            userInfo.getUserInfo(listener);
        }
    }

}
