package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK's asynchronous Open API runner (com.sina.weibo.sdk.net
 * .AsyncWeiboRunner). api.weibo.com is not reachable, so the two calls the app makes are answered
 * on the main thread for the local Weibo account that SsoHandler signed in: users/show (the
 * profile of the uid asked for: a screen name made from the uid, no picture, gender unknown "n")
 * and oauth2/revokeoauth2. A request without access_token fails as the server would.
 */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(answer(url, params));
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }

    private static String answer(String url, WeiboParameters params) throws JSONException {
        if (TextUtils.isEmpty(params.get("access_token"))) {
            throw new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}");
        }
        if (url.contains("/oauth2/revokeoauth2")) {
            return new JSONObject().put("result", "true").toString();
        }
        if (url.contains("/users/show")) {
            String uid = params.get("uid");
            if (TextUtils.isEmpty(uid)) {
                throw new WeiboException("{\"error\":\"miss required parameter (uid)\",\"error_code\":10016}");
            }
            return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
                    .put("screen_name", "微博用户" + uid.substring(Math.max(0, uid.length() - 4)))
                    .put("avatar_large", "").put("gender", "n").toString();
        }
        throw new WeiboException("{\"error\":\"unsupported api\",\"url\":\"" + url + "\"}");
    }
}
