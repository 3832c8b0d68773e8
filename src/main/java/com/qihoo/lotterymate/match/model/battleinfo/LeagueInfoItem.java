package com.qihoo.lotterymate.match.model.battleinfo;

import java.io.Serializable;

/**
 * One entry of the list response's league map, keyed there by league id. The lists keep and merge
 * the map as it came but read no field of an entry.
 */
public class LeagueInfoItem implements Serializable {
	private static final long serialVersionUID = -4203915876527411069L;
}
