package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONObject;

public class EventBuilder {

    /**
     * The error record: the stack trace, its level (null for the app's own errors), the time and
     * the app version.
     */
    public static JSONObject buildEvent(String stacktrace, Context context, String level) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "error", stacktrace);
        JsonUtils.put(jsonObject, "level", level);
        JsonUtils.put(jsonObject, "ct", System.currentTimeMillis());
        JsonUtils.put(jsonObject, "vn", CommonUtils2.getAppVersion(context));
        return jsonObject;
    }
}
