/*
 * Flattens the caller's map into a JSON event with a ct timestamp taken at run time. It passes the
 * event to QHStatAgent.sendEventArray under the push key with the message type.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push events are sent at once, as {"push":[event],"type":messageType}; a failed send keeps the
 * payload for the next upload.
 */
class PushEventTask implements Runnable {

    private final Context context;
    private final HashMap map;
    private final long messageType;

    PushEventTask(Context context, HashMap map, long messageType) {
        this.context = context;
        this.map = map;
        this.messageType = messageType;
    }

    @Override
    public void run() {
        JSONObject event = new JSONObject();
        // map must not be null. Keys become strings through String.valueOf, and null values are
        // skipped by JsonUtils.put.
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            JsonUtils.put(event, String.valueOf(e.getKey()), e.getValue());
        }
        // ct is put after the map entries, so it overwrites any ct key from the map.
        JsonUtils.put(event, "ct", System.currentTimeMillis());
        QHStatAgent.sendEventArray(context, "push", event, null, messageType);
    }
}
