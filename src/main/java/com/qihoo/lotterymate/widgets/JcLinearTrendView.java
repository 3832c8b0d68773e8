/*
 * Draws a trend chart as a grid of named rows, one column per item. Each item is a circle in its
 * row, solid or dashed-hollow and labelled home or away. A line links consecutive circles, and an
 * arrow runs along the bottom. setData captures the row and column counts. onDraw paints the
 * background and then blits a cached offscreen bitmap that createTrendBitmap redraws on each pass.
 * Within drawTrend, drawRowName must run first because it measures mRowNameWidth, which the column
 * layout in drawConnectionLine and drawIcon depends on.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞彩线性走势图
 */
public class JcLinearTrendView extends View {

    public static final int COLOR_ROW_NAME = 0xFF999999; // 行名称的颜色

    /**
     * 结果轨迹线
     */
    public static final int COLOR_CONNECTION_LINE =
            CommonUtils.getResColor(R.color.green_standard);

    /**
     * 底下趋势箭头的颜色
     */
    public static final int COLOR_ARROW_LINE = COLOR_CONNECTION_LINE;

    /**
     * Icon的颜色：实心
     */
    public static final int COLOR_ICON_SOLID = COLOR_CONNECTION_LINE;

    /**
     * Icon的颜色：空心
     */
    public static final int COLOR_ICON_UNSOLID = COLOR_CONNECTION_LINE;

    /**
     * Hint 颜色: 实心
     */
    public static final int COLOR_HINT_SOLID = CommonUtils.getResColor(R.color.white);

    /**
     * Hint 颜色： 空心
     */
    public static final int COLOR_HINT_UNSOLID = COLOR_CONNECTION_LINE;

    /**
     * 行名称字体大小
     */
    public static final float TEXT_SIZE_ROW_NAME =
            CommonUtils.getResources().getDimension(R.dimen.textsize_s);

    /**
     * Icon中字符的大小
     */
    public static final float TEXT_SIZE_HINT =
            CommonUtils.getResources().getDimension(R.dimen.textsize_xs);

    /**
     * 左右内边距
     */
    public static final int PADDING = DensityUtil.dip2px(10);

    /**
     * 箭头区域和走势区域之间的间隙
     */
    public static final int ARROW_LINE_PADDING = DensityUtil.dip2px(10);

    /**
     * 最少的列数，如果数据不足，则居中排布
     */
    public static final int MIN_COLUMN_COUNT = 10;

    /**
     * Offscreen target. It is reused while the view size stays the same, so hollow icons can clear
     * pixels to transparency without erasing the real canvas.
     */
    private Bitmap mBitmap;

    private TrendData mTrendData = null;

    private int mRowCount = 0;
    private int mColumnCount = 0;

    private Paint mPaint = null;

    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Widest row name from the last drawRowName pass; it fixes where the columns start.
     */
    private float mRowNameWidth = 0;

    private float mArrowOffset = CommonUtils.getResources().getDimension(R.dimen.trend_arrow_offset);

    private Canvas mCanvas = new Canvas();

    /**
     * Dashes of 5 on and 5 off, used for the outline of hollow icons.
     */
    private PathEffect mPathEffect =
            new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

    public JcLinearTrendView(Context context) {
        super(context);
        init();
    }

    public JcLinearTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JcLinearTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Row and column counts are taken from the list sizes at this moment. Later list changes are
     * not seen until setData is called again, and no redraw is requested here.
     */
    public void setData(TrendData trendData) {
        mTrendData = trendData;
        if (mTrendData == null) {
            mRowCount = 0;
            mColumnCount = 0;
        } else {
            if (mTrendData.rowNames == null) {
                mRowCount = 0;
            } else {
                mRowCount = mTrendData.rowNames.size();
            }

            if (mTrendData.items == null) {
                mColumnCount = 0;
            } else {
                mColumnCount = mTrendData.items.size();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
        } else if (mTrendData == null) {
            super.onDraw(canvas);
        } else {
            try {
                drawBackground(canvas);
                Bitmap bitmap = createTrendBitmap();

                if (bitmap == null) {
                    return;
                }

                // A null bitmap, for example when the view has zero size, draws nothing beyond the
                // background.
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            } catch (Exception e) {
            }
        }
    }

    public Bitmap createTrendBitmap() {
        try {
            int w = getWidth();
            int h = getHeight();

            // Bitmap重新创建的条件是不存在与尺寸发生改变
            if (mBitmap == null || mBitmap.isRecycled()
                    || w != mWidth || h != mHeight) {
                mWidth = w;
                mHeight = h;

                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }

                mBitmap = Bitmap.createBitmap(
                        mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }

            // Canvas本身的缓存会造成上一次绘制的遗留，所以尽量置为空
            mCanvas.setBitmap(mBitmap);
            // CLEAR mode wipes the reused bitmap to full transparency. A plain transparent
            // drawColor would blend over the old content and leave it in place.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawTrend(mCanvas);
        } catch (Throwable e) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }

        return mBitmap;
    }

    private void drawTrend(Canvas canvas) {
        // 1) 绘制主胜平负
        drawRowName(canvas);

        // 2) 绘制底下箭头线
        drawArrowLine(canvas);

        // 3) 绘制结果轨迹的联系线
        drawConnectionLine(canvas);

        // 4) 绘制结果的图标
        drawIcon(canvas);
    }

    private void drawBackground(Canvas canvas) {
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    // 绘制主胜\平\负
    private void drawRowName(Canvas canvas) {
        // With no rows, mRowNameWidth keeps its previous value, which still shifts the columns.
        if (mRowCount > 0) {
            mRowNameWidth = 0;
            List<String> rowNames = mTrendData.rowNames;
            // 底下箭头的间隙不参与名字的绘制
            float rowHeight = (float) (mHeight - ARROW_LINE_PADDING) / mRowCount;

            mPaint.setColor(COLOR_ROW_NAME);
            mPaint.setTextSize(TEXT_SIZE_ROW_NAME);

            // 垂直居中，计算基线
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            // ascent is negative, so this places the baseline so the text's box is centred in the
            // first row. Row i adds i * rowHeight.
            float y0 = (rowHeight - (fontMetrics.descent + fontMetrics.ascent)) / 2;
            float x = PADDING;

            for (int i = 0; i < mRowCount; ++i) {
                String rowName = rowNames.get(i);
                if (TextUtils.isEmpty(rowName)) {
                    continue;
                }

                // canvas.drawText是按基线进行绘制的
                float width = mPaint.measureText(rowName);
                if (mRowNameWidth < width) {
                    mRowNameWidth = width;
                }

                float y = y0 + i * rowHeight;
                canvas.drawText(rowName, x, y, mPaint);
            }
        }
    }

    // 绘制用来描述趋势的箭头
    private void drawArrowLine(Canvas canvas) {
        mPaint.setColor(COLOR_ARROW_LINE);
        // 底下留出的空隙
        float offset = mArrowOffset;
        float x1 = PADDING;
        float y1 = mHeight - offset;
        float x2 = mWidth - PADDING;
        float y2 = mHeight - offset;

        canvas.drawLine(x1, y1, x2, y2, mPaint);

        // 根据 offset 的大小来调整
        float offset_x = offset * (float) Math.sqrt(3);
        float offset_y = offset;
        Path path = new Path();
        path.moveTo(x2, y2);
        path.lineTo(x2 - offset_x, y2 + offset_y);
        path.lineTo(x2 - offset_x, y2 - offset_y);
        canvas.drawPath(path, mPaint);
    }

    // 绘制趋势线
    private void drawConnectionLine(Canvas canvas) {
        if (mRowCount <= 0 || mColumnCount <= 0) {
            return;
        }

        // 走势位置的计算公式:
        // 最左边: 内边空白 + 行名宽度 + 行名右间距(行名和走势的左间距)
        // 最右边: 内边空白

        float xMinEdge = PADDING + mRowNameWidth + PADDING;
        float xMaxEdge = mWidth - PADDING;
        float xWidth = xMaxEdge - xMinEdge;

        float xStart;
        float itemWidth;
        // With fewer than 10 columns, each keeps a tenth of the width and the block is centred.
        // For example, xWidth 500 and 4 items give itemWidth 50 and a start 150 in, so the centres
        // fall at 175, 225, 275 and 325.
        if (mColumnCount >= MIN_COLUMN_COUNT) {
            xStart = xMinEdge;
            itemWidth = xWidth / mColumnCount;
        } else {
            xStart = xMinEdge +
                    xWidth * (1.0f - (float) mColumnCount / MIN_COLUMN_COUNT) / 2;
            itemWidth = xWidth / MIN_COLUMN_COUNT;
        }

        ArrayList<TrendItem> items = mTrendData.items;
        float rowHeight = (float) (mHeight - ARROW_LINE_PADDING) / mRowCount;

        // 用来记录上一个点的位置
        float old_x = -1;
        float old_y = -1;
        float old_strokeWidth = mPaint.getStrokeWidth();
        // The stroke is set to 2 px for the links and restored afterwards, so the other drawing
        // steps keep the paint's stroke width.
        mPaint.setStrokeWidth(2);
        mPaint.setColor(COLOR_CONNECTION_LINE);
        for (int i = 0; i < mColumnCount; ++i) {
            TrendItem item = items.get(i);
            // Items whose row has no name slot are skipped, and the line joins the neighbours on
            // either side of them.
            if (item.row >= mRowCount) {
                continue;
            }

            float x = xStart + (i + 0.5f) * itemWidth;
            float y = (item.row + 0.5f) * rowHeight;

            if (old_x > 0 && old_y > 0) {
                canvas.drawLine(old_x, old_y, x, y, mPaint);
            }

            old_x = x;
            old_y = y;
        }

        mPaint.setStrokeWidth(old_strokeWidth);
    }

    // 绘制趋势图标
    private void drawIcon(Canvas canvas) {
        if (mRowCount <= 0 || mColumnCount <= 0) {
            return;
        }

        // 走势位置的计算公式:
        // 最左边: 内边空白 + 行名宽度 + 行名右间距(行名和走势的左间距)
        // 最右边: 内边空白

        float xMinEdge = PADDING + mRowNameWidth + PADDING;
        float xMaxEdge = mWidth - PADDING;
        float xWidth = xMaxEdge - xMinEdge;

        float xStart;
        float itemWidth;
        if (mColumnCount >= MIN_COLUMN_COUNT) {
            xStart = xMinEdge;
            itemWidth = xWidth / mColumnCount;
        } else {
            xStart = xMinEdge +
                    xWidth * (1.0f - (float) mColumnCount / MIN_COLUMN_COUNT) / 2;
            itemWidth = xWidth / MIN_COLUMN_COUNT;
        }

        ArrayList<TrendItem> items = mTrendData.items;
        float rowHeight = (float) (mHeight - ARROW_LINE_PADDING) / mRowCount;

        // 计算Icon的大小: 半径 = 行高的一半 * 0.6
        float circleR = rowHeight / 2 * 0.6f;
        float side = (float) (circleR * Math.sqrt(2));

        // Hint字体大小不超过圆内接正方形的边长
        float minTextSize = Math.min(side - 1, TEXT_SIZE_HINT);

        // 设置字体大小后重新计算字体的基线
        mPaint.setTextSize(minTextSize);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // 垂直居中，计算基线
        float y0 = (rowHeight - (fontMetrics.descent + fontMetrics.ascent)) / 2;

        for (int i = 0; i < mColumnCount; ++i) {
            TrendItem item = items.get(i);
            if (item.row >= mRowCount) {
                continue;
            }

            float x = xStart + (i + 0.5f) * itemWidth;
            float y = (item.row + 0.5f) * rowHeight;

            String hint = item.getHintString();
            float textX = x - mPaint.measureText(hint) / 2;
            float textY = y0 + item.row * rowHeight;

            if (item.solid) {
                mPaint.setColor(COLOR_ICON_SOLID);
                canvas.drawCircle(x, y, circleR, mPaint);

                // 绘制Hint
                mPaint.setColor(COLOR_HINT_SOLID);
                canvas.drawText(hint, textX, textY, mPaint);
            } else {
                // A hollow icon first punches a transparent disc through the connection line in
                // the offscreen bitmap. It then draws a dashed 2 px outline. The xfermode, style,
                // stroke and path effect are each saved and restored, so later icons start from a
                // filled paint.
                Xfermode oldMode = mPaint.getXfermode();
                mPaint.setColor(Color.TRANSPARENT);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(x, y, circleR, mPaint);
                mPaint.setXfermode(oldMode);

                Paint.Style oldStyle = mPaint.getStyle();
                float oldStrokeWidth = mPaint.getStrokeWidth();
                PathEffect oldPathEffect = mPaint.getPathEffect();

                mPaint.setColor(COLOR_ICON_UNSOLID);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2);
                mPaint.setPathEffect(mPathEffect);
                canvas.drawCircle(x, y, circleR, mPaint);

                mPaint.setStyle(oldStyle);
                mPaint.setStrokeWidth(oldStrokeWidth);
                mPaint.setPathEffect(oldPathEffect);

                // 绘制Hint
                mPaint.setColor(COLOR_HINT_UNSOLID);
                canvas.drawText(hint, textX, textY, mPaint);
            }
        }

    }

    /**
     * rowNames gives the row labels from top to bottom. items gives one TrendItem per column, from
     * left to right.
     */
    public static class TrendData {
        public static final int ROW_ID_WIN = 0;
        public static final int ROW_ID_LOSE = 1;

        // 走势名称
        public String name;

        // 行的值
        public ArrayList<String> rowNames;

        // 走势数据
        public ArrayList<TrendItem> items;
    }

    public static class TrendItem {
        public static int HINT_HOME = 0;
        public static int HINT_AWAY = 1;

        // 所属行
        public int row;

        // 是否为实心的
        public boolean solid;

        // Hint: 0: 主队, 1: 客队
        public int hint;

        /**
         * 取得Hint字符串
         */
        public String getHintString() {
            // Only HINT_HOME returns the home label; any other value of hint gives the away label.
            return HINT_HOME == hint ? "主" : "客";
        }
    }
}
