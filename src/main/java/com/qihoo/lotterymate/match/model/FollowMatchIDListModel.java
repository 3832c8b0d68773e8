/*
 * String array model; getMatchIDs returns the base item list, and getItemType supplies an empty
 * String instance.
 */
package com.qihoo.lotterymate.match.model;

import com.qihoo.lotterymate.server.model.BaseArrayModel;

import java.util.ArrayList;

public class FollowMatchIDListModel extends BaseArrayModel<String>{
	public ArrayList<String> getMatchIDs(){
		return getItems();
	}

	@Override
	public String getItemType() {
		return new String();
	}
}
