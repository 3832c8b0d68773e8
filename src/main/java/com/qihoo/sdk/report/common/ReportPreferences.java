package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.config.ReportConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReportPreferences {

    /**
     * SDK errors stored in this process; QHStatAgent stops storing them at 3.
     */
    public static int errorCount = 0;

    /** Upload intervals in seconds: 1 on wifi, 2 on 4G, 3 on 3G, 4 on other networks. */
    private static final long[] DEFAULT_INTERVALS = {60, 300, 600, 1200};
    private static final long DEFAULT_SURVIVAL_INTERVAL = 30 * 1000L;
    private static final long SURVIVAL_SEND_TIME = 24 * 3600 * 1000L;

    /**
     * Remembers the day of the first start, which makes the session flag.
     */
    public static void init(Context context) {
        if (KeyValueStore.get(context, "FirstDay", (String) null) == null) {
            KeyValueStore.put(context, "FirstDay", today());
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * 1 on the day of the first start (a new user), else 0.
     */
    public static int getSessionFlag(Context context) {
        return today().equals(KeyValueStore.get(context, "FirstDay", (String) null)) ? 1 : 0;
    }

    /**
     * The saved server config, the default one when none was saved, null when the saved one is
     * broken.
     */
    public static ReportConfig getReportConfig(Context context) {
        try {
            return new ReportConfig(KeyValueStore.get(context, "config", ReportConfig.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static int getConfigLevel(Context context) {
        ReportConfig config = getReportConfig(context);
        return config == null ? 0 : config.getLevel();
    }

    public static long getTickLimit(Context context) {
        ReportConfig config = getReportConfig(context);
        return config == null ? 0 : config.getTickLimit();
    }

    /**
     * The offset of the default time zone from UTC, in hours.
     */
    public static int getTimezone() {
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    public static void setInterval1(Context context, long interval, DataUploadLevel level) {
        KeyValueStore.put(context, "interval1_" + level.name(), interval);
    }

    public static void setInterval2(Context context, long interval, DataUploadLevel level) {
        KeyValueStore.put(context, "interval2_" + level.name(), interval);
    }

    public static void setInterval3(Context context, long interval, DataUploadLevel level) {
        KeyValueStore.put(context, "interval3_" + level.name(), interval);
    }

    public static void setInterval4(Context context, long interval, DataUploadLevel level) {
        KeyValueStore.put(context, "interval4_" + level.name(), interval);
    }

    /**
     * @param index 1 to 4, as in setInterval1 to setInterval4
     */
    public static long getInterval(Context context, int index, DataUploadLevel level) {
        return KeyValueStore.get(context, "interval" + index + "_" + level.name(), DEFAULT_INTERVALS[index - 1]);
    }

    /**
     * The pause, in milliseconds, after which a resume starts a new session.
     */
    public static void setSurvivalInterval(Context context, long interval) {
        KeyValueStore.put(context, "SurvivalInterval", interval);
    }

    public static long getSurvivalInterval(Context context) {
        return KeyValueStore.get(context, "SurvivalInterval", DEFAULT_SURVIVAL_INTERVAL);
    }

    /**
     * The period, in milliseconds, of the survival report.
     */
    public static long getSurvivalSendTime(Context context) {
        return SURVIVAL_SEND_TIME;
    }
}
