/*
 * Receives the tapped view together with the tap's x and y values.
 */
package com.qihoo.lotterymate.widgets.photo;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);

}
