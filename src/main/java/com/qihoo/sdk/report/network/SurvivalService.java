/*
 * Runs the survival report on a background thread each time the service is started, then asks to
 * stop.
 */
package com.qihoo.sdk.report.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.SurvivalState;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * Makes the survival report: stores the client data as type 3, marks the report as made and
 * sends it, then stops.
 */
public class SurvivalService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the storage and network work is moved to a
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportStore.reportData(SurvivalService.this, QHStatAgent.getClientDataJSONObject(SurvivalService.this, false), 3L, DataUploadLevel.L5);
                    SurvivalState.mark(SurvivalService.this);
                    CommonUtils2.sendPending(SurvivalService.this, true);
                } finally {
                    // This sits in finally so the service stops even when storing or sending
                    // throws. stopSelf with startId does nothing if a newer start came in
                    // meanwhile.
                    stopSelf(startId);
                }
            }
        }, "SurvivalService").start();
        return START_NOT_STICKY;
    }
}
