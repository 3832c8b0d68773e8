/*
 * Holds one live match: ids, team and league names, state, full-time goals, several time strings
 * and a live-link flag. No field carries a JSONField annotation, so the JSON keys follow the
 * accessor names, and renaming a getter or setter changes the key that fastjson expects. Being
 * Serializable with a fixed UID, the whole object can be stored or passed on and read back while
 * its fields stay compatible.
 */
package com.qihoo.lotterymate.model;

import java.io.Serializable;

/**
 * 头部直播比赛：one live-score match of the news header strip, filled by fastjson from its bean
 * names (the same names as the live-score list items).
 */
public class LiveItem implements Serializable {
	/**
	 * Keep this number fixed unless earlier serialized copies are meant to become unreadable.
	 */
	private static final long serialVersionUID = 6519478264101853370L;

	private String matchId;
	private String leagueName;
	private String homeName;
	private String awayName;
	/**
	 * homeID and awayID end in an upper-case ID, so their keys are homeID and awayID, unlike
	 * homeId in MatchStatisticModel.
	 */
	private String homeID;
	private String awayID;
	/**
	 * matchState is a raw int; this class does not interpret its values.
	 */
	private int matchState;
	/**
	 * Goal counts default to 0, so a match with no score data looks the same as a 0:0 score.
	 */
	private int homeWholeGoals;
	private int awayWholeGoals;
	/**
	 * All three times are kept as the strings received; nothing here parses or compares them.
	 */
	private String matchTime;
	private String firstMatchTime;
	private String halfMatchTime;
	/**
	 * liveLinkFlag is a String, not a boolean, so callers have to compare its text.
	 */
	private String liveLinkFlag;

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getAwayName() {
		return awayName;
	}

	public void setAwayName(String awayName) {
		this.awayName = awayName;
	}

	public String getHomeID() {
		return homeID;
	}

	public void setHomeID(String homeID) {
		this.homeID = homeID;
	}

	public String getAwayID() {
		return awayID;
	}

	public void setAwayID(String awayID) {
		this.awayID = awayID;
	}

	public int getMatchState() {
		return matchState;
	}

	public void setMatchState(int matchState) {
		this.matchState = matchState;
	}

	public int getHomeWholeGoals() {
		return homeWholeGoals;
	}

	public void setHomeWholeGoals(int homeWholeGoals) {
		this.homeWholeGoals = homeWholeGoals;
	}

	public int getAwayWholeGoals() {
		return awayWholeGoals;
	}

	public void setAwayWholeGoals(int awayWholeGoals) {
		this.awayWholeGoals = awayWholeGoals;
	}

	public String getMatchTime() {
		return matchTime;
	}

	public void setMatchTime(String matchTime) {
		this.matchTime = matchTime;
	}

	public String getFirstMatchTime() {
		return firstMatchTime;
	}

	public void setFirstMatchTime(String firstMatchTime) {
		this.firstMatchTime = firstMatchTime;
	}

	public String getHalfMatchTime() {
		return halfMatchTime;
	}

	public void setHalfMatchTime(String halfMatchTime) {
		this.halfMatchTime = halfMatchTime;
	}

	public String getLiveLinkFlag() {
		return liveLinkFlag;
	}

	public void setLiveLinkFlag(String liveLinkFlag) {
		this.liveLinkFlag = liveLinkFlag;
	}
}
