package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

import stubs.signin.SignInActivity;

/**
 * Stand-in for the Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler). There is
 * no Weibo app here: authorize opens the stand-in sign-in page for a result, and authorizeCallBack,
 * which the caller's onActivityResult calls, completes the authorization for the local Weibo
 * account (a uid made once for this install, a fresh token) or reports the cancel.
 */
public class SsoHandler {

    private static final int REQUEST_AUTHORIZE = 32001;
    private static final String EXPIRES_IN = "157679999";
    private static final String PREFS = "weibo_local_account";

    private final Activity activity;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("uid", uid).apply();
        }
        Bundle result = new Bundle();
        result.putString("uid", uid);
        result.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        result.putString("expires_in", EXPIRES_IN);
        activity.startActivityForResult(new Intent(activity, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_TITLE, "微博登录")
                .putExtra(SignInActivity.EXTRA_ACCOUNT, "微博用户" + uid.substring(uid.length() - 4))
                .putExtra(SignInActivity.EXTRA_RESULT, result), REQUEST_AUTHORIZE);
    }

    /**
     * Acts only on the result of its own authorize request.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTHORIZE || listener == null) {
            return;
        }
        WeiboAuthListener l = listener;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            l.onComplete(data.getExtras());
        } else {
            l.onCancel();
        }
    }
}
