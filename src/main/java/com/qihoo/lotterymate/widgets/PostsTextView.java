/*
 * An emoji-capable text view that, when both line-count attributes are non-zero, measures its text
 * with no line cap, chooses a shorter line cap, and trims the text and hint to end in "..." using
 * trial StaticLayout passes at the view's measured width. Touches that land on a ClickableSpan go
 * to the movement method. All other touches fall through to normal TextView handling. When
 * long-click handling is on and the context is an Activity, a long press shows a ListDialog whose
 * entries come from setItems. Helper methods place a drawable, scaled to a given height, before or
 * inside the text.
 */
package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.dialog.ListDialog;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.emoji.EmojiconTextView;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

public class PostsTextView extends EmojiconTextView {

    public static final String ELLIPSIS = "...";

    /**
     * From the maxPostLines attribute. A value of 0 here, or in mMoreTextLines, turns off all line
     * control.
     */
    private int mMaxLines; //设置最大行数
    /**
     * Line cap used whenever the unbounded line count differs from mMaxLines. It is clamped to
     * mMaxLines in the constructor.
     */
    private int mMoreTextLines; //普通状态展示行数
    /**
     * True only when both attributes are non-zero. It switches on the onMeasure logic and makes
     * setEllipsize a no-op.
     */
    private final boolean mNeedControlLines;
    /**
     * Recomputed on every controlled measure pass. getTextWithEllipsis returns null unless this is
     * set.
     */
    private boolean mAddEllipsis = false;
    /**
     * Selects which cap getTextWithEllipsis fits the text to: mMoreTextLines when true, mMaxLines
     * otherwise.
     */
    private boolean mUseMoreTextLines = false;
    private boolean mDealLongClick;

    /**
     * Kept in step with setLineSpacing so createLayout wraps lines the same way the view does.
     */
    private float mLineSpacingMultiplier = 1.0f;
    private float mLineSpacingAdd = 0.0f;

    private ListDialog mDialog;

    public PostsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostsText);
        try {
            mMaxLines = a.getInteger(R.styleable.PostsText_maxPostLines, 0);
            mMoreTextLines = a.getInteger(R.styleable.PostsText_morePostLines, 0);
            mDealLongClick = a.getBoolean(R.styleable.PostsText_postLongClick, true);
        } finally {
            a.recycle();
        }

        if (mMaxLines != 0 && mMoreTextLines != 0) {
            mNeedControlLines = true;
            // Example: max 5 and more 8 gives more = 5, so the shorter cap never exceeds the full
            // one.
            if (mMoreTextLines > mMaxLines) {
                mMoreTextLines = mMaxLines;
            }
            setMaxLines(mMaxLines);
        } else {
            mNeedControlLines = false;
        }
        // The dialog and long-press listener are created only for an Activity context. Without
        // them, showDialog and dismissDialog do nothing.
        if (mDealLongClick && getContext() instanceof Activity) {
            mDialog = new ListDialog(getContext());
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mDialog != null) {
                        mDialog.show();
                    }
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean clickable = false;
        Log.d(getClass(), "event:" + event.getAction());
        Layout layout = getLayout();
        if (layout != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int line = layout.getLineForVertical(y);
            // X position of the line's last character. A touch to the right of it finds no span,
            // because getOffsetForHorizontal would otherwise snap to that last character.
            float lineWidth = layout.getPrimaryHorizontal(layout.getLineEnd(line) - 1);
            ClickableSpan[] clickableSpans = null;
            SpannableString spannableString = SpannableString.valueOf(getText());
            if (lineWidth > x) {
                int off = layout.getOffsetForHorizontal(line, x);
                clickableSpans = spannableString.getSpans(off, off, ClickableSpan.class);
            }
            // Spans are looked up again for every event, so DOWN and UP are judged separately by
            // where each one lands.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A DOWN on a span is handed to the movement method and returned directly, so
                    // the view is not marked pressed and super never sees it.
                    if (clickableSpans != null && clickableSpans.length != 0 && getMovementMethod() != null) {
                        clickable = getMovementMethod().onTouchEvent(this, spannableString, event);
                        return clickable;
                    }
                    setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // An UP on a span that the movement method does not handle runs
                    // performLongClick, which reaches the long-click listener and its dialog.
                    if (clickableSpans != null && clickableSpans.length != 0 && getMovementMethod() != null) {
                        //already deal with onClick action
                        clickable = getMovementMethod().onTouchEvent(this, spannableString, event);
                        if (!clickable) {
                            performLongClick();
                        }
                        return clickable;
                    }
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
                default:
                    break;
            }
            // Events not returned above, including DOWN and UP off any span, get standard TextView
            // click and long-press handling.
            clickable = super.onTouchEvent(event);
        }
        // Stays false when no layout exists yet, so the event is not consumed.
        return clickable;
    }

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setItems(CharSequence[] items, ListDialog.OnClickListener listener) {
        mDialog.setItems(items, listener);
    }

    /**
     * Static. It writes to the clipboard service of the application instance and then shows a
     * confirmation toast.
     */
    public static void copyToClipboard(String content) {
        ClipboardManager clip = (ClipboardManager) CommonUtils.getAppInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
        AppToastUtil.showToast("已复制");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (mNeedControlLines) {
                // Lift the cap first so getLineCount reports the real number of wrapped lines.
                setMaxLines(Integer.MAX_VALUE);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                int lc = getLineCount();
                // With max 5 and more 3: 5 lines keeps the cap at 5 with no ellipsis; 7 or 4 lines
                // cap at 3 with an ellipsis; 2 lines caps at 3 with no ellipsis.
                if (lc == mMaxLines) {
                    setMaxLines(mMaxLines);
                    mAddEllipsis = false;
                    mUseMoreTextLines = false;
                } else {
                    setMaxLines(mMoreTextLines);
                    mAddEllipsis = lc > mMoreTextLines;
                    mUseMoreTextLines = true;
                }

                // The text and hint are both trimmed. A null hint yields null from
                // getTextWithEllipsis.
                if (mAddEllipsis) {
                    CharSequence text = getText();
                    CharSequence hint = getHint();
                    CharSequence textWithEllipsis = getTextWithEllipsis(text);
                    CharSequence hintWithEllisis = getTextWithEllipsis(hint);
                    setText(textWithEllipsis);
                    setHint(hintWithEllisis);
                }
            }
        } catch (Exception e) {

        } finally {
            // Runs after any path, so the final measurement uses the chosen cap and the trimmed
            // text.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Truncate text to ellipsize
     */
    private CharSequence getTextWithEllipsis(CharSequence text) {

        // Null means no trimming is wanted, not empty text.
        if (text == null || !mAddEllipsis) {
            return null;
        }
        SpannableStringBuilder orig = new SpannableStringBuilder(text);
        int maxLines = mUseMoreTextLines ? mMoreTextLines : mMaxLines; //max lines allowed.

        CharSequence textCopy = orig;

        int textLength = text.length();

        // createLayout needs the measured width, which exists only after the first super.onMeasure
        // in onMeasure.
        StaticLayout sl = createLayout(textCopy);
        int lineCount = sl.getLineCount();
        if (lineCount <= maxLines) {
            return text;
        }

        int startOffset = 0;
        // Offset just past the last character that fits in maxLines. This is the starting guess
        // for where "..." goes.
        int endIndex = sl.getLineEnd(maxLines - 1); //填入需要显示的字符数量，这里需要找到省略号的位置
        textCopy = orig.subSequence(startOffset, endIndex);
        // grow the text while it still fits in maxLines
        while (createLayout(textCopy).getLineCount() == maxLines && ++endIndex < textLength) {
            textCopy = orig.subSequence(startOffset, endIndex);
        }
        SpannableStringBuilder textSBNew = new SpannableStringBuilder(textCopy);
        textSBNew.append(ELLIPSIS);

        // Appending "..." can push the prefix onto one more line, so the shrink loop below is
        // needed.
        sl = createLayout(textSBNew);

        // Drops one character at a time until prefix plus "..." fits. Example: if "abc...defg..."
        // wraps to 4 lines with a cap of 3, characters are removed from the end until it takes 3.
        while (sl.getLineCount() > maxLines && --endIndex >= 0) {
            textCopy = orig.subSequence(startOffset, endIndex);
            textSBNew = new SpannableStringBuilder(textCopy);
            textSBNew.append(ELLIPSIS);

            sl = createLayout(textSBNew);
        }

        return textSBNew;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.mLineSpacingAdd = add;
        this.mLineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    /**
     * TypeFace's layout is not the same as textView Calculate is accurate
     */
    private StaticLayout createLayout(CharSequence text) {
        // Usable text width inside the compound padding, clamped so it is never negative.
        int w = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (w <= 0) {
            w = 0;
        }
        return new StaticLayout(text, getPaint(), w, Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingAdd, false);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // disable setEllipsize if controlling text-lines
        if (!mNeedControlLines) {
            super.setEllipsize(where);
        }
    }

    /**
     * 供显示一个图片加上一段文字使用，插入图片高度跟字号同样大小
     *
     * @param drawId 图片的id
     * @param text   第二部分字符串
     */
    public void setTextWithDrawable(int drawId, String text) {
        // The resource id is passed as the img src string and parsed back to an int inside the
        // ImageGetter.
        final String imgText = "<img src='" + drawId + "'/>";
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                return getDrawableAccordeTextSize(id);
            }
        };
        CharSequence charS = Html.fromHtml(imgText, imgGetter, null);
        setText(charS);
        // append keeps the image at the start, ahead of the plain text.
        append(text);
    }

    /**
     * 供显示一个图片加上一段文字使用
     *
     * @param drawId      图片的id
     * @param drawMargine 插入图片高度
     * @param text        第二部分字符串
     */
    public void setTextWithDrawable(int drawId, final float drawMargine, String text) {
        final String iconTemplate = "<img src='" + drawId + "'/>";
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                return getDrawableAccordeTextSize(id, drawMargine);
            }
        };
        CharSequence cs = Html.fromHtml(iconTemplate, imgGetter, null);
        setText(cs);
        append(text);
    }

    /**
     * @param drawableRes 图片资源id
     * @param completeStr 完整字符串
     * @param start       自定义图片在字符串start到end之间
     * @param end         自定义图片在字符串start到end之间
     */
    public void setTextWithDrawable(int drawableRes, String completeStr, int start, int end) {
        // Uses the current text size as the image height.
        setTextWithDrawable(drawableRes, getTextSize(), completeStr, start, end);
    }

    /**
     * @param drawableRes 图片id
     * @param drawMargine 自定义图片的高度
     * @param completeStr 完整字符串
     * @param start       自定义图片在字符串start到end之间
     * @param end         自定义图片在字符串start到end之间
     */
    public void setTextWithDrawable(int drawableRes, final float drawMargine, String completeStr, int start, int end) {
        ImageSpan imgSpan = new ImageSpan(getDrawableAccordeTextSize(drawableRes, drawMargine));
        SpannableString sStr = new SpannableString(completeStr);
        // The image replaces the characters from start to end of completeStr. These indices must
        // fall within the string.
        sStr.setSpan(imgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(sStr);
    }

    /**
     * 获取一个图片适应的到文字的大小
     *
     * @param draId 图片id
     * @return 返回这个图片
     */
    private Drawable getDrawableAccordeTextSize(int draId) {
        return getDrawableAccordeTextSize(draId, getTextSize());
    }

    private Drawable getDrawableAccordeTextSize(int draId, float margine) {
        Drawable d = getResources().getDrawable(draId);
        //按指定高度等比缩放图片宽度
        float width = d.getIntrinsicWidth() * margine / d.getIntrinsicHeight();
        d.setBounds(0, 0, (int) width, (int) margine);
        return d;
    }
}
