/*
 * Subtitle row that always registers type 1. It holds a match label, extra CharSequence text and a
 * flag marking the head-to-head history section.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

/**
 * 子标题布局Item
 * 
 */
public class SubTitleExpandItem extends ExpandItem {
	private String match;
	private CharSequence extra;
	/**
	 * Stays false unless setConfrontationHistory is called.
	 */
	private boolean isConfrontationHistory = false;

	public SubTitleExpandItem() {
		// The type is fixed at 1 here, whereas the sibling rows take their type from the caller.
		super(1);
	}

	public boolean isConfrontationHistory() {
		return this.isConfrontationHistory;
	}

	public void setConfrontationHistory(boolean isConfrontationHistory) {
		this.isConfrontationHistory = isConfrontationHistory;
	}

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public CharSequence getExtra() {
		return extra;
	}

	public void setExtra(CharSequence extra) {
		this.extra = extra;
	}
}
