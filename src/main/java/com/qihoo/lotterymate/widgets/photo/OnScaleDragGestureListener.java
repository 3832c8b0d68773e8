/*
 * Callbacks for drag offsets, a fling's start point and velocity, a scale step with its focus
 * point, and the end of scaling.
 */
package com.qihoo.lotterymate.widgets.photo;

public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
