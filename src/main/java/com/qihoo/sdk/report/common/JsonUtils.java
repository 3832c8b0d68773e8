package com.qihoo.sdk.report.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Puts the value under the key; a null value is kept as JSON null, so the key is always there.
     */
    public static void putField(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            CommonUtils2.log("JsonUtils", key + ":" + e);
        }
    }

    /**
     * Puts the value under the key; a null value leaves the key out.
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        if (value == null) {
            return;
        }
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            CommonUtils2.log("JsonUtils", key + ":" + e);
        }
    }
}
