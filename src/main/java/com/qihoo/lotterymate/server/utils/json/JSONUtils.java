/*
 * Classifies a string by its first character only ('{' object, '[' array); null, empty, leading
 * whitespace or anything else gives TYPE_ERROR, without parsing.
 */
package com.qihoo.lotterymate.server.utils.json;

public class JSONUtils {
    public static JSONType getJsonType(String jsonStr) {
        JSONType jsonType = JSONType.TYPE_ERROR;
        if (null != jsonStr && !jsonStr.equals("")) {
            if (jsonStr.startsWith("{")) {
                jsonType = JSONType.TYPE_OBJECT;
            } else if (jsonStr.startsWith("[")) {
                jsonType = JSONType.TYPE_ARRAY;
            }
        }
        return jsonType;
    }
}
