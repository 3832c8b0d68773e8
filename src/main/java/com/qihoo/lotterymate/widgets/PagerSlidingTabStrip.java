/*
 * Builds one TextView tab per ViewPager page from the adapter's page titles and colors the
 * selected tab. It draws a thin underline across the strip and a thicker indicator bar under the
 * current tab. A private PageListener installed on the pager updates the shared position, offset
 * and selected index, scrolls the strip to keep the current tab centered, and forwards each event
 * to an optional delegate listener. setViewPager must be called before any tabs exist.
 */
package com.qihoo.lotterymate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标题（getPageTitle），选中页下方画指示线，滑动时指示线跟随。
 * 页数不多时标签平分宽度，否则可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Up to this many tabs share the width equally. With more, each tab wraps its text and the
     * strip scrolls.
     */
    private static final int EXPAND_MAX_TABS = 5;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private final float mDensity;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;
    /**
     * mCurrentPosition and mCurrentOffset follow the page being scrolled and drive the indicator.
     * mSelectedPosition is the page last selected and drives the text color. They can differ in
     * the middle of a swipe.
     */
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0;
    private int mSelectedPosition = 0;

    private static final int INDICATOR_COLOR = 0xff2e9e4f;
    private static final int UNDERLINE_COLOR = 0xffdddddd;
    private static final int TEXT_COLOR = 0xff333333;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the container stretch to the full width so weighted tabs can divide
        // it. setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep receiving events.
        pager.setOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // A pager with no adapter gives no tabs.
        int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        boolean expand = count <= EXPAND_MAX_TABS;
        int padding = (int) (12 * mDensity);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Expanded tabs get zero width and weight 1, so they split the space evenly.
            LinearLayout.LayoutParams lp = expand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, lp);
        }
        // Resets both indices to the pager's current page so the indicator and the text color
        // start out in step.
        mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(i == mSelectedPosition ? INDICATOR_COLOR : TEXT_COLOR);
        }
    }

    private void scrollToChild(int position, float offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // 让当前标签尽量居中
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        mPaint.setColor(UNDERLINE_COLOR);
        // The one-density-pixel underline spans the whole container, not just the visible part.
        canvas.drawRect(0, height - mDensity, mTabsContainer.getWidth(), height, mPaint);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // While swiping from page n toward n+1 with offset f, each edge moves f of the way to the
        // next tab's edge. For example, left 0, next left 100 and f 0.25 give 25.
        if (mCurrentOffset > 0 && next != null) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        mPaint.setColor(INDICATOR_COLOR);
        canvas.drawRect(left, height - 3 * mDensity, right, height, mPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the scroll progress changes here. The text color waits for onPageSelected.
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
            if (mDelegateListener != null) {
                mDelegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, snap to the pager's current item with zero offset so the
            // indicator rests fully under one tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentOffset = 0;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
