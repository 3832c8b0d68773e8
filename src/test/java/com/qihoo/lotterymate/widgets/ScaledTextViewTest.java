/*
 * Tests ScaledTextView by laying it out only 5 px wide with 60 px text, so any text of several
 * characters is too wide. It draws into a bitmap canvas and reads the result back from the text: a
 * scaled text carries exactly one RelativeSizeSpan.
 */
package com.qihoo.lotterymate.widgets;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaledTextViewTest {

    /** Each text too wide for the view is drawn scaled down, the second as the first. */
    @Test
    public void everyTextTooWideIsScaledDown() {
        ScaledTextView view = new ScaledTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.setLayoutParams(new ViewGroup.LayoutParams(5, 80));
        view.layout(0, 0, 5, 80);
        Canvas canvas = new Canvas(Bitmap.createBitmap(5, 80, Bitmap.Config.ARGB_8888));
        view.setText("一二三四五六七八九十");
        // A second draw of the same text must not add a second span, since scaled() demands
        // exactly one.
        view.draw(canvas);
        view.draw(canvas);
        assertTrue(scaled(view));

        // A new text of the same length must be scaled on its own draw; nothing from the first
        // text may stand in for it.
        view.setText("十九八七六五四三二一");
        view.draw(canvas);
        assertTrue(scaled(view));
    }

    private static boolean scaled(ScaledTextView view) {
        // Fails on plain text (no span) and on text carrying two or more size spans.
        return view.getText() instanceof Spanned
                && ((Spanned) view.getText()).getSpans(0, view.length(), RelativeSizeSpan.class).length == 1;
    }
}
