/*
 * Filter-list row holding one team name, with its row type passed to ExpandItem at construction.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

/**
 * 筛选布局Item，主队&客队名称列表
 * 
 */
public class FilterExpandItem extends ExpandItem {
	private String team;

	public FilterExpandItem(int type) {
		super(type);
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

}
