package com.qihoo.lotterymate.utils;

import android.view.View;

/**
 * Scroll-position checks the pull layouts use to decide whether a pull belongs to the list.
 */
public class ListViewHelper {

	/**
	 * True while the list can still scroll towards its top.
	 */
	public static boolean canPullDown(View list) {
		return list != null && list.canScrollVertically(-1);
	}

	/**
	 * True while the list can still scroll towards its bottom.
	 */
	public static boolean canPullUp(View list) {
		return list != null && list.canScrollVertically(1);
	}
}
