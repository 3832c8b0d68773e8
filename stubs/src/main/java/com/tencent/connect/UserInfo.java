package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo). QQ's servers are not
 * reachable: the profile of the signed-in local account is answered on the main thread, its
 * nickname made from the open id and no gender or picture.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || TextUtils.isEmpty(token.openId) || TextUtils.isEmpty(token.accessToken)) {
                    listener.onError(new UiError(100030, "未登录", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                            .put("nickname", "QQ用户" + token.openId.substring(token.openId.length() - 4))
                            .put("gender", "").put("figureurl_qq_1", "").put("figureurl_qq_2", ""));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
