package com.qihoo.lottery.sharesdk.model;

import android.graphics.Bitmap;

/**
 * 图片分享: 微信用位图, 系统分享用图片文件路径
 */
public class ImageShareModel extends ShareModel {

    private Bitmap bmp;
    private String bmpPath;

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getBmpPath() {
        return bmpPath;
    }

    public void setBmpPath(String bmpPath) {
        this.bmpPath = bmpPath;
    }
}
