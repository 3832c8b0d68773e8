/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns the value
 * only when the object is non-null and has the key. Otherwise, or when the conversion throws, it
 * returns a fixed default: an empty string, false, 0, or a new empty array or object.
 */
package com.qihoo.lotterymate.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static String getJsonString(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getString(key);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean getJsonBoolean(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getBoolean(key);
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * defValue is kept when the key is missing or cannot be read as an int; e.g. a stored value
     * "abc" returns defValue.
     */
    public static int getJsonInt(JSONObject jsonObj, String key, int defValue) {
        int result = defValue;
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                result = jsonObj.getInt(key);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int getJsonInt(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getInt(key);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static double getJsonDouble(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getDouble(key);
            }
        } catch (Exception e) {
        }
        return 0.0;
    }

    public static long getJsonLong(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getLong(key);
            }
        } catch (Exception e) {
        }
        return 0l;
    }


    public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getJSONArray(key);
            }
        } catch (Exception e) {
        }
        // A fresh empty array lets callers loop without null checks; items added to it are not
        // stored in jsonObj.
        return new JSONArray();
    }

    public static boolean isEmpty(JSONObject jsonObj, String key) {
        try {
            // isNull is true for a missing key or a JSON null, so the result is true only when the
            // key holds a non-null value.
            if (jsonObj != null && !jsonObj.isNull(key)) {
                if (jsonObj.has(key)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static JSONObject getJsonObject(JSONObject jsonObj, String key) {
        try {
            if (jsonObj != null && jsonObj.has(key)) {
                return jsonObj.getJSONObject(key);
            }
        } catch (Exception e) {
        }
        // Same fallback as getJsonArray: a new, detached empty object.
        return new JSONObject();
    }

}
