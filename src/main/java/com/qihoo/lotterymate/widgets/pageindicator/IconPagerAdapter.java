package com.qihoo.lotterymate.widgets.pageindicator;

/**
 * This interface allows the use of custom icons in the {@link ViewPager} indicators.
 */
public interface IconPagerAdapter
{
	/**
	 * Get the icon resource id for the item at given position in the ViewPager.
	 * 
	 * @param index
	 *            - The item position in the ViewPager.
	 * @return The resource id of the icon.
	 */
	int getIconResId(int index);

	/**
	 * Get the count for the ViewPager.
	 * 
	 * @return The count.
	 */
	int getCount();
}
