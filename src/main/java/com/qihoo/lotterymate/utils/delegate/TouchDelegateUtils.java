/*
 * Provides static helpers that enlarge or clear the area in which a view receives touches, by
 * installing a TouchDelegate on its direct parent. Each public entry point checks that the view
 * and a View parent exist, then posts the work to the parent's message queue. Posting means the
 * sizes are read after the pending layout pass, not while they may still be zero. A parent holds
 * only one TouchDelegate, so enlarging a second child of the same parent replaces the first one's
 * delegate.
 */
package com.qihoo.lotterymate.utils.delegate;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

public class TouchDelegateUtils {

    /**
     * Makes the whole parent rectangle, from (0,0) to the parent's width and height, forward
     * touches to the view. Nothing happens if the view is null or its parent is not a View.
     */
    public static void expandViewTouchableArea(final View view) {
        if (view != null) {
            ViewParent vp = view.getParent();
            if(vp != null && View.class.isInstance(vp)) {
                final View parent = (View)vp;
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
        }
    }

    /**
     * Expands all four sides by the same amount; for example, 8 widens a 40x40 hit rect to 56x56.
     */
    public static void expandViewTouchableArea(View view, int expandDip) {
        expandViewTouchableArea(view, expandDip, expandDip, expandDip, expandDip);
    }

    /**
     * The first amount applies to top and bottom and the second to left and right, matching the
     * argument order of the four-sided overload.
     */
    public static void expandViewTouchableArea(View view, int expandTopAndBottomDip, int expandLeftAndRightDip) {
        expandViewTouchableArea(view, expandTopAndBottomDip, expandTopAndBottomDip, expandLeftAndRightDip, expandLeftAndRightDip);
    }

    public static void expandViewTouchableArea(final View view, final int topDip, final int bottomDip, final int leftDip, final int rightDip) {
        if(view != null) {
            ViewParent vp = view.getParent();
            if(vp != null && View.class.isInstance(vp)) {
                final View parent = (View)vp;
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect bounds = new Rect();
                        // Starts from the view's hit rect in the parent's coordinates. The amounts
                        // are then added to these pixel values as-is, with no density conversion.
                        // For example, a hit rect of (10,10,50,50) expanded by 8 on each side
                        // becomes (2,2,58,58).
                        view.getHitRect(bounds);
                        // Zero or negative amounts are treated as 0, so this can only grow the
                        // area and never shrink it.
                        bounds.top -= topDip > 0 ?topDip : 0;
                        bounds.bottom += bottomDip > 0 ?bottomDip : 0;
                        bounds.left -= leftDip > 0 ?leftDip : 0;
                        bounds.right += rightDip > 0 ?rightDip : 0;
                        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                        parent.setTouchDelegate(touchDelegate);
                    }
                });
            }
        }
    }

    /**
     * Clears whatever delegate the parent holds, which may belong to another child of the same
     * parent.
     */
    public static void restoreViewTouchableArea(final View view) {
        if(view != null) {
            ViewParent vp = view.getParent();
            if(vp != null && View.class.isInstance(vp)) {
                final View parent = (View)vp;
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.setTouchDelegate(null);
                    }
                });
            }
        }
    }
}
