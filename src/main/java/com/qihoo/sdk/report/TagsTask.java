/*
 * Saves the tag under the key tag in the SDK's preferences when run; a null tag removes the key.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.common.KeyValueStore;

class TagsTask implements Runnable {

    private final Context context;
    private final String tag;

    TagsTask(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void run() {
        KeyValueStore.put(context, "tag", tag);
    }
}
