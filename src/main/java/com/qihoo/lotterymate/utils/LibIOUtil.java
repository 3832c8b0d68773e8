package com.qihoo.lotterymate.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用的本地存储目录. Each folder lies under the app's external files folder, or its internal one
 * when no SD card is mounted, and is made when asked for.
 */
public class LibIOUtil {

    private static final String FOLDER_IMAGE = "image";
    private static final String FOLDER_LOG = "log";

    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static String getImageCachePath(Context context) {
        return getCachePath(context, FOLDER_IMAGE) + File.separator;
    }

    public static String getLogCachePath(Context context) {
        return getCachePath(context, FOLDER_LOG);
    }

    static String getCachePath(Context context, String folderName) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, folderName);
        folder.mkdirs();
        return folder.getPath();
    }
}
