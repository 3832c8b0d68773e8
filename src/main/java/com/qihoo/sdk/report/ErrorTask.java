/*
 * Passes one error text and its level to QHStatAgent.storeEvent on whatever thread runs the task.
 */
package com.qihoo.sdk.report;

import android.content.Context;

class ErrorTask implements Runnable {

    private final Context context;
    /**
     * The error is already a string when it arrives and is stored as given.
     */
    private final String throwable;
    private final String level;

    ErrorTask(Context context, String throwable, String level) {
        this.context = context;
        this.throwable = throwable;
        this.level = level;
    }

    @Override
    public void run() {
        QHStatAgent.storeEvent(context, throwable, level);
    }
}
