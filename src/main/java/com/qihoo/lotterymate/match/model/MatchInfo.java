/*
 * Holds one match's live-score snapshot as plain strings: state, time, half-time and full-time
 * goals, and red and yellow card counts for each side, plus a flag for whether the match is
 * currently vibrating. Fields are package-private, so classes in this package can read and write
 * them without the accessors.
 */
package com.qihoo.lotterymate.match.model;

public class MatchInfo {
	/**
	 * Every value is kept as the raw text of the update record; nothing here parses or checks it
	 * as a number.
	 */
	String matchID;
	String matchState;
	
	String matchTime;
	
	String homeHalfGoals;
	String homeWholeGoals;
	String homeRedCard;
	String homeYellowCard;
	
	String awayHalfGoals;
	String awayWholeGoals;
	String awayRedCard;
	String awayYellowCard;
	
	/**
	 * The only field not filled from an update record; it stays false until setVirbate is called.
	 */
	boolean isVirbate = false; //是否处于震动状态
	
	
	
	/**
	 * The accessor pair keeps the isVirbate spelling, so callers must use isVirbate and setVirbate
	 * as written.
	 */
	public boolean isVirbate() {
		return isVirbate;
	}
	public void setVirbate(boolean isVirbate) {
		this.isVirbate = isVirbate;
	}
	public String getMatchID() {
		return matchID;
	}
	public void setMatchID(String matchID) {
		this.matchID = matchID;
	}
	public String getMatchState() {
		return matchState;
	}
	public void setMatchState(String matchState) {
		this.matchState = matchState;
	}
	public String getMatchTime() {
		return matchTime;
	}
	public void setMatchTime(String matchTime) {
		this.matchTime = matchTime;
	}
	public String getHomeHalfGoals() {
		return homeHalfGoals;
	}
	public void setHomeHalfGoals(String homeHalfGoals) {
		this.homeHalfGoals = homeHalfGoals;
	}
	public String getHomeWholeGoals() {
		return homeWholeGoals;
	}
	public void setHomeWholeGoals(String homeWholeGoals) {
		this.homeWholeGoals = homeWholeGoals;
	}
	public String getHomeRedCard() {
		return homeRedCard;
	}
	public void setHomeRedCard(String homeRedCard) {
		this.homeRedCard = homeRedCard;
	}
	public String getHomeYellowCard() {
		return homeYellowCard;
	}
	public void setHomeYellowCard(String homeYellowCard) {
		this.homeYellowCard = homeYellowCard;
	}
	public String getAwayHalfGoals() {
		return awayHalfGoals;
	}
	public void setAwayHalfGoals(String awayHalfGoals) {
		this.awayHalfGoals = awayHalfGoals;
	}
	public String getAwayWholeGoals() {
		return awayWholeGoals;
	}
	public void setAwayWholeGoals(String awayWholeGoals) {
		this.awayWholeGoals = awayWholeGoals;
	}
	public String getAwayRedCard() {
		return awayRedCard;
	}
	public void setAwayRedCard(String awayRedCard) {
		this.awayRedCard = awayRedCard;
	}
	public String getAwayYellowCard() {
		return awayYellowCard;
	}
	public void setAwayYellowCard(String awayYellowCard) {
		this.awayYellowCard = awayYellowCard;
	}
	
	
	
}
