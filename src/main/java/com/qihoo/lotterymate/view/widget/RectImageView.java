/*
 * Keeps the picture scaled evenly until it covers the whole view, with the overflow cropped; both
 * constructors call init to set this up.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 矩形背景图：图片按比例放大铺满整个视图，多出的部分裁掉
 */
public class RectImageView extends SimpleDraweeView {

    public RectImageView(Context context) {
        super(context);
        init();
    }

    public RectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The drawee hierarchy's scale type governs images loaded through the drawee pipeline.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // 用ImageLoader直接设置位图时同样铺满
        setScaleType(ScaleType.CENTER_CROP);
    }
}
