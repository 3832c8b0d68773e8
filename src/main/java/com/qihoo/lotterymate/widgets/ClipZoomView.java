/*
 * Shows an image through its own matrix and keeps it covering the crop square from
 * ClipBorderView.getClipRect. initMatrix sets the smallest scale that fills the square and centers
 * the image. Pinch, drag and double tap then change the matrix, and each change passes through
 * applyMatrix, which pushes the image back over the square before showing it. clipImage redraws
 * the drawable with the same matrix into a bitmap the size of the square.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪用的图片视图：图片至少铺满裁剪框，可双指缩放、拖动、双击放大/还原，
 * 任何时候裁剪框内都没有空白；clipImage取出裁剪框内的图像
 */
public class ClipZoomView extends ImageView {

    /**
     * Upper zoom limit, counted as a multiple of the minimum fill scale.
     */
    private static final float MAX_SCALE_TIMES = 4.0f;

    private int mHorizontalPadding = 20;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private float mMinScale = 1.0f;
    /**
     * Set once initMatrix succeeds; cleared when the image, padding or layout size changes, so the
     * next initMatrix recomputes.
     */
    private boolean mInitialized = false;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ClipZoomView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch, so a two-finger scale does not also pan the
                // image.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: below twice the minimum scale it zooms to twice the minimum, otherwise
                // it returns to the minimum, around the tapped point.
                float target = getScale() < mMinScale * 2 ? mMinScale * 2 : mMinScale;
                scaleBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        mInitialized = false;
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mInitialized = false;
        initMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mInitialized = false;
        initMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            mInitialized = false;
        }
        initMatrix();
    }

    /**
     * 按刚好铺满裁剪框的比例缩放并居中
     */
    private void initMatrix() {
        Drawable d = getDrawable();
        // Waits for a drawable with a known width and a laid-out view; onLayout calls this again
        // later.
        if (mInitialized || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        Rect clip = getClipRect();
        // The larger ratio fills both sides: a 720 by 480 image and a 360 square give max(0.5,
        // 0.75) = 0.75, so the image becomes 540 by 360.
        mMinScale = Math.max(clip.width() / (float) d.getIntrinsicWidth(), clip.height() / (float) d.getIntrinsicHeight());
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Centering in the view also centers the image on the square, since the square is centered
        // too.
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mMinScale) / 2,
                (getHeight() - d.getIntrinsicHeight() * mMinScale) / 2);
        mInitialized = true;
        applyMatrix();
    }

    private Rect getClipRect() {
        return ClipBorderView.getClipRect(getWidth(), getHeight(), mHorizontalPadding);
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale() * factor;
        // Clamps by rewriting the factor, e.g. with a minimum of 0.75 the cap is 3.0, so at scale
        // 2.8 a factor of 1.2 becomes 3.0 / 2.8.
        if (scale < mMinScale) {
            factor = mMinScale / getScale();
        } else if (scale > mMinScale * MAX_SCALE_TIMES) {
            factor = mMinScale * MAX_SCALE_TIMES / getScale();
        }
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * 把图片推回到盖住裁剪框的位置后应用
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        Rect clip = getClipRect();
        float dx = 0;
        float dy = 0;
        // Shifts by just enough to close a gap, e.g. a left edge at 30 with the square at 20 moves
        // 10 left. Scale is clamped at the fill scale, so the image is never smaller than the
        // square and one side per axis suffices.
        if (rect.left > clip.left) {
            dx = clip.left - rect.left;
        } else if (rect.right < clip.right) {
            dx = clip.right - rect.right;
        }
        if (rect.top > clip.top) {
            dy = clip.top - rect.top;
        } else if (rect.bottom < clip.bottom) {
            dy = clip.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 裁剪框内的图像，大小与裁剪框相同；没有图片时为null
     */
    public Bitmap clipImage() {
        Drawable d = getDrawable();
        Rect clip = getClipRect();
        if (d == null || clip.width() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(clip.width(), clip.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsetting by the square's corner and then applying the view matrix puts the square's
        // top left at the bitmap origin, so only the framed part is kept.
        canvas.translate(-clip.left, -clip.top);
        canvas.concat(mMatrix);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * 裁剪后缩放为newSize x newSize
     */
    public Bitmap clipAndScaleImage(int newSize) {
        Bitmap bitmap = clipImage();
        // Returns null when clipImage does, otherwise a filtered square of newSize pixels per
        // side.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
    }
}
