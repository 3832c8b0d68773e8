/*
 * A team list entry built from only a name and a data type, which is 2 when not given.
 */
package com.qihoo.lotterymate.activity;

import com.qihoo.lotterymate.model.TeamInfoModel;

class AddTeamItem extends TeamInfoModel {
	public AddTeamItem(String teamName) {
		this(teamName, 2);
	}

	public AddTeamItem(String teamName, int type) {
		super.setTeamName(teamName);
		super.setDataType(type);
	}
}
