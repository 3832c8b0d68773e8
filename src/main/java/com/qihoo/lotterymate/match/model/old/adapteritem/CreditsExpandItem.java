/*
 * Holds one team's standing-table figures in three sets of nine ints: overall, home and away, each
 * with count, rank, win, draw, lose, goals, concedeGoals, retainedGoals and credits. Nothing is
 * derived or checked. Each value is stored exactly as set, and any field never filled reads as 0.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

/**
 * 积分排名布局Item：球队的总、主场、客场积分数据
 * 
 */
public class CreditsExpandItem extends ExpandItem {
	/**
	 * Overall figures. No setter checks sums, so win + draw + lose need not equal count, and
	 * nothing keeps retainedGoals in step with goals and concedeGoals. A row set with goals 30 and
	 * concedeGoals 12 keeps whatever retainedGoals it was given.
	 */
	private int count;
	private int rank;
	private int win;
	private int draw;
	private int lose;
	private int goals;
	private int concedeGoals;
	private int retainedGoals;
	private int credits;
	/**
	 * Home figures: the same nine fields, set on their own. Nothing adds home and away values into
	 * the overall set.
	 */
	private int homeCount;
	private int homeRank;
	private int homeWin;
	private int homeDraw;
	private int homeLose;
	private int homeGoals;
	private int homeConcedeGoals;
	private int homeRetainedGoals;
	private int homeCredits;
	/**
	 * Away figures: the same nine fields again. Each of the three sets must be filled on its own,
	 * since none falls back to another.
	 */
	private int awayCount;
	private int awayRank;
	private int awayWin;
	private int awayDraw;
	private int awayLose;
	private int awayGoals;
	private int awayConcedeGoals;
	private int awayRetainedGoals;
	private int awayCredits;

	/**
	 * Always type 9, the credits row of the battle record list.
	 */
	public CreditsExpandItem() {
		super(9);
	}

	/**
	 * The getters and setters below are plain field access, in the same overall, home, away order
	 * as the fields.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Like every field here, rank is 0 when never set, which means unset rather than first place.
	 */
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getWin() {
		return win;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public int getLose() {
		return lose;
	}

	public void setLose(int lose) {
		this.lose = lose;
	}

	public int getGoals() {
		return goals;
	}

	public void setGoals(int goals) {
		this.goals = goals;
	}

	public int getConcedeGoals() {
		return concedeGoals;
	}

	public void setConcedeGoals(int concedeGoals) {
		this.concedeGoals = concedeGoals;
	}

	public int getRetainedGoals() {
		return retainedGoals;
	}

	public void setRetainedGoals(int retainedGoals) {
		this.retainedGoals = retainedGoals;
	}

	public int getCredits() {
		return credits;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}

	public int getHomeCount() {
		return homeCount;
	}

	public void setHomeCount(int homeCount) {
		this.homeCount = homeCount;
	}

	public int getHomeRank() {
		return homeRank;
	}

	public void setHomeRank(int homeRank) {
		this.homeRank = homeRank;
	}

	public int getHomeWin() {
		return homeWin;
	}

	public void setHomeWin(int homeWin) {
		this.homeWin = homeWin;
	}

	public int getHomeDraw() {
		return homeDraw;
	}

	public void setHomeDraw(int homeDraw) {
		this.homeDraw = homeDraw;
	}

	public int getHomeLose() {
		return homeLose;
	}

	public void setHomeLose(int homeLose) {
		this.homeLose = homeLose;
	}

	public int getHomeGoals() {
		return homeGoals;
	}

	public void setHomeGoals(int homeGoals) {
		this.homeGoals = homeGoals;
	}

	public int getHomeConcedeGoals() {
		return homeConcedeGoals;
	}

	public void setHomeConcedeGoals(int homeConcedeGoals) {
		this.homeConcedeGoals = homeConcedeGoals;
	}

	public int getHomeRetainedGoals() {
		return homeRetainedGoals;
	}

	public void setHomeRetainedGoals(int homeRetainedGoals) {
		this.homeRetainedGoals = homeRetainedGoals;
	}

	public int getHomeCredits() {
		return homeCredits;
	}

	public void setHomeCredits(int homeCredits) {
		this.homeCredits = homeCredits;
	}

	public int getAwayCount() {
		return awayCount;
	}

	public void setAwayCount(int awayCount) {
		this.awayCount = awayCount;
	}

	public int getAwayRank() {
		return awayRank;
	}

	public void setAwayRank(int awayRank) {
		this.awayRank = awayRank;
	}

	public int getAwayWin() {
		return awayWin;
	}

	public void setAwayWin(int awayWin) {
		this.awayWin = awayWin;
	}

	public int getAwayDraw() {
		return awayDraw;
	}

	public void setAwayDraw(int awayDraw) {
		this.awayDraw = awayDraw;
	}

	public int getAwayLose() {
		return awayLose;
	}

	public void setAwayLose(int awayLose) {
		this.awayLose = awayLose;
	}

	public int getAwayGoals() {
		return awayGoals;
	}

	public void setAwayGoals(int awayGoals) {
		this.awayGoals = awayGoals;
	}

	public int getAwayConcedeGoals() {
		return awayConcedeGoals;
	}

	public void setAwayConcedeGoals(int awayConcedeGoals) {
		this.awayConcedeGoals = awayConcedeGoals;
	}

	public int getAwayRetainedGoals() {
		return awayRetainedGoals;
	}

	public void setAwayRetainedGoals(int awayRetainedGoals) {
		this.awayRetainedGoals = awayRetainedGoals;
	}

	public int getAwayCredits() {
		return awayCredits;
	}

	public void setAwayCredits(int awayCredits) {
		this.awayCredits = awayCredits;
	}
}
