/*
 * Draws a two-state slide switch from four bitmaps in place of the stock check box: an on track,
 * an off track, and a sliding knob in enabled and disabled forms. init loads them from XML
 * attributes, with built-in drawables as fallback. onMeasure sizes the view to the on-track
 * bitmap. setChecked raises a changing flag so the next onDraw paints one transition frame. After
 * that frame, the static drawing puts the knob at the left edge when unchecked and at the right
 * edge when checked.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.qihoo.lotterymate.R;

public class SlideCheckBox extends CheckBox {
	
	/**
	 * Number of transition frames to draw; with 1, the only frame has interval 0, so the knob is
	 * already drawn at its resting place.
	 */
	private static final int ANIM_MAX_STEPS = 1;
	private Bitmap btnOn;
	private Bitmap btnOff;
	private Bitmap btnBar;
	private Bitmap btnDisable;
	private Paint paint;
	private Rect rectBuf;
	/**
	 * Half the enabled knob's width, used in the transition frame as the edge where the on and off
	 * tracks are clipped against each other.
	 */
	private int halfBtn;
	
	/**
	 * Count of transition frames drawn so far; it works together with changing, which stays true
	 * until this reaches ANIM_MAX_STEPS.
	 */
	private int interval = 0;
	private boolean changing;
	
	public SlideCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public SlideCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public SlideCheckBox(Context context) {
		super(context);
		init(null);
	}
	
	private void init(AttributeSet attrs){
		int btn=R.drawable.check_block;
		int btnDis=R.drawable.check_block_disable;
		int btnOnId=R.drawable.btn_on;
		int btnOffId=R.drawable.btn_off;
		
		if(attrs!=null){
			TypedArray a=getContext().obtainStyledAttributes(attrs, R.styleable.SlideCheckBox);
			// Each attribute falls back to its default drawable when absent, so a partly styled
			// switch still gets all four bitmaps.
			btn=a.getResourceId(R.styleable.SlideCheckBox_slideBlock, R.drawable.check_block);
			btnDis=a.getResourceId(R.styleable.SlideCheckBox_slideBlockDisable, R.drawable.check_block_disable);
			btnOnId=a.getResourceId(R.styleable.SlideCheckBox_slideOn, R.drawable.btn_on);
			btnOffId=a.getResourceId(R.styleable.SlideCheckBox_slideOff, R.drawable.btn_off);
			a.recycle();
		}
		
		btnBar = BitmapFactory.decodeResource(getResources(), btn);
		btnDisable = BitmapFactory.decodeResource(getResources(), btnDis);
		btnOn = BitmapFactory.decodeResource(getResources(), btnOnId);
		btnOff = BitmapFactory.decodeResource(getResources(), btnOffId);
		halfBtn = btnBar.getWidth()/2;
		paint = new Paint();
		rectBuf = new Rect();
	}
	
	/**
	 * Reloads the four default drawables, dropping any chosen through XML attributes, then redraws
	 * with them.
	 */
	public void setNormalModel(){
		
		btnBar = BitmapFactory.decodeResource(getResources(), R.drawable.check_block);
		btnDisable = BitmapFactory.decodeResource(getResources(), R.drawable.check_block_disable);
		btnOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_on);
		btnOff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_off);
		invalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change of state starts a transition; calling again with the current value
		// draws nothing new.
		if(checked!=isChecked()){
			//动画只走一步，相当于没有动画
			changing = true;
			interval = 0;
			super.setChecked(checked);
			postInvalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(isInEditMode()){
			return;
		}
		if(changing){
			// xDiff is interval tenths of the knob's travel; for a 120 px view with a 40 px knob,
			// interval 0 gives 0 and interval 5 would give 40.
			int xDiff = (int)(interval/10.0F*(getWidth()-btnBar.getWidth()));
			if(isChecked()){
				canvas.drawBitmap(btnOff, 0, 0, paint);
				
				canvas.getClipBounds(rectBuf);
				canvas.save();
				// The on track shows only left of the knob's centre, so the off track drawn first
				// stays visible to its right.
				canvas.clipRect(rectBuf.left,rectBuf.top,halfBtn+xDiff,rectBuf.bottom);
				canvas.drawBitmap(btnOn, 0, 0, paint);
				canvas.restore();
				
				canvas.save();
				canvas.translate(xDiff, 0);
				canvas.drawBitmap(btnBar, 0, 0, paint);
			}else{
				canvas.drawBitmap(btnOn, 0, 0, paint);
				
				canvas.save();
				canvas.getClipBounds(rectBuf);
				canvas.clipRect(rectBuf.right-xDiff-halfBtn, rectBuf.top, rectBuf.right,  rectBuf.bottom);
				canvas.drawBitmap(btnOff, 0, 0, paint);
				canvas.restore();
				
				canvas.save();
				canvas.translate(getWidth()-xDiff-btnBar.getWidth(), 0);
				canvas.drawBitmap(btnBar, 0, 0, paint);
			}
			// Balances the save made before the knob is drawn in whichever branch ran.
			canvas.restore();
			interval++;
			if(interval == ANIM_MAX_STEPS){
				changing = false;
			}
			// Asks for another frame so the static drawing replaces the transition frame once
			// changing is false.
			postInvalidate();
		}else{
			if(isEnabled()){
				if(isChecked()){
					canvas.drawBitmap(btnOn, 0, 0, paint);
					canvas.save();
					canvas.translate(getWidth()-btnBar.getWidth(), 0);
					canvas.drawBitmap(btnBar, 0, 0, paint);
				}else{
					canvas.drawBitmap(btnOff, 0, 0, paint);
					canvas.save();
					canvas.drawBitmap(btnBar, 0, 0, paint);
				}
			}else{
				if(isChecked()){
					canvas.drawBitmap(btnOn, 0, 0, paint);
					canvas.save();
					canvas.translate(getWidth()-btnBar.getWidth(), 0);
					canvas.drawBitmap(btnDisable, 0, 0, paint);
				}else{
					canvas.drawBitmap(btnOff, 0, 0, paint);
					canvas.save();
					canvas.drawBitmap(btnDisable, 0, 0, paint);
				}
			}
			// Matches the save in whichever of the four static branches ran; the unchecked
			// branches save without translating so this restore always has a partner.
			canvas.restore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(isInEditMode()){
			super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}else{
			// The incoming measure specs are not consulted; the view takes exactly the on-track
			// bitmap's size.
			setMeasuredDimension(btnOn.getWidth(), btnOn.getHeight());
		}
	}
	
}
