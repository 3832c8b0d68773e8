/*
 * Callback contract for the start, failure or loaded bitmap of an image load.
 */
package com.qihoo.lotterymate.interfaces;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    public void onLoadStart();

    public void onLoadFailure();

    public void onLoadComplete(Bitmap bitmap);
}
