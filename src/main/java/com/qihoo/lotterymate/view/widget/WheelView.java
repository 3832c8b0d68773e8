/*
 * Extends the wheel picker so each row shows an optional icon left of its text, the two centered
 * as one block. Each selection change is forwarded to an OnWheelPickerListener together with the
 * item. setItems wires the list into an adapter that supplies row text, and it starts async loads
 * for icons given only by URL; a finished load stores the drawable on its item and redraws.
 * setTouchable dims every row and blocks touches.
 */
package com.qihoo.lotterymate.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qihoo.lotterymate.widgets.wheelview.OnWheelChangedListener;
import com.qihoo.lotterymate.widgets.wheelview.WheelAdapter;
import com.qihoo.lotterymate.widgets.wheelview.WheelStyleFractory;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文滚轮：每项左边图片右边文字，选中项变化时回调OnWheelPickerListener
 */
public class WheelView extends com.qihoo.lotterymate.widgets.wheelview.WheelView {

    private List<WheelImageItem> mItems = new ArrayList<WheelImageItem>();
    private OnWheelPickerListener mOnWheelPickerListener;
    private boolean mTouchable = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnWheelPickerListener {
        void wheelSelect(int position, WheelImageItem item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WheelStyleFractory.WheelStyle style = WheelStyleFractory.getMyStyle();
        style.itemHeight = 60;
        style.visibleItems = 3;
        setWheelStyle(style);
        addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(com.qihoo.lotterymate.widgets.wheelview.WheelView wheel, int oldValue, int newValue) {
                // The new index is looked up in the current list, so the listener gets the item
                // now shown at that position.
                if (mOnWheelPickerListener != null) {
                    mOnWheelPickerListener.wheelSelect(newValue, mItems.get(newValue));
                }
            }
        });
    }

    /**
     * 选中项上下各显示offset项
     */
    public void setOffset(int offset) {
        // An offset of 2 gives 5 visible rows: the selected one plus two above and two below.
        // requestLayout lets the wheel re-measure for the new count.
        getWheelStyle().visibleItems = offset * 2 + 1;
        requestLayout();
        invalidate();
    }

    public void setItems(List<WheelImageItem> items) {
        // The adapter reads the mItems field on each call rather than the argument, so it follows
        // whatever list is current.
        mItems = items;
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return mItems.size();
            }

            @Override
            public String getItem(int item) {
                return mItems.get(item).getText();
            }

            @Override
            public int getMaximumLength() {
                return 0;
            }
        });
        for (final WheelImageItem item : items) {
            // Only items with no drawable yet, a non-empty URL and an initialized loader start a
            // load; the others draw text only until they get a drawable.
            if (item.getDrawable() == null && !TextUtils.isEmpty(item.getImageUrl())
                    && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().loadImage(item.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Each callback writes only the item captured by its final loop variable,
                        // then redraws so the icon appears.
                        item.setDrawable(new BitmapDrawable(getResources(), loadedImage));
                        invalidate();
                    }
                });
            }
        }
    }

    public void setSelection(int position) {
        setCurrentItem(position);
    }

    public void setOnWheelPickerListener(OnWheelPickerListener listener) {
        mOnWheelPickerListener = listener;
    }

    /**
     * 选中行的上下边界（距控件顶部）
     */
    public int[] getmBorderHeight() {
        // Returns the selected row's top and bottom, one item height apart, e.g. [120, 180] for a
        // row starting at 120 with rows 60 tall.
        int top = getSelectedTop();
        return new int[] {top, top + getItemHeightPx()};
    }

    /**
     * 不可触摸时滚轮置灰且不响应拖动
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchable && super.onTouchEvent(event);
    }

    @Override
    protected void drawItem(Canvas canvas, int index, float itemTop, boolean selected) {
        WheelImageItem item = mItems.get(index);
        WheelStyleFractory.WheelStyle style = getWheelStyle();
        float density = getResources().getDisplayMetrics().density;
        int itemHeight = getItemHeightPx();
        // The icon is a square half the row height, centered vertically in the row.
        int iconSize = itemHeight / 2;
        String text = item.getText() == null ? "" : item.getText();
        mPaint.setTextSize((selected ? style.selectTextSize : style.textSize) * density);
        mPaint.setColor(selected ? style.selectTextColor : style.textColor);
        // Alpha is applied after setColor because setColor replaces the paint's alpha. 100 of 255
        // gives the greyed look when the wheel is not touchable.
        int alpha = mTouchable ? 255 : 100;
        mPaint.setAlpha(alpha);
        float gap = 6 * density;
        // Centers icon, gap and text as one block: a 300-wide view with a 30 icon, a 6 gap and 100
        // of text starts at (300 - 136) / 2 = 82.
        float left = (getWidth() - (iconSize + gap + mPaint.measureText(text))) / 2;
        Drawable drawable = item.getDrawable();
        if (drawable != null) {
            int iconTop = (int) (itemTop + (itemHeight - iconSize) / 2);
            drawable.setBounds((int) left, iconTop, (int) left + iconSize, iconTop + iconSize);
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Subtracting the mean of ascent and descent puts the text's visual middle on the row's
        // middle.
        canvas.drawText(text, left + iconSize + gap, itemTop + itemHeight / 2f - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
