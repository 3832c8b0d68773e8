/*
 * A text view that shrinks its text to fit the available width by wrapping it in a
 * RelativeSizeSpan, lowering the size one pixel at a time but not below the textsize_xs dimension.
 * Text or size changes only set a flag. The fitting itself happens in the next onDraw using the
 * current width, and a guard flag stops the view's own setText from setting the flag again.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;

public class ScaledTextView extends TextView {
    /**
     * Lower bound for shrinking. Text already at or below this size is never adjusted.
     */
    private float mMinTextSize = 0.0f;
    private final Paint mTestPaint = new Paint();
    private boolean mNeedAdjustTextSize;
    private boolean mDontHandleTextChanged;

    public ScaledTextView(Context context) {
        super(context);

        init();
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        mMinTextSize = CommonUtils.getResources().getDimensionPixelSize(R.dimen.textsize_xs);
    }

    /**
     * Measures with a separate Paint so the view's own size stays unchanged. Example: size 40 that
     * fits first at 34 gives a span of 34/40 = 0.85.
     */
    private void autoAdjustTextSize(CharSequence cs, int wList) {
        mNeedAdjustTextSize = false;

        if (null == cs || null == mTestPaint) {
            return;
        }

        String content = cs.toString();

        // Width left after horizontal padding. A zero or negative result skips adjustment.
        int destWidth = wList - this.getPaddingLeft() - this.getPaddingRight();

        if (destWidth <= 0) {
            return;
        }

        float origTextSize = this.getTextSize();
        if (origTextSize <= mMinTextSize) {
            return;
        }

        float orig = origTextSize;
        mTestPaint.setTextSize(orig);
        while (orig > mMinTextSize) {
            if (mTestPaint.measureText(content) > destWidth) {
                orig--;
                mTestPaint.setTextSize(orig);
            } else {
                break;
            }
        }

        // The loop can stop at or just below the minimum, so the size is pinned to it exactly.
        if (orig <= mMinTextSize) {
            orig = mMinTextSize;
        }

        if (orig != origTextSize) {
            // 按比例缩小文字以适应宽度
            SpannableString sp = new SpannableString(content);
            sp.setSpan(new RelativeSizeSpan(orig / origTextSize), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Marks the coming setText as internal so onTextChanged does not set
            // mNeedAdjustTextSize again.
            mDontHandleTextChanged = true;
            setText(sp);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        if (!mDontHandleTextChanged) {
            mNeedAdjustTextSize = true;
        } else {
            mDontHandleTextChanged = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Any size change arms a refit for the next draw.
        mNeedAdjustTextSize = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNeedAdjustTextSize) {
            // getWidth is only valid after layout, so fitting is deferred to drawing.
            autoAdjustTextSize(getText(), getWidth());
        }

        super.onDraw(canvas);
    }
}
