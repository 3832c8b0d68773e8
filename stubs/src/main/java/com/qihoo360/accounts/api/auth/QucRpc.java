package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the 360 account SDK's RPC client (com.qihoo360.accounts.api.auth.QucRpc). It posts
 * the method and its fields as a form to the account server (here the stand-in passport host,
 * http://passport.example/rpc) on a thread of its own, and hands the answer to the listener on the
 * given Looper: an answer with errno 0 becomes onRpcSuccess with the answer's object (or its
 * resultKey member) and the cookies the answer set (Q and T of a sign-in); any other errno becomes
 * onRpcError with the server's errno and errmsg, and a failed request onRpcError of type
 * ERROR_TYPE_NETWORK.
 */
public class QucRpc {

    private static final String SERVER = "http://passport.example/rpc";
    /** An answer that carries an error code, as opposed to a failed request. */
    private static final int ERROR_TYPE_RESPONSE = 10000;
    private static final int ERROR_TYPE_NETWORK = 10001;
    private static final int TIMEOUT_MS = 15000;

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
     * @param resultKey the member of the answer's JSON object that the caller reads, or null for
     *                  the whole object
     */
    public void request(String method, List<NameValuePair> params, final Map<String, String> cookies,
            final Map<String, String> headers, String cryptMethod, final String resultKey) {
        final StringBuilder form = new StringBuilder();
        try {
            append(form, "method", method);
            if (params != null) {
                for (NameValuePair pair : params) {
                    append(form, pair.getName(), pair.getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(form.toString(), cookies, headers, resultKey);
            }
        }, "QucRpc").start();
    }

    private void post(String form, Map<String, String> cookies, Map<String, String> headers, String resultKey) {
        final Map<String, String> set = new HashMap<String, String>();
        final JSONObject answer;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SERVER).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (cookies != null && !cookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> c : cookies.entrySet()) {
                    cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String c : header.getValue()) {
                    String pair = c.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        set.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            answer = new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            error(ERROR_TYPE_NETWORK, 0, e.getMessage());
            return;
        } catch (JSONException e) {
            error(ERROR_TYPE_NETWORK, 0, e.getMessage());
            return;
        }
        final int errno = answer.optInt("errno", -1);
        if (errno != 0) {
            error(ERROR_TYPE_RESPONSE, errno, answer.optString("errmsg"));
            return;
        }
        final JSONObject result = resultKey == null || answer.optJSONObject(resultKey) == null ? answer
                : answer.optJSONObject(resultKey);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRpcSuccess(new RpcResponseInfo(result, set));
            }
        });
    }

    private void error(final int type, final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRpcError(type, code, message, null);
            }
        });
    }

    private static void append(StringBuilder form, String name, String value) throws IOException {
        if (value == null) {
            return;
        }
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }
}
