package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Weibo SDK's request parameters (com.sina.weibo.sdk.net.WeiboParameters): the
 * app key and the named values of one Open API request.
 */
public class WeiboParameters {

    private final String appKey;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    public String get(String key) {
        return values.get(key);
    }
}
