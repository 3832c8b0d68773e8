package com.qihoo360.accounts.api.auth.p.model;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the 360 account SDK's RPC answer (com.qihoo360.accounts.api.auth.p.model): the
 * answer's JSON object and the cookies it set.
 */
public class RpcResponseInfo {

    private final JSONObject jsonObject;
    private final Map<String, String> cookies;

    public RpcResponseInfo(JSONObject jsonObject, Map<String, String> cookies) {
        this.jsonObject = jsonObject;
        this.cookies = cookies;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }
}
