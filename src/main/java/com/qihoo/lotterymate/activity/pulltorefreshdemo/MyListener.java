/*
 * Handles pull-down and pull-up gestures from a PullLayout by scheduling an empty message two
 * seconds later on a new Handler, whose handleMessage body is empty in both cases.
 */
package com.qihoo.lotterymate.activity.pulltorefreshdemo;

import android.os.Handler;
import android.os.Message;

import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

public class MyListener implements PullLayout.OnPullDownListener,
				PullLayout.OnPullUpListener
{

	@Override
	public void onPullDown(PullLayout pullToRefreshLayout)
	{
		new Handler()
		{
			public void handleMessage(Message msg)
			{	

			}

		}.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onPullUp(PullLayout pullToRefreshLayout)
	{
		new Handler()
		{
			public void handleMessage(Message msg)
			{
			}
		}.sendEmptyMessageDelayed(0, 2000);

	}
}
