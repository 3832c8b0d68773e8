/*
 * Draws a row of tab titles bound to a ViewPager, with a colored bar under the current tab.
 * setTabItemTittle builds one TextView per title, each as wide as the screen divided by
 * mVisibleCount, and makes clicks switch pages. setViewPager adds a page listener that recolors
 * titles on selection. While the pager scrolls, the listener shifts the strip and the bar, then
 * passes each event to the optional PageChangeListener. The bar's path is built in onSizeChanged
 * and drawn in onDraw, so drawing needs a size pass first.
 */
package com.qihoo.lotterymate.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.utils.DensityUtil;

import java.util.List;

public class PagerIndicator extends LinearLayout {
	private int tabSelTextColor = 0xFF13ae67;
	private int indicatorColor = 0xFF13ae67;
	private int tabTextColor = 0xFF666666;
	private int tabTextSize = 14;
	/**
	 * The constructor replaces this with 4dp in pixels, so this initial value is never drawn.
	 */
	private int mRectheight = 12;

	int ScreenWidth;
	private Path mPath;
	private int mRectWidth;
	private Paint mPaint;
	private ViewPager mViewPager;
	static final int DEFUALTCOUNT = 4;
	private int mTabWidth;
	int mVisibleCount = DEFUALTCOUNT;
	PageChangeListener onPageChangeListener;
	List<String> mTabTittle;

	public PagerIndicator(Context context) {
		this(context, null);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		getResources().getDisplayMetrics();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PagerTabStrip);
		// The size is read only when the attribute is set, and the pixel dimension goes through
		// DensityUtil.px2sp because generateTextView passes it to TextView.setTextSize.
		if (a.hasValue(R.styleable.PagerTabStrip_tabTextSize)) {
			tabTextSize = DensityUtil.px2sp(a.getDimensionPixelSize(R.styleable.PagerTabStrip_tabTextSize,
					tabTextSize));
		}
		tabTextColor = a.getColor(R.styleable.PagerTabStrip_tabTextColor, tabTextColor);
		indicatorColor = a.getColor(R.styleable.PagerTabStrip_indicatorColor, indicatorColor);
		tabSelTextColor = a.getColor(2, tabSelTextColor);
		mRectheight = dp2px(context, 4);
		a.recycle();

		ScreenWidth = getScreenWidth();
		mVisibleCount = DEFUALTCOUNT;
		mPaint = new Paint();
		mPaint.setColor(indicatorColor);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		PathEffect pathEffect = new CornerPathEffect(3);
		mPaint.setPathEffect(pathEffect);
	}

	public void setTabItemTittle(List<String> datas) {
		// A null or empty list keeps the current tabs; otherwise every child is replaced and the
		// click handlers are attached again.
		if (datas != null && datas.size() != 0) {
			this.removeAllViews();
			this.mTabTittle = datas;
			for (String s : mTabTittle) {
				addView(generateTextView(s));
			}

			setOnitemClickEvent();
		}
	}

	private void setOnitemClickEvent() {
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			// Each listener keeps its own index. A click reads mViewPager at that moment, so
			// setViewPager must have run first.
			final int j = i;
			View v = getChildAt(i);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(j);
				}
			});

		}
	}

	public void setViewPager(ViewPager viewpager, int pos) {
		this.mViewPager = viewpager;

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetTextViewColor();
				highLightTextView(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				scroll(position, positionOffset);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position,
							positionOffset, positionOffsetPixels);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}

			}

		});
		// The listener recolors only in onPageSelected, so the starting tab is highlighted here.
		// The other titles already carry tabTextColor from generateTextView.
		viewpager.setCurrentItem(pos);
		highLightTextView(pos);
	}

	protected void scroll(int position, float positionOffset) {
		int tabCout = getChildCount();
		if (position == 1) {
			scrollTo((int) positionOffset, 0);
		} else if (position >= (mVisibleCount - 2)
				&& position < tabCout - 2) {
			// Inside the window from mVisibleCount - 2 up to two tabs before the end, the strip
			// scrolls by whole tabs plus the offset. With mTabWidth 270, position 3 and offset
			// 0.5, scroll x is 270 × 1.5 = 405.
			this.scrollTo(
					(int) (mTabWidth * (position - 2 + positionOffset)),
					0);
		}
		// Screen width 1080 over 4 tabs gives 270 per page, so position 1 with offset 0.25 puts
		// the bar at 337.5. The division is integer, done before the float product.
		mTranslationX = ScreenWidth / mVisibleCount * (position + positionOffset);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bar width divides by DEFUALTCOUNT while tab width uses mVisibleCount; the two match
		// while mVisibleCount keeps its default.
		mRectWidth = getScreenWidth() / DEFUALTCOUNT;

		initRect();
		mTabWidth = ScreenWidth / mVisibleCount;

	}

	/**
	 * The rectangle spans y from 0 up to -mRectheight, so once onDraw moves the origin to the
	 * view's bottom edge the bar sits flush with it.
	 */
	private void initRect() {
		mPath = new Path();
		mPath.moveTo(0, 0);
		mPath.lineTo(mRectWidth, 0);
		mPath.lineTo(mRectWidth, -mRectheight);
		mPath.lineTo(0, -mRectheight);
		mPath.close();
	}

	private float mTranslationX;

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mTranslationX, getHeight());
		canvas.drawPath(mPath, mPaint);
		canvas.restore();

	}

	/**
	 * Colors only this child, so callers reset the rest first. A position past the last child
	 * gives null and is ignored.
	 */
	protected void highLightTextView(int position) {
		View v = getChildAt(position);
		if (v instanceof TextView) {
			((TextView) v).setTextColor(tabSelTextColor);
		}
	}

	protected void resetTextViewColor() {
		int childcount = getChildCount();
		for (int i = 0; i < childcount; i++) {
			View v = getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(tabTextColor);
			}
		}
	}

	private TextView generateTextView(String tittle) {
		TextView tv = new TextView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.width = getScreenWidth() / mVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(tabTextColor);
		tv.setTextSize(tabTextSize);
		tv.setText(tittle);
		tv.setLayoutParams(lp);
		return tv;
	}

	public void setOnPageChangeListener(PageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	/**
	 * Gives the full display width rather than this view's width, so tab sizes assume the strip
	 * spans the screen.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * The result is truncated, e.g. 4dp at density 2.625 is 10.5, which becomes 10.
	 */
	public static int dp2px(Context ctx, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, ctx.getResources().getDisplayMetrics());

	}

	public interface PageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}
}
