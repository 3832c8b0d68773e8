package com.qihoo.lotterymate.widgets.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It is itself the pager's page-change listener, and it passes
 * those events on to any listener given through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            The ViewPager to bind the indicator.
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 *            The ViewPager to bind the indicator.
	 * @param initialPosition
	 *            The position to initialize the indicator.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 *            The page to display.
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 *            The listener to be notified.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();
}
