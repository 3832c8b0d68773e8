/*
 * The overloads differ in the rectangle they give the parent. The one-argument form uses the
 * parent's full size; the others grow the view's hit rectangle. Each one returns early for a null
 * view or a parent that is not a View, then posts its work to the parent. Restore also posts, so
 * it runs after expansions already queued. A parent holds one TouchDelegate, so a later call on
 * the same parent replaces the earlier one.
 */
package com.qihoo.lotterymate.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

/**
 * Expands or restores the touchable area of a view through a TouchDelegate set on its parent.
 */
public class TouchDelegateUtils {
    public static void expandViewTouchableArea(final View view) {
        if (view == null) {
            return;
        }
        ViewParent vp = view.getParent();
        if (vp == null || !View.class.isInstance(vp)) {
            return;
        }
        final View parent = (View) vp;
        // Posting waits until the parent has been laid out; before that, getWidth and getHeight
        // may still be 0.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bounds.left = 0;
                bounds.top = 0;
                bounds.right = parent.getWidth();
                bounds.bottom = parent.getHeight();
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    public static void expandViewTouchableArea(final View view, final int expand) {
        expandViewTouchableArea(view, expand, expand, expand, expand);
    }

    /**
     * topAndBottom fills both vertical sides and leftAndRight fills both horizontal sides.
     */
    public static void expandViewTouchableArea(View view, final int topAndBottom, final int leftAndRight) {
        expandViewTouchableArea(view, topAndBottom, topAndBottom, leftAndRight, leftAndRight);
    }

    public static void expandViewTouchableArea(final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null) {
            return;
        }
        ViewParent vp = view.getParent();
        if (vp == null || !View.class.isInstance(vp)) {
            return;
        }
        final View parent = (View) vp;
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // getHitRect gives the view's rectangle in the parent's coordinates, which are the
                // coordinates TouchDelegate works in.
                view.getHitRect(bounds);
                // Zero or negative amounts add nothing, so the area can grow but never shrink. For
                // example, a hit rect of (10,10,50,50) with expand 20 becomes (-10,-10,70,70).
                bounds.top -= top > 0 ? top : 0;
                bounds.bottom += bottom > 0 ? bottom : 0;
                bounds.left -= left > 0 ? left : 0;
                bounds.right += right > 0 ? right : 0;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    public static void restoreViewTouchableArea(final View view) {
        if (view == null) {
            return;
        }
        ViewParent vp = view.getParent();
        if (vp == null || !View.class.isInstance(vp)) {
            return;
        }
        final View parent = (View) vp;
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.setTouchDelegate(null);
            }
        });
    }
}
