/*
 * A relative layout that treats a height drop of more than a quarter as the soft keyboard opening
 * and a matching rise as it closing, and reports each to a listener. While the keyboard is up, it
 * intercepts every touch so children get none, and a finger lift asks the listener to close the
 * keyboard.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {


    /**
     * Updated only in onSizeChanged, and only while a listener is set. It gates touch
     * interception.
     */
    private boolean isKeyBoardPop = false;


    public interface KeyBoardListener {
        void onKeyBoardPopUp();

        void onKeyBoardHide();

        void closeKeyBoard();
    }

    private KeyBoardListener keyBoardListener;

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        // A null argument is ignored, so an existing listener cannot be cleared through this
        // method.
        if (keyBoardListener != null) {
            this.keyBoardListener = keyBoardListener;
        }
    }

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isKeyBoardPop) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (keyBoardListener != null) {
                    keyBoardListener.closeKeyBoard();
                }
                return false;
            }
        }
        // Every other event is consumed, including all touches when the keyboard is hidden.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isKeyBoardPop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (null != keyBoardListener) {
            // Example: a height change from 1000 to 600 drops by 400, which is more than 1000/4 =
            // 250, so it counts as the keyboard opening.
            if (oldh > h&&oldh-h>oldh/4) {
                keyBoardListener.onKeyBoardPopUp();
                isKeyBoardPop=true;
            }

            // The rise is compared against a quarter of the new, larger height. Smaller changes
            // leave the state unchanged.
            if (h > oldh&&h-oldh>h/4) {
                keyBoardListener.onKeyBoardHide();
                isKeyBoardPop=false;
            }
        }

    }


}
