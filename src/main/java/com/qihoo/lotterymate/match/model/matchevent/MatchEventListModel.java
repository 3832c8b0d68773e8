/*
 * Wraps the base array model's parsed MatchEvent items: getItemType gives the base class a fresh
 * MatchEvent as the element type, and extraParse copies the item list reference into eventList.
 */
package com.qihoo.lotterymate.match.model.matchevent;

import com.qihoo.lotterymate.server.model.BaseArrayModel;
import com.qihoo.lotterymate.server.model.ImodelExtraParse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * @des 赛事事件列表model
 */
public class MatchEventListModel extends BaseArrayModel<MatchEvent> implements ImodelExtraParse, Serializable {

	private static final long serialVersionUID = 5938492501518310022L;
	
	public static final String PARAMS_MATCH_ID = "match";
	
	private ArrayList<MatchEvent> eventList;

	@Override
	public MatchEvent getItemType() {
		return new MatchEvent();
	}

	/**
	 * Returns null until extraParse has run.
	 */
	public ArrayList<MatchEvent> getEventList() {
		return eventList;
	}

	@Override
	public void extraParse() {
		this.eventList = this.getItems();
	}
	
}
