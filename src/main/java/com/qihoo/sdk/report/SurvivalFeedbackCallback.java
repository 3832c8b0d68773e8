package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.ForegroundMonitor;

/**
 * Each time the app comes to the foreground, starts the survival report when none was made yet
 * or the last one is a period old.
 */
class SurvivalFeedbackCallback implements ForegroundMonitor.Listener {

    private final Context context;

    SurvivalFeedbackCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onForeground() {
        if (!QHStatAgent.hasSurvivalSendDate(context) || QHStatAgent.isSurvivalSendTimeDue(context)) {
            QHStatAgent.startSurvivalService(context);
        }
    }

    @Override
    public void onBackground() {
    }
}
