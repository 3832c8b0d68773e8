package com.qihoo.sdk.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When the last survival report (the client data sent once a period) was made.
 */
public class SurvivalState {

    public enum Key {
        SurvivalSendDate, SurvivalSendTime
    }

    public static boolean isSet(Context context, String key) {
        return KeyValueStore.get(context, key, (String) null) != null;
    }

    /**
     * Due when at least period milliseconds have passed since the time stored under the key, or
     * when none is stored.
     */
    public static boolean isDue(Context context, String key, long period) {
        String last = KeyValueStore.get(context, key, (String) null);
        return last == null || System.currentTimeMillis() - Long.parseLong(last) >= period;
    }

    public static void mark(Context context) {
        long now = System.currentTimeMillis();
        KeyValueStore.put(context, Key.SurvivalSendDate.name(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now)));
        KeyValueStore.put(context, Key.SurvivalSendTime.name(), String.valueOf(now));
    }
}
