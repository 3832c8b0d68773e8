package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

import stubs.signin.SignInActivity;

/**
 * Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent). There is no QQ app here:
 * login opens the stand-in sign-in page for request code 11101, and the caller's onActivityResult
 * hands the result to onActivityResultData, which answers the listener with the local QQ account
 * (an open id made once for this install, a fresh access token) or reports the cancel.
 */
public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final String EXPIRES_IN = "7776000";
    private static final String PREFS = "tencent_local_account";

    private final Context context;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * In this stub appId is ignored, unlike the QQ SDK, which keeps the app id and sends it with
     * its login and profile requests.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    /**
     * In this stub scope is ignored, unlike the QQ SDK, which asks the user to grant the
     * permissions that scope names.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String localOpenId = prefs.getString("openid", null);
        if (localOpenId == null) {
            localOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            prefs.edit().putString("openid", localOpenId).apply();
        }
        String json;
        try {
            json = new JSONObject().put("ret", 0).put("openid", localOpenId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US))
                    .put("expires_in", EXPIRES_IN).toString();
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
            return -1;
        }
        Bundle result = new Bundle();
        result.putString("key_response", json);
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TITLE, "QQ登录")
                .putExtra(SignInActivity.EXTRA_ACCOUNT, "QQ用户" + localOpenId.substring(localOpenId.length() - 4))
                .putExtra(SignInActivity.EXTRA_RESULT, result), REQUEST_LOGIN);
        return 0;
    }

    /**
     * Answers the listener for a login result; false when the request code is not the login's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handleResultData(data, listener);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据解析错误", response));
        }
    }
}
