/*
 * Draws a single solid bar in mColor, rising from the bottom edge to a height of mPercent/mMax of
 * the view. The setters keep 0 ≤ mPercent ≤ mMax with mMax > 0, and each requests a redraw.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HistogramView extends View {

	public static final int DEFAULT_MAX = 100;

	private int mMax = DEFAULT_MAX;

	private int mPercent = 0;

	private int mColor;

	private final Paint mPaint = new Paint();

	public HistogramView(Context context) {
		super(context);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		// A zero or negative max falls back to 100, so onDraw never divides by zero. The current
		// percent is lowered if it now exceeds the new max.
		if (max <= 0) {
			max = DEFAULT_MAX;
		}
		if (mPercent > max) {
			mPercent = max;
		}
		mMax = max;
		invalidate();
	}

	public int getPercent() {
		return mPercent;
	}

	public void setPercent(int percent) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > mMax) {
			percent = mMax;
		}
		mPercent = percent;
		invalidate();
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 清空之前的绘图
		canvas.drawColor(0);

		// 获得控件高度
		int height = getHeight();
		if (height > 0) {
			// 计算矩形的 top
			int left = 0;
			// Integer math, multiply first: for height 200, max 100 and percent 30, top = 200 -
			// 6000/100 = 140, so the bar covers the bottom 60 pixels.
			int top = height - mPercent * height / mMax;
			int right = getWidth();
			int bottom = height;

			mPaint.setColor(mColor);
			// 绘制矩形 (left, top, right, bottom)
			canvas.drawRect(left, top, right, bottom, mPaint);
		}
	}
}
