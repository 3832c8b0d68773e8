/*
 * Tests EmojiconTextView by setting a text with two emoji among plain characters, then reading the
 * EmojiconSpans back from the spanned text. It checks the count and the exact characters each span
 * covers, and then that the system-default setting leaves the text unspanned.
 */
package com.qihoo.lotterymate.widgets.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat and post texts mark each emoji, including the two-char ones, with the emoji size span.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconTextViewTest {

    @Test
    public void eachEmojiGetsOneSizeSpan() {
        EmojiconTextView view = new EmojiconTextView(RuntimeEnvironment.getApplication());
        view.setText("进球\u26bd了\ud83d\ude00!");
        Spanned text = (Spanned) view.getText();
        EmojiconTextView.EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconTextView.EmojiconSpan.class);
        // The test takes spans[0] as the one-char emoji and spans[1] as the pair, so the span
        // order must follow the text.
        assertEquals(2, spans.length);
        assertEquals("\u26bd", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("\ud83d\ude00", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        view.setUseSystemDefault(true);
        view.setText("\ud83d\ude00");
        // With the system default on, setText keeps the text as a plain, unspanned value.
        assertFalse(view.getText() instanceof Spanned);
    }
}
