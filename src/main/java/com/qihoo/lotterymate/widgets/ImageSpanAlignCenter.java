/*
 * Draws a drawable so that its vertical middle sits halfway between the paint's ascent and
 * descent. getSize stretches the line metrics to fit the image, and draw shifts the canvas to the
 * same middle, so the two methods must use the same center.
 */
package com.qihoo.lotterymate.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的图片span
 */
public class ImageSpanAlignCenter extends ImageSpan {

    public ImageSpanAlignCenter(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // 行高取文字与图片中较高者，图片中线与文字中线重合
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Example: ascent -28 and descent 8 give a center of -10. A 40px image then spans -30
            // to 10, so ascent becomes -30 and descent 10. The lower half uses height minus half
            // so that an odd height still adds up to its full size.
            int center = (pfm.ascent + pfm.descent) / 2;
            fm.ascent = Math.min(pfm.ascent, center - rect.height() / 2);
            fm.descent = Math.max(pfm.descent, center + rect.height() - rect.height() / 2);
            fm.top = Math.min(pfm.top, fm.ascent);
            fm.bottom = Math.max(pfm.bottom, fm.descent);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
