/*
 * Measures an image view so its drawable fills the screen width at its own aspect ratio, shrinking
 * both sides when that would be taller than the screen; with no drawable or a non-positive
 * intrinsic size it measures as a plain ImageView.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 缩放到手机宽度,不超过手机高度，不拉伸
 * 
 */
public class ScreenWidthImageView extends ImageView {

	public ScreenWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScreenWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScreenWidthImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			if (w <= 0 || h <= 0) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

				int width = dm.widthPixels;
				// Height keeps the aspect ratio, rounded to nearest: a 400 by 300 image on a
				// 1080-wide screen gives 300*1080/400 = 810.
				int height = (int) ((double) (h * width) / w + 0.5);

				if (height > dm.heightPixels) {
					// Too tall: width is scaled by screen height over computed height, e.g. a 100
					// by 400 image on 1080 by 1920 first gives 4320, so width becomes
					// 1920*1080/4320 = 480 and height 1920.
					width = (int) ((double) (dm.heightPixels * width) / height + 0.5);
					height = dm.heightPixels;
				}

				// Both sizes are forced with EXACTLY, so the parent's specs are ignored.
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}
}
