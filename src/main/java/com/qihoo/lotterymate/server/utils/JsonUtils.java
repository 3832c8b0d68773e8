/*
 * Static helpers that read one typed value from an org.json JSONObject without throwing. Each one
 * checks the object for null and the key with has(), then calls the matching getter. Any exception
 * is swallowed, so the caller gets a fallback: "", false, 0, 0.0, a caller-given default, or a new
 * empty JSONArray or JSONObject.
 */
package com.qihoo.lotterymate.server.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 获取json中指定的字符串
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        // The getter throws when it rejects a value. The empty catch turns that into the "" below,
        // so "" can mean a null object, a missing key or an unreadable value.
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getString(key);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取json中指定的boolean
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean getJsonBoolean(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getBoolean(key);
                }
            }
        } catch (Exception e) {
        }
        // A missing key also gives false, so a stored false cannot be told apart from an absent
        // one.
        return false;
    }

    /**
     * 获取json中指定的int，如果没有值则返回默认值
     *
     * @param jsonObject
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getJsonInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getInt(key);
                }
            }
        } catch (Exception e) {
        }
        // Reached when the object is null, the key is absent or the value fails conversion (for
        // example a JSON null or non-numeric text). This lets callers pick a fallback that a plain
        // 0 would hide.
        return defaultValue;
    }

    /**
     * 获取json中指定的int
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static int getJsonInt(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getInt(key);
                }
            }
        } catch (Exception e) {
        }
        // Behaves like the three-argument overload with 0 as the default, so a stored 0 and a
        // missing key look alike.
        return 0;
    }

    /**
     * 获取json中指定的double
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static double getJsonDouble(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getDouble(key);
                }
            }
        } catch (Exception e) {
        }
        return 0.0;
    }

    /**
     * 获取json中指定的long
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static long getJsonLong(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getLong(key);
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 获取json中指定的JSONArray
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getJSONArray(key);
                }
            }
        } catch (Exception e) {
        }
        // A fresh array that is not attached to jsonObject, so items added to it are not written
        // back.
        return new JSONArray();
    }

    /**
     * 判断 json中指定的值是否存在且不为null（存在时返回true）
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean isEmpty(JSONObject jsonObject, String key) {
        boolean res = false;
        try {
            // isNull is true both for a missing key and for a JSON null, so res becomes true only
            // when the object exists and the key maps to a real value.
            if (null != jsonObject && !jsonObject.isNull(key) && jsonObject.has(key)) {
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 获取json中指定的JSONObject
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        try {
            if (null != jsonObject) {
                if (jsonObject.has(key)){
                    return jsonObject.getJSONObject(key);
                }
            }
        } catch (Exception e) {
        }
        // Same detached fallback as getJsonArray: writes to the returned object do not reach
        // jsonObject.
        return new JSONObject();
    }

}
