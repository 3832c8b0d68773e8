package com.qihoo.lotterymate.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存目录管理. The folder paths carry no trailing separator.
 */
public class AppSDCardManager {

    private static final String FOLDER_HEADER = "header";
    private static final String FOLDER_TEAM_LOGO = "team_logo";
    private static final String FOLDER_VERIFY = "verify";
    private static final String FOLDER_TEMP = "temp";

    private static AppSDCardManager sInstance;
    private Context mContext;

    private AppSDCardManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppSDCardManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSDCardManager(context);
        }
        return sInstance;
    }

    /**
     * Fresco's disk cache lives here, beside the other cached images.
     */
    public File getImageCacheFile() {
        return new File(LibIOUtil.getImageCachePath(mContext));
    }

    public String getHeaderImageCacheFolder() {
        return LibIOUtil.getCachePath(mContext, FOLDER_HEADER);
    }

    public String getTeamLogoImageCacheFolder() {
        return LibIOUtil.getCachePath(mContext, FOLDER_TEAM_LOGO);
    }

    public String getVerifyImageCacheFolder() {
        return LibIOUtil.getCachePath(mContext, FOLDER_VERIFY);
    }

    /**
     * Writes data to a file of this name in the temporary folder, replacing an older one. Null
     * when it cannot be written.
     */
    public File createFileWithByteArray(String fileName, byte[] data) {
        File file = new File(LibIOUtil.getCachePath(mContext, FOLDER_TEMP), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Deletes a file createFileWithByteArray made. ImageUtil.deleteTempFile passes null for a path
     * it cannot name (an empty one), which deletes nothing.
     */
    public boolean deleteFile(String fileName) {
        return fileName != null && new File(LibIOUtil.getCachePath(mContext, FOLDER_TEMP), fileName).delete();
    }
}
