/*
 * Reapplies emoji enlargement to the whole editable after each text change by calling
 * EmojiconTextView.addEmojis. That method strips old emoji spans before adding new ones, so
 * repeated calls do not stack.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入表情的EditText：每次文字变化后，表情字符放大显示（同EmojiconTextView）
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        if (editable != null) {
            // Rescans the full text, not just the changed range.
            EmojiconTextView.addEmojis(editable);
        }
    }
}
