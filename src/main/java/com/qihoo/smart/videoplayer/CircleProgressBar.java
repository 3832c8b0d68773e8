/*
 * Draws a stroked arc over a bitmap, with the arc's length set by a progress value. Nothing shows
 * until a bitmap is set through setBackground and an oval through setOvalBound. setProgress(float)
 * turns a 0..1 fraction into an angle offset and passes it to setProgress(int), which clamps it,
 * stores it in mProgress and invalidates the view so onDraw repaints. onMeasure sizes the view
 * from the bitmap's width.
 */
package com.qihoo.smart.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.smart.player.utils.QihooLog;
import com.qihoo.smartvideoplayer.R;

public class CircleProgressBar extends View {
	private Bitmap mBitmap;
	private Paint mPaint;
	private RectF mRect;
	
	private int mProgress;
	
	private static final String TAG = CircleProgressBar.class.getSimpleName();
	
	public CircleProgressBar(Context context, RectF rect) {
		super(context);		
		initView(context,Color.WHITE,context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,Color.WHITE,context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));		
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,Color.WHITE,context.getResources().getDimensionPixelSize(R.dimen.media_cpb_stroke_width));
	}
	
	/**
	 * Every constructor passes white and the stroke-width dimension resource; the paint strokes
	 * outlines only, so drawArc yields a curved line rather than a filled wedge.
	 */
	private void initView(Context context,int color,float strokeWidth){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(color);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		super.onDraw(canvas);
		
		// Nothing is drawn until both setBackground and setOvalBound have been called.
		if(mBitmap == null || mRect == null || mPaint == null){
			return;
		}
		
		canvas.drawBitmap(mBitmap, 0, 0, null); 
		// Start angle -90 is 12 o'clock and the sweep is mProgress + 90, so mProgress -90 draws
		// nothing, 90 draws a half circle and 270 a full circle; the int overload's upper limit of
		// 450 gives a 540-degree sweep.
		canvas.drawArc(mRect, -90, mProgress + 90, false, mPaint);	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(mBitmap != null){
			// The bitmap width is used for both sides, so the view is square even when the bitmap
			// is not.
			this.setMeasuredDimension(mBitmap.getWidth(), mBitmap.getWidth());
		}		
	}

	public void setBackground(int resid){	
		try{
			Drawable draw = getResources().getDrawable(resid);
			// On OutOfMemoryError the previous bitmap is kept; nothing is invalidated here, so a
			// new bitmap appears only on the next measure and draw pass.
			mBitmap = ((BitmapDrawable)draw).getBitmap();
		}catch (OutOfMemoryError e) {
			QihooLog.debug(TAG, "setBackground", "OutOfMemoryError when setBackground");
			return ;
		}
	}
	
	public void setOvalBound(RectF rect){
		// The rectangle is stored, not copied, so later changes the caller makes to it take effect
		// on the next draw.
		mRect = rect;
	}
	
	public void setProgress(float percent){
		if(percent < 0){
			percent = 0;
		}
		
		if(percent > 1){
			percent = 1;
		}
		
		// the arc starts at 12 o'clock, so shift by a quarter turn
		int progress = (int) (360.0 * (percent - 0.25));
		// Example: 0.75 gives (int)(360 × 0.5) = 180, a 270-degree sweep; 0.1 gives (int)(-54.0) =
		// -54, a 36-degree sweep.
		setProgress(progress);
	}
	
	public void setProgress(int progress){	
		if(progress < -90){
			progress = -90;
		}
		if(progress > 450){
			progress = 450;
		}
			
		mProgress = progress;	
		invalidate();
	}
}
