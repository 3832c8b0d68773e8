/*
 * Trend row that pairs a match label and extra CharSequence text with a
 * JcLinearTrendView.TrendData for drawing. Its row type is passed to ExpandItem at construction,
 * and every field stays null until its setter is called.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

import com.qihoo.lotterymate.widgets.JcLinearTrendView;

/**
 * 走势布局Item
 * 
 */
public class TrendExpandItem extends ExpandItem {
	private String match;
	private CharSequence extra;
	/**
	 * The setter stores the caller's object by reference, so later changes to that object are seen
	 * through getTrendData.
	 */
	private JcLinearTrendView.TrendData trendData;

	public TrendExpandItem(int type) {
		super(type);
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

	public JcLinearTrendView.TrendData getTrendData() {
		return trendData;
	}

	public void setTrendData(JcLinearTrendView.TrendData trendData) {
		this.trendData = trendData;
	}
}
