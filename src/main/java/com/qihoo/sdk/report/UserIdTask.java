package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.KeyValueStore;

/**
 * A null user id (sign-out) removes the stored one.
 */
class UserIdTask implements Runnable {

    private final Context context;
    private final String userId;

    UserIdTask(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public void run() {
        KeyValueStore.put(context, "uid", userId);
    }
}
