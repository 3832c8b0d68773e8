/*
 * Describes an item for an image wheel: an image URL, a text, and a drawable that can be set.
 */
package com.qihoo.lotterymate.view.widget;

import android.graphics.drawable.Drawable;

/**
 * 功能：滚动图片的数据接口
 */
public interface WheelImageItem {
    
    public String getImageUrl();
    public String getText();
    public Drawable getDrawable();
    public void setDrawable(Drawable drawable);

}
