/*
 * A SeekBar laid out and drawn turned a quarter turn. It reads touches itself, maps the vertical
 * position to progress and reports to its own stored listener.
 */
package com.qihoo.smart.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

// 垂直进度条：底部为0，顶部为最大值；拖动时以fromUser=true通知监听者
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener = null;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Not passed to super, so the base class never calls this listener; onTouchEvent and
		// setProgressByTouch call it instead.
		mListener = l;
	}

	// 设置进度并立即重新定位滑块
	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 横向进度条旋转90度绘制，宽高互换
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured with the specs swapped, then the result swapped back, so the bar's length runs
		// along the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// Rotating -90 degrees and then shifting by the height maps the base class's left-to-right
		// drawing onto the view from bottom to top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setProgressByTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressByTouch(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			setProgressByTouch(event.getY());
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		// Claims every event while enabled, so the whole gesture keeps arriving here.
		return true;
	}

	private void setProgressByTouch(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		// Example: height 200, no padding and y 50 give (200-50)/200 = 0.75, so 75 of max 100.
		// Touches past either end clamp to 0 or 1.
		float ratio = (getHeight() - getPaddingBottom() - y) / height;
		ratio = Math.max(0f, Math.min(1f, ratio));
		setProgressAndThumb((int) (ratio * getMax()));
		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), true);
		}
	}
}
