package com.qihoo.lotterymate.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo.lotterymate.R;

/**
 * 基于宽或高进行缩放的ImageView,用户可为View设置宽或高缩放的比例和缩放的基础，
 * 当宽为基础时，按指定比例调整View高，高为基础时按指定比例调整View宽
 */
public class CustomScaleImageView extends ImageView {
	/**
	 * 为宽度时的类型标记
	 */
	public static final int TYPE_BY_WIDTH = 0;
	/**
	 * 为高度时的类型标记
	 */
	public static final int TYPE_BY_HEIGHT = 1;

	private float mWidthScale;
	private float mHeightScale;
	private int mType;

	public CustomScaleImageView(Context context) {
		this(context, null);
	}

	public CustomScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomScaleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	/**
	 * 读取XML属性
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomScaleView);
		try {
			// Indices 0, 1 and 2 hold the width scale, height scale and type. Both scales default
			// to 1, and the type defaults to by-width.
			mWidthScale = typedArray.getFloat(R.styleable.CustomScaleView_widthScale, 1.0f);
			mHeightScale = typedArray.getFloat(R.styleable.CustomScaleView_heightScale, 1.0f);
			mType = typedArray.getInt(R.styleable.CustomScaleView_scaleBy, TYPE_BY_WIDTH);
		} finally {
			typedArray.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With both scales at 1 the size from super is kept. Otherwise the other side is derived
		// from the spec size.
		if (!isDefaultSize()) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			switch (mType) {
			case TYPE_BY_WIDTH:
				// Example: width 300 with width scale 4 and height scale 3 gives height 225.
				// mWidthScale must not be zero.
				setMeasuredDimension(width,
						(int) (width * mHeightScale / mWidthScale));
				break;
			case TYPE_BY_HEIGHT:
				// Example: height 200 with width scale 16 and height scale 9 gives width 355 after
				// truncation.
				setMeasuredDimension(
						(int) (height * mWidthScale / mHeightScale), height);
				break;
			}
		}
	}

	// 判断宽和高为1时为本View的默认尺寸
	private boolean isDefaultSize() {
		// Uses a tolerance because the scales are read as floats.
		return Math.abs(mWidthScale - 1.0f) < 0.0000001
				&& Math.abs(mHeightScale - 1.0f) < 0.0000001;
	}

}
