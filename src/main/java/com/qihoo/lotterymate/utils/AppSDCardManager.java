package com.qihoo.lotterymate.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存目录及其子目录(头像, 球队logo, 实名认证照片). 子目录路径不以分隔符结尾, 调用方拼接 "/name"
 */
public class AppSDCardManager {

    private static AppSDCardManager mInstance;

    private final Context mContext;

    private AppSDCardManager(Context context) {
        mContext = context;
    }

    public static synchronized AppSDCardManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppSDCardManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public File getImageCacheFile() {
        return new File(LibIOUtil.getImageCachePath(mContext));
    }

    public String getHeaderImageCacheFolder() {
        return getFolder("header");
    }

    public String getTeamLogoImageCacheFolder() {
        return getFolder("team_logo");
    }

    public String getVerifyImageCacheFolder() {
        return getFolder("verify");
    }

    /**
     * 在图片缓存目录下写入文件, 失败时返回null
     */
    public File createFileWithByteArray(String fileName, byte[] data) {
        File file = new File(getImageCacheFile(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public void deleteFile(String fileName) {
        if (fileName != null) {
            new File(getImageCacheFile(), fileName).delete();
        }
    }

    private String getFolder(String name) {
        File dir = new File(getImageCacheFile(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
