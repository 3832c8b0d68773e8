/*
 * Shows a Fresco image that the user can zoom and pan. A Matrix kept in mMatrix is applied on top
 * of the drawee's fit-center drawing in onDraw, so scale 1 means the image just fits the view.
 * Touches go to a ScaleGestureDetector and a GestureDetector, whose callbacks feed onScale,
 * onDrag, onFling and setScale. Each change posts to mMatrix and then runs checkBounds, which
 * keeps the image centred or edge-to-edge. A fling is stepped frame by frame by mFlingRunnable
 * from an OverScroller. Until update gives the image's pixel size, bounds are computed as if the
 * image filled the whole view.
 */
package com.qihoo.lotterymate.widgets.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放的图片视图（Fresco加载）：双指缩放、拖动、快速滑动、双击放大/还原，单击触发OnClickListener。
 * 图片未放大或已拖到左右边缘时，横向滑动交给外层ViewPager翻页。
 */
public class PhotoView extends SimpleDraweeView implements OnScaleDragGestureListener {

    private static final float MIN_SCALE = 1.0f;
    /**
     * Target of a double tap from any zoom below it; a double tap at or above it returns to
     * MIN_SCALE.
     */
    private static final float MID_SCALE = 1.75f;

    /**
     * Upper limit for pinch zoom and for the double-tap target; setMaximumScale changes it and
     * each gesture reads the current value.
     */
    private float mMaxScale = 3.0f;
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so that getScale allocates nothing.
     */
    private final float[] mValues = new float[9];
    /**
     * Stays -1 until update is called; while either size is not positive, getDisplayRect treats
     * the whole view as the image.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OverScroller mScroller;
    /**
     * Scroller position already applied to mMatrix, so each frame posts only the change since the
     * last one.
     */
    private int mLastFlingX;
    private int mLastFlingY;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself each frame while the OverScroller moves; the forceFinished on a new
            // ACTION_DOWN makes this false and ends the chain.
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                int y = mScroller.getCurrY();
                mMatrix.postTranslate(x - mLastFlingX, y - mLastFlingY);
                mLastFlingX = x;
                mLastFlingY = y;
                // Clamped after every step as after a drag, so the image cannot slide past an edge
                // mid-fling.
                checkBounds();
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // FIT_CENTER gives the base size that scale 1 refers to; getDisplayRect repeats the same
        // fit to locate the image.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoView.this.onScaleEnd();
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Skipped while a pinch is in progress, so two-finger movement only zooms.
                // distanceX/Y are old minus new, hence the sign flip to get the finger's motion.
                if (!mScaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap never also counts as a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles at the tap point: from 1.0 it zooms to 1.75 (or to mMaxScale if that is
                // lower), and from 2.5 it returns to 1.0.
                setScale(getScale() < MID_SCALE ? Math.min(MID_SCALE, mMaxScale) : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * 图片加载完成后告知其原始尺寸，缩放复位
     */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // The reset gives the new image scale 1 with no pan.
        mMatrix.reset();
        invalidate();
    }

    public void setMaximumScale(float maximumScale) {
        mMaxScale = maximumScale;
    }

    /**
     * 以视图中心为焦点缩放到scale倍（相对适应屏幕的大小）
     */
    public void setScale(float scale) {
        setScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void setScale(float scale, float focusX, float focusY) {
        // Turns the absolute target into a factor on the current zoom: at scale 1.75, setScale(1)
        // posts 1/1.75 ≈ 0.571.
        float factor = scale / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        invalidate();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only uniform scales and translations are ever posted, so MSCALE_X is the overall zoom
        // relative to the fit-center size.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片当前在视图中的显示区域
     */
    private RectF getDisplayRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (mImageWidth > 0 && mImageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fit-center rectangle before zoom: a 2000×1000 image in a 1080×1920 view gives fit
            // 0.54 and the rect (0, 690, 1080, 1230).
            float fit = Math.min(getWidth() / (float) mImageWidth, getHeight() / (float) mImageHeight);
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        // Mapped through the current zoom and pan to get where the image is drawn now.
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * 图片比视图小的方向上居中，比视图大的方向上不留空边
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        mMatrix.postTranslate(boundDelta(rect.left, rect.right, getWidth()), boundDelta(rect.top, rect.bottom, getHeight()));
    }

    private static float boundDelta(float start, float end, int size) {
        // Fits within size, so it is centred: start -50, end 1030 and size 1080 give +50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the zoom matrix confined to the drawee's own drawing.
        int count = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any running fling. The parent is told not to intercept, so an
            // enclosing pager can take the gesture only after onDrag hands it back.
            mScroller.forceFinished(true);
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        checkBounds();
        invalidate();
        RectF rect = getDisplayRect();
        ViewParent parent = getParent();
        // Uses a 1px tolerance for float rounding. It is true when the image is no wider than the
        // view, or when the drag moves toward an edge that is already showing. At scale 1 the
        // fitted image is never wider than the view, so every mainly horizontal drag is released.
        boolean atEdge = rect.width() <= getWidth() + 1 || (dx > 0 && rect.left >= -1)
                || (dx < 0 && rect.right <= getWidth() + 1);
        // Only mostly horizontal drags are released, so vertical panning at an edge stays with
        // this view.
        if (parent != null && atEdge && Math.abs(dx) > Math.abs(dy)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        mLastFlingX = 0;
        mLastFlingY = 0;
        // The fling starts at 0 and its limits are how far the image may move each way: with left
        // -390 and right 1500 in a 1080-wide view, x may go from -420 to +390.
        int minX = (int) Math.min(0, getWidth() - rect.right);
        int maxX = (int) Math.max(0, -rect.left);
        int minY = (int) Math.min(0, getHeight() - rect.bottom);
        int maxY = (int) Math.max(0, -rect.top);
        // GestureDetector velocities are in pixels per second in the finger's direction, which is
        // the direction the image moves.
        mScroller.fling(0, 0, (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        postOnAnimation(mFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale() * scaleFactor;
        // A step that would leave the range 0.5 to mMaxScale is dropped whole rather than clamped,
        // so zoom stops just short of a limit. Going below 1 is allowed while pinching.
        if (scale <= mMaxScale && scale >= MIN_SCALE / 2) {
            mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
            invalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        // Releasing below 1 snaps back to fit size around the view centre, without animation.
        if (getScale() < MIN_SCALE) {
            setScale(MIN_SCALE);
        }
    }
}
