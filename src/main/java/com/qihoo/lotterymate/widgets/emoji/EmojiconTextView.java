/*
 * Enlarges emoji characters in displayed text by covering each one with a RelativeSizeSpan
 * subclass. setText copies the incoming text into a SpannableStringBuilder before marking it, and
 * the same static addEmojis is shared with EmojiconEditText.
 */
package com.qihoo.lotterymate.widgets.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示表情的TextView：文字中的表情字符放大EMOJI_SCALE倍显示，使用系统默认时不作处理
 */
public class EmojiconTextView extends TextView {

    static final float EMOJI_SCALE = 1.2f;

    private boolean mUseSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The flag affects only later setText calls; text already set keeps its spans.
        if (!mUseSystemDefault && text != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            addEmojis(builder);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }

    /**
     * 给每个表情字符（连同其后的变体选择符）加上放大的span，已有的表情span先去掉
     */
    static void addEmojis(Spannable text) {
        // Only EmojiconSpan instances are removed, so other spans survive and repeated calls do
        // not multiply the scale.
        for (EmojiconSpan span : text.getSpans(0, text.length(), EmojiconSpan.class)) {
            text.removeSpan(span);
        }
        int len = text.length();
        int i = 0;
        while (i < len) {
            // Walks by code point so a surrogate pair is tested as one character. For example, a
            // two-char emoji at 4 gives end 6, and any 0xfe0f chars right after it extend the end
            // further.
            int codePoint = Character.codePointAt(text, i);
            int end = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                while (end < len && text.charAt(end) == 0xfe0f) {
                    end++;
                }
                text.setSpan(new EmojiconSpan(), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }

    static boolean isEmoji(int codePoint) {
        return codePoint >= 0x1f000
                || (codePoint >= 0x2600 && codePoint <= 0x27bf)
                || (codePoint >= 0x2b00 && codePoint <= 0x2bff)
                || (codePoint >= 0x2300 && codePoint <= 0x23ff)
                || codePoint == 0x203c || codePoint == 0x2049;
    }

    /**
     * A separate type lets addEmojis find and remove only its own spans.
     */
    static class EmojiconSpan extends RelativeSizeSpan {
        EmojiconSpan() {
            super(EMOJI_SCALE);
        }
    }
}
