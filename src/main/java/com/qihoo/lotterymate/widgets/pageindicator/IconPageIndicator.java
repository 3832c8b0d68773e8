/*
 * Shows one ImageView per pager page, with images from an IconPagerAdapter, and marks the current
 * page's icon as selected. It installs itself as the pager's page change listener, keeps icon
 * selection in step in onPageSelected, and forwards each event to an optional listener set through
 * setOnPageChangeListener. setViewPager calls notifyDataSetChanged, which rebuilds the icons.
 */
package com.qihoo.lotterymate.widgets.pageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图标指示器：每页一个图标（IconPagerAdapter.getIconResId），当前页的图标为选中状态
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mIconsLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mIconsLayout = new LinearLayout(context);
        mIconsLayout.setGravity(Gravity.CENTER);
        addView(mIconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing and skips the rebuild.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it stops calling into this indicator.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // Replaces any listener already on the new pager; other code must register through
        // setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // This moves the pager to that page as well as updating the icons.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // mViewPager must already be set, so setViewPager has to come first.
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
            // Selection is set on every icon, so the previous one is cleared. An item outside the
            // range leaves no icon selected.
            mIconsLayout.getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // Without an IconPagerAdapter, including when there is no adapter at all, the strip stays
        // empty.
        if (!(adapter instanceof IconPagerAdapter)) {
            return;
        }
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < iconAdapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconAdapter.getIconResId(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            mIconsLayout.addView(icon, lp);
        }
        // Reapplies the selection to the freshly built icons.
        setCurrentItem(Math.max(0, mViewPager.getCurrentItem()));
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // setCurrentItem also calls the pager's setCurrentItem with the page that is already
        // current.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
