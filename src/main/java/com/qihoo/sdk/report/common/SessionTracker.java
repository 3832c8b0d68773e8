package com.qihoo.sdk.report.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * The time and pages of the session in progress, and when the survival report is due.
 */
public class SessionTracker {

    /**
     * The tag set with QHStatAgent.setTags; records are filed under it.
     */
    public static String getUserTag(Context context) {
        return KeyValueStore.get(context, "tag", (String) null);
    }

    public static void record(Context context, String activityId, long duration) {
        KeyValueStore.put(context, "SessionDuration", KeyValueStore.get(context, "SessionDuration", 0L) + duration);
        KeyValueStore.put(context, "SessionPages", KeyValueStore.get(context, "SessionPages", 0L) + 1);
        CommonUtils2.log("Session", activityId + " " + duration);
    }

    /**
     * The session's time and page count, which then start again from 0.
     */
    public static JSONObject endSession(Context context) {
        JSONObject jsonObject = new JSONObject();
        JsonUtils.put(jsonObject, "duration", KeyValueStore.get(context, "SessionDuration", 0L));
        JsonUtils.put(jsonObject, "depths", KeyValueStore.get(context, "SessionPages", 0L));
        JsonUtils.put(jsonObject, "end_millis", System.currentTimeMillis());
        KeyValueStore.put(context, "SessionDuration", 0L);
        KeyValueStore.put(context, "SessionPages", 0L);
        return jsonObject;
    }

    /**
     * True when no survival report was made yet or the last one is a period old; the report then
     * counts as made.
     */
    public static Boolean shouldSendSurvival(Context context) {
        boolean due = !SurvivalState.isSet(context, SurvivalState.Key.SurvivalSendDate.name())
                || SurvivalState.isDue(context, SurvivalState.Key.SurvivalSendTime.name(), ReportPreferences.getSurvivalSendTime(context));
        if (due) {
            SurvivalState.mark(context);
        }
        return due;
    }
}
