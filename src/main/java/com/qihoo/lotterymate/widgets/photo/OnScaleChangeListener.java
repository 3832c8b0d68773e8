/*
 * Receives each scale change as a factor and the focus point it centres on.
 */
package com.qihoo.lotterymate.widgets.photo;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);

}
