/*
 * Adds a clear icon as the right compound drawable of a text field. It shows only while the field
 * is focused, enabled and non-empty. Text and focus callbacks recompute whether it shows, and a
 * touch released over the icon's strip empties the text, which hides the icon again.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.lotterymate.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空内容
 */
public class ClearableEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.drawable.clearable_edit_clear);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's existing
        // bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Returns early while mClearDrawable is still unset, so calls made before init finishes do
        // nothing.
        if (mClearDrawable == null) {
            return;
        }
        boolean show = isFocused() && isEnabled() && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Swaps drawables only when visibility must change, and keeps the left, top and bottom
        // ones as they are.
        if ((drawables[2] == mClearDrawable) != show) {
            setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit strip runs from the icon's width left of the right padding to the right edge;
        // any other touch goes to normal editing.
        if (getCompoundDrawables()[2] == mClearDrawable && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
