package com.qihoo.lotterymate.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录: 有外部存储时放在应用的外部缓存目录, 否则放在内部缓存目录. 返回的路径以分隔符结尾
 */
public class LibIOUtil {

    public static String getImageCachePath(Context context) {
        return getCachePath(context, "image");
    }

    public static String getLogCachePath(Context context) {
        return getCachePath(context, "log");
    }

    private static String getCachePath(Context context, String name) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
