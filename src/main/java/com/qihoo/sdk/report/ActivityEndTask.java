/*
 * Hands one activity's start and end times, with its id, to QHStatAgent.recordActivityDuration on
 * whatever thread runs the task.
 */
package com.qihoo.sdk.report;

import android.content.Context;

class ActivityEndTask implements Runnable {

    private final Context context;
    private final long endMillis;
    private final String activityId;
    private final long startMillis;

    /**
     * Takes end before id and start, but passes them on in start, end order.
     */
    ActivityEndTask(Context context, long endMillis, String activityId, long startMillis) {
        this.context = context;
        this.endMillis = endMillis;
        this.activityId = activityId;
        this.startMillis = startMillis;
    }

    @Override
    public void run() {
        QHStatAgent.recordActivityDuration(context, activityId, startMillis, endMillis);
    }
}
