/*
 * Builds one event as a JSON object from the values captured at construction. It hands the object
 * to ReportStore.reportEvent with its upload level and a flag telling whether the current network
 * is wifi. A null label, duration or map leaves its key out, because JsonUtils.put skips null
 * values.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.JsonUtils;
import com.qihoo.sdk.report.store.ReportStore;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stores one event; on wifi the report policy is applied right after.
 */
class EventTask implements Runnable {

    private final Context context;
    private final SamplingPlan plan;
    private final String eventId;
    private final String label;
    private final HashMap map;
    private final int value;
    private final Long duration;
    private final DataUploadLevel level;

    EventTask(Context context, SamplingPlan plan, String eventId, String label, HashMap map, int value, Long duration,
              DataUploadLevel level) {
        this.context = context;
        this.plan = plan;
        this.eventId = eventId;
        this.label = label;
        this.map = map;
        this.value = value;
        this.duration = duration;
        this.level = level;
    }

    @Override
    public void run() {
        JSONObject event = new JSONObject();
        JsonUtils.put(event, "id", eventId);
        JsonUtils.put(event, "label", label);
        // value always lands under acc, since an int is never null.
        JsonUtils.put(event, "acc", value);
        JsonUtils.put(event, "du", duration);
        // The map's entries go into a nested JSON object under kv.
        JsonUtils.put(event, "kv", map == null ? null : new JSONObject(map));
        JsonUtils.put(event, "sp", plan.name());
        // The timestamp is taken when the task runs, not when the event was queued.
        JsonUtils.put(event, "ct", System.currentTimeMillis());
        CommonUtils2.log(QHStatAgent.TAG, event.toString());
        // getNetworkName gives wifi only for a connected wifi network, so none, 2g, 3g, 4g and
        // other names all pass false.
        ReportStore.reportEvent(context, event, "wifi".equals(CommonUtils2.getNetworkName(context)), level);
    }
}
