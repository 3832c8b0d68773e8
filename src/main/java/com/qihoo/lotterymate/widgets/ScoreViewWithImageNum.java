/*
 * Draws a match score as digit images on either side of a small separator bar, or a centered VS
 * image when the score is hidden. Setters store the scores and the playing flag and request a
 * redraw. onDraw asks the two ResArr methods for drawable ids, turns each id into a bitmap and
 * places it in a fixed cell whose size comes from one digit drawable read in init. While playing,
 * onDraw schedules its own redraw every 500 ms and flips a flag so the separator blinks; onMeasure
 * asks for five cells wide and one tall unless given an exact size.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.match.GameLiveHelper;

public class ScoreViewWithImageNum extends View {

	private Paint mPaint;

	/**
	 * Scores are shown as one or two digits; values below 0 or above 99 fall back to a single 0
	 * digit image.
	 */
	private int homeScore = 0;
	private int awayScore = 0;

	private boolean playing = false; // 默认是未进行状态

	private boolean mShow = true;

	/**
	 * Flipped on every draw while playing; the green separator is drawn only on draws where it is
	 * false, so it appears on every other frame.
	 */
	private boolean heartBeating = true;

	private final Handler mHandler = new Handler();

	/**
	 * Posted by onDraw to trigger the next blink frame; keeping one instance lets onDraw remove a
	 * pending post before adding a new one.
	 */
	private final BlinkTask mBlinkTask = new BlinkTask();

	private int measuredWidth = 0;
	private int measuredHeigh = 0;

	// 设置纯黑色试用的
	private int offsetHeigh = 0;
	/**
	 * Together with offsetHeigh above, holds the width and height of one digit image, read in
	 * init; digits, the separator and the measured size are all laid out in units of this cell.
	 */
	private int offsetWidth = 0;

	/**
	 * These four are cleared at the start of every draw and then hold only the bitmaps of the
	 * latest draw.
	 */
	private Bitmap bitmapHome;
	private Bitmap bitmapHomeSupply; // 主队比分左边补零
	private Bitmap bitmapAway;
	private Bitmap bitmapAwaySupply; // 客队比分右边补零

	public ScoreViewWithImageNum(Context context) {
		super(context);
		init();
	}

	public ScoreViewWithImageNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScoreViewWithImageNum(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		// 设置纯黑色是试用的
		Bitmap bitmap = getBitmapByRes(R.drawable.num_0_black);
		// The size of this one drawable becomes the cell size used by onDraw and onMeasure, so all
		// digit images are assumed to share it.
		offsetHeigh = bitmap.getHeight();
		offsetWidth = bitmap.getWidth();
	}

	/**
	 * home 是由十位和个位数字的图片资源构成的
	 */
	public int[] getHomeScoreResArr() {
		// The flag passed to the helper is true when not playing, so the digit images change with
		// the playing state.
		if (homeScore < 10 && homeScore >= 0) {
			return new int[] { GameLiveHelper.getScoreDrawableResourse(
					homeScore, isPlaying() ? false : true) };
		} else if (homeScore >= 10 && homeScore < 100) {
			// Home lists the unit digit first and the tens digit second; onDraw draws index 1
			// further left, so 37 gives [7-image, 3-image] and renders as 3 then 7.
			int unit = homeScore % 10;
			int tenBit = homeScore / 10;
			return new int[] {
					GameLiveHelper.getScoreDrawableResourse(unit,
							!isPlaying() ? true : false),
					GameLiveHelper.getScoreDrawableResourse(tenBit,
							!isPlaying() ? true : false) };
		} else {
			return new int[] { GameLiveHelper.getScoreDrawableResourse(0,
					isPlaying() ? false : true) };
		}
	}

	public void setHomeScore(int homeScore) {
		this.mShow = true;
		this.homeScore = homeScore;

		// The redraw is posted 200 ms later rather than done at once; mShow is set so a score
		// replaces the VS image.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 200);
	}

	/**
	 * away 是由十位和个位数字的图片资源构成的
	 */
	public int[] getAwayScoreResArr() {
		if (awayScore < 10 && awayScore >= 0) {
			return new int[] { GameLiveHelper.getScoreDrawableResourse(
					awayScore, isPlaying() ? false : true) };
		} else if (awayScore >= 10 && awayScore < 100) {
			int unit = awayScore % 10;
			int tenBit = awayScore / 10;
			// Away lists tens first, the reverse of home, because onDraw puts index 0 next to the
			// separator and index 1 to its right; 42 renders as 4 then 2.
			return new int[] {
					GameLiveHelper.getScoreDrawableResourse(tenBit,
							!isPlaying() ? true : false),
					GameLiveHelper.getScoreDrawableResourse(unit,
							!isPlaying() ? true : false) };
		} else {
			return new int[] { GameLiveHelper.getScoreDrawableResourse(0,
					isPlaying() ? false : true) };
		}
	}

	public void setAwayScore(int awayScore) {
		this.mShow = true;
		this.awayScore = awayScore;

		postDelayed(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		}, 200);
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.mShow = true;
		this.playing = playing;
		invalidate();
	}

	/**
	 * The next draw shows only the VS image; any score or playing setter brings the score back.
	 */
	public void showVs() {
		this.mShow = false;
		invalidate();
	}

	protected class BlinkTask implements Runnable {

		@Override
		public void run() {
			try {
				invalidate();

			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measuredHeigh = this.getMeasuredHeight();
		measuredWidth = this.getMeasuredWidth();

		bitmapAway = null;
		bitmapAwaySupply = null;
		bitmapHome = null;
		bitmapHomeSupply = null;

		mPaint.reset();

		// Removing any pending blink before possibly posting a new one keeps a single 500 ms loop
		// even when other redraws happen in between.
		mHandler.removeCallbacks(mBlinkTask);

		if (mShow) {
			// 补零
			if (getHomeScoreResArr().length == 2) {
				bitmapHomeSupply = this
						.getBitmapByRes(getHomeScoreResArr()[1]);
				// With cell width w, the home tens digit starts at center - 5w/2, home units at
				// center - 3w/2, the away first digit at center + w/2 and its second at center +
				// 3w/2, leaving the middle cell for the separator; each digit is centered
				// vertically by the cell height.
				canvas.drawBitmap(bitmapHomeSupply, measuredWidth / 2 - 5
						* offsetWidth / 2, (measuredHeigh - offsetHeigh) / 2,
						mPaint);
			}

			bitmapHome = this.getBitmapByRes(getHomeScoreResArr()[0]);
			canvas.drawBitmap(bitmapHome, measuredWidth / 2 - 3 * offsetWidth
					/ 2, (measuredHeigh - offsetHeigh) / 2, mPaint);

			if (getAwayScoreResArr().length == 2) {
				bitmapAwaySupply = this
						.getBitmapByRes(getAwayScoreResArr()[1]);
				canvas.drawBitmap(bitmapAwaySupply, measuredWidth / 2 + 3
						* offsetWidth / 2, (measuredHeigh - offsetHeigh) / 2,
						mPaint);
			}

			bitmapAway = this.getBitmapByRes(getAwayScoreResArr()[0]);
			canvas.drawBitmap(bitmapAway, measuredWidth / 2 + offsetWidth / 2,
					(measuredHeigh - offsetHeigh) / 2, mPaint);

			// While playing, each draw toggles heartBeating and schedules another draw in 500 ms,
			// so the green bar blinks for as long as the view keeps drawing.
			if (this.playing) {

				if (!heartBeating) {
					mPaint.setColor(getContext().getResources().getColor(
							R.color.green_standard));
					mPaint.setStyle(Paint.Style.FILL);

					// The bar spans two thirds of a cell width and one ninth of the cell height
					// around the center; a 60 by 90 cell gives 60/3 = 20 and 90/18 = 5, so a 40 by
					// 10 bar.
					canvas.drawRect(measuredWidth / 2 - offsetWidth / 3,
							measuredHeigh / 2 - offsetHeigh / 18,
							measuredWidth / 2 + offsetWidth / 3,
							measuredHeigh / 2 + offsetHeigh / 18, mPaint);
				}
				heartBeating = !heartBeating;
				mHandler.postDelayed(mBlinkTask, 500);
			} else {
				// Not playing: the same bar is drawn steadily in black.
				mPaint.setColor(getContext().getResources().getColor(
						R.color.text_black));
				mPaint.setStyle(Paint.Style.FILL);

				canvas.drawRect(measuredWidth / 2 - offsetWidth / 3,
						measuredHeigh / 2 - offsetHeigh / 18,
						measuredWidth / 2 + offsetWidth / 3,
						measuredHeigh / 2 + offsetHeigh / 18, mPaint);
			}
		} else {
			// The VS image is centered by its own size, not by the cell size.
			Bitmap bitmapVs = getBitmapByRes(R.drawable.num_vs);
			canvas.drawBitmap(bitmapVs, measuredWidth / 2 - bitmapVs.getWidth()
					/ 2, measuredHeigh / 2 - bitmapVs.getHeight() / 2, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getMeasuredSize(widthMeasureSpec, true);
		int height = getMeasuredSize(heightMeasureSpec, false);
		setMeasuredDimension(width, height);
	}

	/**
	 * An exact spec is returned as given; otherwise width is five cells plus horizontal padding
	 * and height one cell plus vertical padding, e.g. a 30-pixel cell with 10 pixels of padding
	 * gives 160 wide. Under UNSPECIFIED the larger of that and the spec size is used.
	 */
	private int getMeasuredSize(int length, boolean isWidth) {
		int specMode = MeasureSpec.getMode(length);
		int specSize = MeasureSpec.getSize(length);

		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		int retSize = specSize;
		if (specMode != MeasureSpec.EXACTLY) {
			retSize = isWidth ? (offsetWidth * 5) + padding
					: offsetHeigh + padding;
			if (specMode == MeasureSpec.UNSPECIFIED) {
				retSize = Math.max(retSize, specSize);
			}
		}
		return retSize;
	}

	/**
	 * Renders the drawable into a new bitmap at its intrinsic size, using RGB_565 for opaque
	 * drawables and ARGB_8888 otherwise so transparency is kept. A new bitmap is made on each
	 * call, and onDraw calls it for every image on each draw.
	 */
	private Bitmap getBitmapByRes(int res) {
		Drawable drawable = getContext().getResources().getDrawable(res);
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
