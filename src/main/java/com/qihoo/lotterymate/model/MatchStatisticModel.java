/*
 * Holds one match's result as received: the xCode and xMessage pair, the ids, names and image
 * addresses of both teams, the scores as strings, the time, the address and a list of goal
 * details. Unlike the AppCommenModel subclasses it maps xCode and xMessage itself. isZeroGoalIn is
 * the only derived value, and it depends on homeScore alone.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

/**
 * 比赛赛果及进球详情
 */
public class MatchStatisticModel implements IModel {

	/**
	 * code and message are bound straight to xCode and xMessage rather than inherited from
	 * AppCommenModel, so this class is not an AppCommenModel, and any handling written against
	 * that type does not see it.
	 */
	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xMessage")
	private String message;
	@JSONField(name = "matchId")
	private String matchId;
	@JSONField(name = "homeId")
	private String homeId;
	@JSONField(name = "awayId")
	private String awayId;
	@JSONField(name = "homeName")
	private String homeName;
	@JSONField(name = "awayName")
	private String awayName;
	@JSONField(name = "homeImgUrl")
	private String homeImgUrl;
	@JSONField(name = "awayImgUrl")
	private String awayImgUrl;
	/**
	 * Scores are strings, so a missing result is null while a recorded score of nothing is the
	 * text "0".
	 */
	@JSONField(name = "homeScore")
	private String homeScore;
	@JSONField(name = "awayScore")
	private String awayScore;
	@JSONField(name = "time")
	private String time;
	@JSONField(name = "address")
	private String address;
	/**
	 * goalsDetails is null when the key is absent; nothing here checks its size against the
	 * scores.
	 */
	@JSONField(name = "goalsDetails")
	private List<GoalItem> goalsDetails;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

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

	public String getHomeImgUrl() {
		return homeImgUrl;
	}

	public void setHomeImgUrl(String homeImgUrl) {
		this.homeImgUrl = homeImgUrl;
	}

	public String getAwayImgUrl() {
		return awayImgUrl;
	}

	public void setAwayImgUrl(String awayImgUrl) {
		this.awayImgUrl = awayImgUrl;
	}

	public String getHomeScore() {
		return homeScore;
	}

	public void setHomeScore(String homeScore) {
		this.homeScore = homeScore;
	}

	public String getAwayScore() {
		return awayScore;
	}

	public void setAwayScore(String awayScore) {
		this.awayScore = awayScore;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<GoalItem> getGoalsDetails() {
		return goalsDetails;
	}

	public void setGoalsDetails(List<GoalItem> goalsDetails) {
		this.goalsDetails = goalsDetails;
	}

	/**
	 * 已录入赛果且本队没有进球
	 */
	public boolean isZeroGoalIn() {
		// Only homeScore is read and awayScore is ignored: "0" gives true, while null, "" or "1"
		// give false. Calling equals on the literal keeps a null homeScore from throwing.
		return "0".equals(homeScore);
	}
}
