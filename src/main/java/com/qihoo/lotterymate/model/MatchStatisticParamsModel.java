/*
 * Mutable holder for one match's identifiers and each side's goal and card counts, filled and read
 * through plain getters and setters. Every count starts at -1 until its setter is called, which
 * keeps an unset value apart from a real count of 0; the id strings and goalsDetails stay null
 * until set.
 */
package com.qihoo.lotterymate.model;

public class MatchStatisticParamsModel {

	private String matchId;
	private String homeId;
	private String awayId;
	/**
	 * Each of the eight counts below uses -1 as its unset value, so a caller should check for it
	 * before adding or showing the count.
	 */
	private int homeWholeGoals = -1;
	private int homeHalfGoals = -1;
	private int homeYellowCard = -1;
	private int homeRedCard = -1;
	private int awayWholeGoals = -1;
	private int awayHalfGoals = -1;
	private int awayYellowCard = -1;
	private int awayRedCard = -1;

	/**
	 * A free-form string with no parsing in this class; it is stored and returned exactly as
	 * given.
	 */
	private String goalsDetails;

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getAwayId() {
		return awayId;
	}

	public void setAwayId(String awayId) {
		this.awayId = awayId;
	}

	public int getHomeWholeGoals() {
		return homeWholeGoals;
	}

	public void setHomeWholeGoals(int homeWholeGoals) {
		this.homeWholeGoals = homeWholeGoals;
	}

	public int getHomeHalfGoals() {
		return homeHalfGoals;
	}

	public void setHomeHalfGoals(int homeHalfGoals) {
		this.homeHalfGoals = homeHalfGoals;
	}

	public int getHomeYellowCard() {
		return homeYellowCard;
	}

	public void setHomeYellowCard(int homeYellowCard) {
		this.homeYellowCard = homeYellowCard;
	}

	public int getHomeRedCard() {
		return homeRedCard;
	}

	public void setHomeRedCard(int homeRedCard) {
		this.homeRedCard = homeRedCard;
	}

	public int getAwayWholeGoals() {
		return awayWholeGoals;
	}

	public void setAwayWholeGoals(int awayWholeGoals) {
		this.awayWholeGoals = awayWholeGoals;
	}

	public int getAwayHalfGoals() {
		return awayHalfGoals;
	}

	public void setAwayHalfGoals(int awayHalfGoals) {
		this.awayHalfGoals = awayHalfGoals;
	}

	public int getAwayYellowCard() {
		return awayYellowCard;
	}

	public void setAwayYellowCard(int awayYellowCard) {
		this.awayYellowCard = awayYellowCard;
	}

	public int getAwayRedCard() {
		return awayRedCard;
	}

	public void setAwayRedCard(int awayRedCard) {
		this.awayRedCard = awayRedCard;
	}

	public String getGoalsDetails() {
		return goalsDetails;
	}

	public void setGoalsDetails(String goalsDetails) {
		this.goalsDetails = goalsDetails;
	}

}
