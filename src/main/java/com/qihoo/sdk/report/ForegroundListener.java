package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.ForegroundMonitor;
import com.qihoo.sdk.report.common.SessionTracker;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * Back in the foreground, what waits is sent; to the background, the session ends with a
 * "terminate" record of its time and pages.
 */
class ForegroundListener implements ForegroundMonitor.Listener {

    private final Context context;

    ForegroundListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onForeground() {
        QHStatAgent.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils2.sendPending(context, false);
            }
        });
    }

    @Override
    public void onBackground() {
        QHStatAgent.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportStore.reportTerminate(context, SessionTracker.endSession(context));
            }
        });
    }
}
