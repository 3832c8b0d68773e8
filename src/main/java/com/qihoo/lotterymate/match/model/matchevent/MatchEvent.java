/*
 * Plain serializable record of one in-match event, filled by fastjson: the @JSONField annotations
 * bind capitalized JSON keys to the fields, and the getters and setters do no conversion or
 * checks.
 */
package com.qihoo.lotterymate.match.model.matchevent;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;

public class MatchEvent implements IModel, Serializable {

	/**
	 * Kept fixed so Java serialization matches saved instances to this class; changing it makes
	 * earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 7477410273924718174L;
	
	/**
	 * Intended values of homeOrAway, but setHomeOrAway accepts any int, so other values pass
	 * through unchecked.
	 */
	public static final int HOME = 1; 
	public static final int AWAY = 2; 
	
	@JSONField(name="MatchID")
	private int matchID;
	@JSONField(name="EventType")
	private int eventType;
	@JSONField(name="HomeOrAway")
	private int homeOrAway;
	@JSONField(name="OccurTime")
	private int occurTime;
	@JSONField(name="PlayerID")
	private String playerID;
	@JSONField(name="PlayerName")
	private String playerName;
	
	public int getMatchID() {
		return matchID;
	}
	public void setMatchID(int matchID) {
		this.matchID = matchID;
	}
	public int getEventType() {
		return eventType;
	}
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public int getHomeOrAway() {
		return homeOrAway;
	}
	public void setHomeOrAway(int homeOrAway) {
		this.homeOrAway = homeOrAway;
	}
	public int getOccurTime() {
		return occurTime;
	}
	public void setOccurTime(int occurTime) {
		this.occurTime = occurTime;
	}
	public String getPlayerID() {
		return playerID;
	}
	public void setPlayerID(String playerID) {
		this.playerID = playerID;
	}
	public String getPlayerName() {
		return playerName;
	}
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	
}
