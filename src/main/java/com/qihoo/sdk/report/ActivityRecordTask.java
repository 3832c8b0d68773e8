package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataType;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.common.SessionTracker;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * Stores the stay on one page, with the page before it (referer) and how many pages were recorded
 * before in this process (depths), at the level set for pages with setDataUploadLevel.
 */
class ActivityRecordTask implements Runnable {

    // Only touched on the background thread, where these tasks run one after another.
    private static String lastActivityId;
    private static long depths;

    private final Context context;
    private final String activityId;
    private final long endMillis;
    private final long startMillis;
    private final String label;

    ActivityRecordTask(Context context, String activityId, long endMillis, long startMillis, String label) {
        this.context = context;
        this.activityId = activityId;
        this.endMillis = endMillis;
        this.startMillis = startMillis;
        this.label = label;
    }

    @Override
    public void run() {
        String level = KeyValueStore.get(context, "DataUploadLevel" + DataType.Page.name(), DataUploadLevel.L5.name());
        ReportStore.reportActivity(context, SessionTracker.getUserTag(context),
                QHStatAgent.buildActivityObject(activityId, startMillis, endMillis, endMillis - startMillis, label, lastActivityId, depths),
                DataUploadLevel.valueOf(level));
        lastActivityId = activityId;
        depths++;
    }
}
