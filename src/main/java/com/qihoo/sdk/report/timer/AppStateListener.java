package com.qihoo.sdk.report.timer;

import com.qihoo.sdk.report.common.ForegroundMonitor;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * The timer stops when the app goes to the background, unless background upload is enabled, and
 * the report policy is applied again when it comes back.
 */
class AppStateListener implements ForegroundMonitor.Listener {

    private final ReportTimer timer;

    AppStateListener(ReportTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onForeground() {
        ReportStore.applyReportPolicy(timer.appContext);
    }

    @Override
    public void onBackground() {
        if (KeyValueStore.get(timer.appContext, "enableBackgroundUpload", 0L) != 1L) {
            timer.stop();
        }
    }
}
