/*
 * Image view that, after normal measuring, resizes itself to keep the image's aspect ratio against
 * the screen size reported by DensityUtil.
 */
package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo.lotterymate.utils.DensityUtil;

public class MaxSizeImageView extends ImageView {

    public MaxSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxSizeImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int imgWidth = getMeasuredWidth();
        int imgHeight = getMeasuredHeight();
        int screenWidth = DensityUtil.getDisplayMetrics().widthPixels;
        int screenHeigh = DensityUtil.getDisplayMetrics().heightPixels;

        // scaleHeight is the height the view would need at full screen width, and scalWidth is the
        // width it would need at full screen height. If full width would overflow the screen, the
        // measured height is kept and the width becomes scalWidth; otherwise the width is kept and
        // the height becomes scaleHeight. For example, on a 1080x1920 screen with a measured size
        // of 500x1000, scaleHeight is 2160, which exceeds 1920, so the result is 960x1000.
        float scaleHeight = screenWidth * 1.0f * imgHeight / imgWidth;
        float scalWidth = screenHeigh * 1.0f * imgWidth / imgHeight;
        if (scaleHeight > screenHeigh) {
            setMeasuredDimension((int) scalWidth, imgHeight);
        } else {
            setMeasuredDimension(imgWidth, (int) scaleHeight);
        }
    }
}
