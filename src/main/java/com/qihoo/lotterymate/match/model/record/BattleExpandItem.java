/*
 * Plain data holder for one match row, with fastjson annotations that map JSON keys onto its
 * league, team, score, result, color and time fields. Only setTime transforms its input; every
 * other accessor stores or returns its field as is.
 */
package com.qihoo.lotterymate.match.model.record;

import com.alibaba.fastjson.annotation.JSONField;

public class BattleExpandItem {

	@JSONField(name = "matchId")
	private int matchId;

	@JSONField(name = "league")
	private CharSequence league;

	@JSONField
	private CharSequence leftTeam;

	@JSONField
	private CharSequence rightTeam;

	@JSONField
	private CharSequence score;

	@JSONField
	private CharSequence result;

	@JSONField
	private String colorName;

	/**
	 * The JSON key matchTime is bound to this field, so parsed input and serialized output use
	 * matchTime rather than time.
	 */
	@JSONField(name = "matchTime")
	private String time;

	@JSONField
	private int leftFinalScore;

	@JSONField
	private int leftHalfScore;

	@JSONField
	private int rightFinalScore;

	@JSONField
	private int rightHalfScore;

	/**
	 * Unlike the fields above, this one has no JSONField annotation, and the class gives it no
	 * setter, so getType returns 0 unless the field is assigned by other means.
	 */
	private int type;

	public int getMatchId() {
		return matchId;
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public CharSequence getLeague() {
		return league;
	}

	public void setLeague(CharSequence league) {
		this.league = league;
	}

	public CharSequence getLeftTeam() {
		return leftTeam;
	}

	public void setLeftTeam(CharSequence leftTeam) {
		this.leftTeam = leftTeam;
	}

	public CharSequence getRightTeam() {
		return rightTeam;
	}

	public void setRightTeam(CharSequence rightTeam) {
		this.rightTeam = rightTeam;
	}

	public CharSequence getScore() {
		return score;
	}

	public void setScore(CharSequence score) {
		this.score = score;
	}

	public CharSequence getResult() {
		return result;
	}

	public void setResult(CharSequence result) {
		this.result = result;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		// Keeps only the last 8 characters of a longer value; for example, "12345678901" (11
		// characters) becomes "45678901". Shorter values pass through unchanged, and a null
		// argument throws NullPointerException at length().
		this.time = time.length() > 8 ? time.substring(time.length() - 8) : time;
	}

	public int getLeftFinalScore() {
		return leftFinalScore;
	}

	public void setLeftFinalScore(int leftFinalScore) {
		this.leftFinalScore = leftFinalScore;
	}

	public int getLeftHalfScore() {
		return leftHalfScore;
	}

	public void setLeftHalfScore(int leftHalfScore) {
		this.leftHalfScore = leftHalfScore;
	}

	public int getRightFinalScore() {
		return rightFinalScore;
	}

	public void setRightFinalScore(int rightFinalScore) {
		this.rightFinalScore = rightFinalScore;
	}

	public int getRightHalfScore() {
		return rightHalfScore;
	}

	public void setRightHalfScore(int rightHalfScore) {
		this.rightHalfScore = rightHalfScore;
	}

	public int getType() {
		return type;
	}

}
