/*
 * Stores, reads and clears values in a SharedPreferences file named by each call, so one helper
 * serves several files.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Report policy values, each kept in the SharedPreferences file the caller names.
 */
public class PolicyStore {

    public static void put(String prefsName, Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // Only Long stays numeric. Integer, Boolean or null become strings, e.g. null becomes
        // "null", which the long getter cannot read.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static long get(String prefsName, Context context, String key, long defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void clear(String prefsName, Context context) {
        // Removes every key in the named file, so get falls back to its default afterwards.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
