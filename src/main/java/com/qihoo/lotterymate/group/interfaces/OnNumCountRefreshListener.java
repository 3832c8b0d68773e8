/*
 * Callback that delivers the current unread message count to a listener.
 */
package com.qihoo.lotterymate.group.interfaces;

/**
 * 消息数目刷新
 * 
 */
public interface OnNumCountRefreshListener {

	public void onNumCountRefresh(int unReadNum);
}
