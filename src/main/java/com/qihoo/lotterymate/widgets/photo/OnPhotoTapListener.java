package com.qihoo.lotterymate.widgets.photo;

import android.view.View;

/**
 * Receives single taps on the shown photo, with position given relative to size.
 */
public interface OnPhotoTapListener {

    /**
     * 单击的回调
     *
     * @param view 被单击的View。
     * @param x    相对于View width的百分比
     * @param y    相对于View height的百分比
     */
    void onPhotoTap(View view, float x, float y);

}
