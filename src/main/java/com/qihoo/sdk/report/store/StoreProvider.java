/*
 * Holds the single ReportStorage, built on the application context. getStorage returns null until
 * init has run.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

public class StoreProvider {

    private static ReportStorage storage;

    public static void init(Context context) {
        storage = new ReportStorage(context.getApplicationContext());
    }

    public static ReportStorage getStorage() {
        return storage;
    }
}
