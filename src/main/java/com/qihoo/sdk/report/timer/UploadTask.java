/*
 * Runs one upload on ReportTimer's upload executor. NetworkUploader.upload is called when uploads
 * are allowed or for the first upload, and firstUpload is then cleared.
 */
package com.qihoo.sdk.report.timer;

import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.network.NetworkUploader;

class UploadTask implements Runnable {
    final ReportTimer timer;

    UploadTask(ReportTimer timer){
        this.timer = timer;
    }

    @Override
    public void run() {
        CommonUtils2.log("Timer", "upload");
        if (CommonUtils2.isUploadAllowed(timer.appContext)||timer.firstUpload) {
            NetworkUploader.upload();
        }
        timer.firstUpload =false;
    }
}
