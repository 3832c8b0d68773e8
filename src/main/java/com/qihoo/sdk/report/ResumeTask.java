/*
 * Runs QHStatAgent.reportSessionIfExpired with the stored context on whatever thread executes the
 * task.
 */
package com.qihoo.sdk.report;

import android.content.Context;

class ResumeTask implements Runnable {

    private final Context context;

    ResumeTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        QHStatAgent.reportSessionIfExpired(context);
    }
}
