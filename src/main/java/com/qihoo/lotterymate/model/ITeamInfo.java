package com.qihoo.lotterymate.model;

/**
 * 球队IModel
 */
public interface ITeamInfo {
	
	/**
	 * 获取Type
	 */
	int getType();
}
