/*
 * Thin static wrappers over one private SharedPreferences file, read and written as string or long
 * values.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings and counters, kept in one SharedPreferences file.
 */
public class KeyValueStore {

    static final String PREFS_NAME = "QHStatAgent";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public static void put(Context context, String key, String value) {
        // commit writes synchronously, so the caller waits until the value is on disk.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static long get(Context context, String key, long defValue) {
        // Reading a key that holds a string through this long getter throws ClassCastException.
        return prefs(context).getLong(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
