/*
 * Fetches the report settings from the stat server with a GET that names the app package and SDK
 * version, then saves them. The fetch is skipped while the last successful one is under a day old.
 */
package com.qihoo.sdk.report.config;

import android.content.Context;
import android.net.Uri;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.network.NetworkUploader;
import com.qihoo.sdk.report.store.ReportStore;

/**
 * Fetches the report config from the stat server, at most once a day.
 */
public class ConfigLoader {

    static final String CONFIG_URL = NetworkUploader.HOST + "/stat/config";
    private static final long RELOAD_TIME = 24 * 3600 * 1000L;

    public static void load(Context context) throws Exception {
        long now = System.currentTimeMillis();
        // ConfigTime is written only after a usable answer, so a non-200 reply or bad JSON is
        // retried on the next call. When nothing is stored, the 0 default makes the fetch due at
        // once.
        if (now - KeyValueStore.get(context, "ConfigTime", 0L) < RELOAD_TIME) {
            return;
        }
        String url = Uri.parse(CONFIG_URL).buildUpon()
                .appendQueryParameter("pa", context.getPackageName())
                .appendQueryParameter("sv", QHStatAgent.sdkVersion)
                .build().toString();
        String body = NetworkUploader.request(url, null);
        if (body != null) {
            ReportStore.saveConfig(context, new ReportConfig(body));
            KeyValueStore.put(context, "ConfigTime", now);
            CommonUtils2.log("Config", body);
        }
    }
}
