/*
 * Empties the app's internal and external cache directories by deleting everything inside them
 * recursively, keeping the two directories themselves.
 */
package com.qihoo.lotterymate.api;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存: 内部和外部缓存目录下的所有文件(图片缓存, 日志, 网页缓存)
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // The external cache dir is null without shared storage, and listFiles gives null for a
        // non-directory or an I/O error; both cases end here.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory; failed deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
