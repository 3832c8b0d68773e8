/*
 * Supplies tab titles for a ViewPager by index into the title array given at construction, while
 * TabPagerAdapter does the page handling.
 */
package com.qihoo.lotterymate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * 为ViewPager提供的adapter,显示普通的标题,将文字打印到tab上面
 */
public class NormalTabPagerAdapter extends TabPagerAdapter {
	
	private String[] tabTitle;

	public NormalTabPagerAdapter(FragmentActivity frag, ViewPager pager, String[] title) {
		super(frag, pager);
		this.tabTitle = title;
	}
	
	public NormalTabPagerAdapter(Fragment frag, ViewPager pager, String[] title) {
		super(frag, pager);
		this.tabTitle = title;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// A null array or an index outside it, such as 3 with two titles, gives the placeholder
		// "TAB" instead of throwing.
		if(null == this.tabTitle || position < 0 || position >= this.tabTitle.length){
			return "TAB";
		}
		return this.tabTitle[position];
	}
}
