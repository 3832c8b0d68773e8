/*
 * Keeps a running total of sessions and a per-day count keyed by the local calendar date, before
 * the upload and policy steps.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.store.ReportStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs once per process start: counts the start as a session, sends what earlier runs left, and
 * applies the report policy.
 */
class InitTask implements Runnable {

    private final Context context;

    InitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Locale.US keeps the year, month and day digits ASCII whatever the device locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        KeyValueStore.put(context, "TotalSession", KeyValueStore.get(context, "TotalSession", 0L) + 1);
        // SessionDay starts as null, so the first run takes the else branch. A new day resets the
        // count, e.g. TodaySession 5 under an older day becomes 1.
        if (today.equals(KeyValueStore.get(context, "SessionDay", (String) null))) {
            KeyValueStore.put(context, "TodaySession", KeyValueStore.get(context, "TodaySession", 0L) + 1);
        } else {
            KeyValueStore.put(context, "SessionDay", today);
            KeyValueStore.put(context, "TodaySession", 1L);
        }
        // Without force, nothing is sent offline, or in the background unless
        // enableBackgroundUpload is 1.
        CommonUtils2.sendPending(context, false);
        ReportStore.applyReportPolicy(context);
    }
}
