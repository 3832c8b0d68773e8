/*
 * Pairs a fragment with the title shown for its page.
 */
package com.qihoo.lotterymate.group.model;

import com.qihoo.lotterymate.fragment.BaseFragment;

/**
 * Fragment必要的信息
 *
 */
public class FragmentsInfo {
	
	public String title;
	
	/*Fragment对象*/
	public BaseFragment fragment;
	
	public FragmentsInfo(BaseFragment fragment, String pageTitle) {
		this.fragment = fragment;
		this.title = pageTitle;
	}
}
