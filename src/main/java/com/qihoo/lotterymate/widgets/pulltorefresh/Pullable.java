package com.qihoo.lotterymate.widgets.pulltorefresh;

/**
 * Pullable接口定义了一个view具有视图滑到尽头的时候判断是否可以继续滑动的能力。
 */

public interface Pullable {
	/**
	 * 判断是否可以向下拉动
	 * 
	 * @return true为view可以拉动；否则为false；
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以向上拉动
	 * 
	 * @return true为view可以拉动；否则为false；
	 */
	boolean canPullUp();
}
