/*
 * Callback interface with one no-argument method, onRefresh, called to signal a refresh.
 */
package com.qihoo.lotterymate.interfaces;

public interface OnRefreshListenter{
	public void onRefresh();
}
