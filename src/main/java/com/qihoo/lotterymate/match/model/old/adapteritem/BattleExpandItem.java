/*
 * Row model for one past head-to-head match. It stores display text as CharSequence so it can
 * carry styled text, along with the match id and the final and half-time scores for each side. The
 * row type is passed to ExpandItem and fixed at construction. The setters take home and away
 * parameters but store them as left and right, and the getters read them back under left and right
 * names. Every field keeps its default (null or 0) until its setter is called.
 */
package com.qihoo.lotterymate.match.model.old.adapteritem;

/**
 * 历史交锋
 * 
 */
public class BattleExpandItem extends ExpandItem {
	private CharSequence league;
	private CharSequence leftTeam;
	private CharSequence score;
	private CharSequence rightTeam;
	private CharSequence result;
	private String time;
	private String colorName;
	private int matchId;
	private int leftFinalScore;
	private int rightFinalScore;
	private int leftHalfScore;
	private int rightHalfScore;

	/**
	 * The type is handed to ExpandItem and cannot change afterwards.
	 */
	public BattleExpandItem(int type) {
		super(type);
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public void setLeague(CharSequence league) {
		this.league = league;
	}

	public void setLeftTeam(CharSequence leftTeam) {
		this.leftTeam = leftTeam;
	}

	public void setRightTeam(CharSequence rightTeam) {
		this.rightTeam = rightTeam;
	}

	public CharSequence getLeftTeam() {
		return leftTeam;
	}

	public CharSequence getRightTeam() {
		return rightTeam;
	}

	public void setScore(CharSequence score) {
		this.score = score;
	}

	public void setResult(CharSequence result) {
		this.result = result;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMatchId() {
		return matchId;
	}

	public CharSequence getLeague() {
		return league;
	}

	public CharSequence getScore() {
		return score;
	}

	public CharSequence getResult() {
		return result;
	}

	public String getTime() {
		return time;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public int getLeftFinalScore() {
		return leftFinalScore;
	}

	/**
	 * The home final score is stored as the left side; the away score is stored as the right side
	 * in setRightFinalScore.
	 */
	public void setLeftFinalScore(int homeFinalScore) {
		this.leftFinalScore = homeFinalScore;
	}

	/**
	 * Returns the left half-time score written by setLeftHalfScore, despite a name that does not
	 * match the other getters.
	 */
	public int getLeftfScore() {
		return leftHalfScore;
	}

	public void setLeftHalfScore(int homeHalfScore) {
		this.leftHalfScore = homeHalfScore;
	}

	public int getRightFinalScore() {
		return rightFinalScore;
	}

	public void setRightFinalScore(int awayFinalScore) {
		this.rightFinalScore = awayFinalScore;
	}

	public int getRightHalfScore() {
		return rightHalfScore;
	}

	public void setRightHalfScore(int awayHalfScore) {
		this.rightHalfScore = awayHalfScore;
	}

}
