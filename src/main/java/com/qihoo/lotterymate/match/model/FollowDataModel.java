/*
 * Plain row object carrying a date, the match id string, the request kind and a time stamp; every
 * field is a String except state.
 */
package com.qihoo.lotterymate.match.model;

/**
 * One queued follow or cancel request: a row of FollowMatchFailedDB.
 */
public class FollowDataModel {

	private String date;

	/**
	 * Kept as one string; this class neither splits nor checks it.
	 */
	private String matchIDs;

	/** MatchFollowService.TYPE_FOLLOW or TYPE_CANCLE */
	private int state;

	private String timeStamp;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMatchIDs() {
		return matchIDs;
	}

	public void setMatchIDs(String matchIDs) {
		this.matchIDs = matchIDs;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
