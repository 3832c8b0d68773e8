package com.qihoo.sdk.report;

import android.content.Context;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * Catches the app's uncaught exceptions: each crash is stored with the full device information
 * (sent with the next upload), then handed to the handler that was there before.
 */
class DeviceInfoTask implements Runnable {

    private final Context context;

    DeviceInfoTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    QHStatAgent.storeEvent(context, Log.getStackTraceString(throwable), null);
                    ReportStore.reportData(context, QHStatAgent.getClientDataJSONObject(context, true), 1L, DataUploadLevel.L5);
                } catch (Exception e) {
                    if (QHStatAgent.isLoggingEnabled()) {
                        e.printStackTrace();
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
