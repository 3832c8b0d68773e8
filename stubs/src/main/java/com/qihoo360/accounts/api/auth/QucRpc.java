package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.MD5Util;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the 360 account SDK's RPC client (com.qihoo360.accounts.api.auth.QucRpc). The 360
 * account server is not reachable, so the calls are answered on this device: sending an SMS code
 * succeeds, and signing in (CommonAccount.login, CommonAccount.register, CommonAccount.findAccountPwd)
 * completes for the local identity of the account named in the request: a qid derived from the
 * account name, fresh Q and T session cookies, and the profile fields the callers read. The answer
 * reaches the listener on the given Looper.
 */
public class QucRpc {

    /** An answer that carries an error code, as opposed to a failed request. */
    private static final int ERROR_TYPE_RESPONSE = 10000;
    private static final int ERROR_CODE_NO_ACCOUNT = 1;
    private static final int ERROR_CODE_UNKNOWN_METHOD = 2;

    private final Handler handler;
    private final IQucRpcListener listener;

    public QucRpc(Context context, ClientAuthKey authKey, Looper looper, IQucRpcListener listener) {
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    public void request(String method, List<NameValuePair> params, Map<String, String> cookies,
            Map<String, String> headers) {
        request(method, params, cookies, headers, null, null);
    }

    /**
     * @param resultKey the key of the answer's JSON object that the caller reads (the stand-in's
     *                  answers carry the object itself)
     */
    public void request(final String method, List<NameValuePair> params, Map<String, String> cookies,
            Map<String, String> headers, String cryptMethod, String resultKey) {
        final Map<String, String> values = new HashMap<String, String>();
        if (params != null) {
            for (NameValuePair pair : params) {
                values.put(pair.getName(), pair.getValue());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                answer(method, values);
            }
        });
    }

    private void answer(String method, Map<String, String> values) {
        String account = values.get("account");
        if (TextUtils.isEmpty(account)) {
            listener.onRpcError(ERROR_TYPE_RESPONSE, ERROR_CODE_NO_ACCOUNT, "请输入账号", null);
            return;
        }
        try {
            if ("CommonAccount.sendSmsCode".equals(method)) {
                listener.onRpcSuccess(new RpcResponseInfo(new JSONObject().put("errno", 0), new HashMap<String, String>()));
            } else if ("CommonAccount.login".equals(method) || "CommonAccount.register".equals(method)
                    || "CommonAccount.findAccountPwd".equals(method)) {
                listener.onRpcSuccess(signIn(account));
            } else {
                listener.onRpcError(ERROR_TYPE_RESPONSE, ERROR_CODE_UNKNOWN_METHOD, "不支持的请求: " + method, null);
            }
        } catch (JSONException e) {
            listener.onRpcError(ERROR_TYPE_RESPONSE, ERROR_CODE_UNKNOWN_METHOD, e.getMessage(), null);
        }
    }

    private static RpcResponseInfo signIn(String account) throws JSONException {
        String qid = String.valueOf(Long.parseLong(MD5Util.getMD5code(account).substring(0, 8), 16));
        boolean email = account.contains("@");
        JSONObject user = new JSONObject();
        user.put("qid", qid);
        user.put("username", account);
        user.put("nickname", account);
        user.put("loginemail", email ? account : "");
        user.put("head_flag", 0);
        user.put("head_pic", "");
        user.put("secemail", email ? account : "");
        if (!email) {
            user.put("secmobile", new JSONObject().put("zone", "86").put("number", account));
        }
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", UUID.randomUUID().toString().replace("-", ""));
        cookies.put("T", UUID.randomUUID().toString().replace("-", ""));
        return new RpcResponseInfo(user, cookies);
    }
}
