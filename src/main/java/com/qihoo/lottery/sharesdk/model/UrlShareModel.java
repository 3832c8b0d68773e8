package com.qihoo.lottery.sharesdk.model;

import android.graphics.Bitmap;

/**
 * 网页链接分享, 带标题和缩略图; needRecycle 为 true 时缩略图用完后被回收
 */
public class UrlShareModel extends ShareModel {

    private String url;
    private String title;
    private Bitmap thumb;
    private boolean needRecycle;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        setThumb(thumb, true);
    }

    public void setThumb(Bitmap thumb, boolean needRecycle) {
        this.thumb = thumb;
        this.needRecycle = needRecycle;
    }

    public boolean isNeedRecycle() {
        return needRecycle;
    }
}
