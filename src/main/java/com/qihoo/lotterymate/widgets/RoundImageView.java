package com.qihoo.lotterymate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a BitmapDrawable clipped to a rounded shape inside the padding.
 */
public class RoundImageView extends ImageView {
	private float xRadius = 10;// 默认X圆角半径
	private float yRadius = 10;// 默认Y圆角半径

	private Paint paint = new Paint();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getxRadius() {
		return xRadius;
	}

	public void setxRadius(float xRadius) {
		this.xRadius = xRadius;
	}

	public float getyRadius() {
		return yRadius;
	}

	public void setyRadius(float yRadius) {
		this.yRadius = yRadius;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			BitmapShader shader = new BitmapShader(bitmapDrawable.getBitmap(), Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			RectF rectF = new RectF(0 + getPaddingLeft(), 0 + getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			// Side of the largest square that fits in a circle as wide as the shorter content
			// side. A 100x100 content area gives 70. Smaller bitmaps are drawn by ImageView
			// without clipping.
			int halfSquare = (int) (Math.min(rectF.width(), rectF.height()) * Math.sqrt(2) / 2);
			if (bitmapDrawable.getBitmap().getWidth() > halfSquare || bitmapDrawable.getBitmap().getHeight() > halfSquare) {
				float originSrcWidth = 0;
				float orignSrcHeight = 0;
				float widthHeightRatio = (float) bitmapDrawable.getBitmap().getWidth()
						/ bitmapDrawable.getBitmap().getHeight();
				RectF srcRectF = null;
				// The source is a top-left square whose side is the bitmap's shorter edge, e.g.
				// 300x300 from a 400x300 bitmap.
				if (widthHeightRatio > 1) {
					srcRectF = new RectF(0, 0, bitmapDrawable.getBitmap().getHeight(),
							bitmapDrawable.getBitmap().getHeight());
				} else {
					srcRectF = new RectF(0, 0, bitmapDrawable.getBitmap().getWidth(),
							bitmapDrawable.getBitmap().getWidth());
				}
				originSrcWidth = srcRectF.width();
				orignSrcHeight = srcRectF.height();
				
				Matrix matrix = canvas.getMatrix();
				// A source larger than the content's shorter side is scaled to fit and centered. A
				// smaller one keeps its size and is moved to the center.
				if (srcRectF.width() > Math.min(rectF.width(), rectF.height())) {
					matrix.setRectToRect(srcRectF, rectF, Matrix.ScaleToFit.CENTER);
				} else {
					matrix.setRectToRect(srcRectF, srcRectF, Matrix.ScaleToFit.CENTER);
					matrix.postTranslate(rectF.left + (rectF.width() - originSrcWidth) / 2, rectF.top + (rectF.height() - orignSrcHeight) / 2);
				}
				shader.setLocalMatrix(matrix);

				paint.setAntiAlias(true);// 设置画笔的锯齿效果
				paint.setShader(shader);

				// Radii of half the view size make the shape an oval, which is a circle in a
				// square view.
				canvas.drawRoundRect(rectF, getWidth() / 2, getHeight() / 2, paint);
			} else {
				super.onDraw(canvas);
			}
		} else {
			super.onDraw(canvas);
		}
	}

}
