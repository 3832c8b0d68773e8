/*
 * Converts the platform data to JSON and gives it to ReportStore.reportSocial, both inside run.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.store.ReportStore;

class SocialTask implements Runnable {

    private final Context context;
    private final PlatformData data;

    SocialTask(Context context, PlatformData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public void run() {
        // An exception from the conversion or the store is swallowed and printed only when logging
        // is on, so the running thread keeps going.
        try {
            ReportStore.reportSocial(context, data.toJSONObject());
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }
}
