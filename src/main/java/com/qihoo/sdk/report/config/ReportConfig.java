package com.qihoo.sdk.report.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report settings the stat server hands out: "limit" holds one '1' or '0' per optional
 * client-data field (by index), "level" the config level flags and "tick" the tick limit of the
 * upload timer.
 */
public class ReportConfig {

    public static final String DEFAULT = "{\"limit\":\"1111111010100100\",\"level\":0,\"tick\":10}";

    private final JSONObject json;

    public ReportConfig(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public boolean isEnabled(int index) {
        String limit = json.optString("limit");
        return index < limit.length() && limit.charAt(index) == '1';
    }

    public int getLevel() {
        return json.optInt("level");
    }

    public long getTickLimit() {
        return json.optLong("tick");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
