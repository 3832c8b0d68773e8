/*
 * Serializable details of one match, mapped from JSON keys by fastjson. It holds team and league
 * ids, names and ranks, state and times, half, whole and final goals, over and kick goals, a
 * followed flag, a timestamp, a neutral flag and a date. Two int flags are mirrored into booleans
 * by their setters: IsFollowed into attentioned, and NeutralFlag into neutral. The two logo-loaded
 * booleans have no JSON mapping and change only through their setters. All fields, including the
 * unmapped booleans, take part in Java serialization.
 */
package com.qihoo.lotterymate.match.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;

public class MatchDetailModel implements Serializable, IModel {
	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7199954711467956522L;
	@JSONField(name = "MatchID")
	private int matchId;
	@JSONField(name = "HomeID")
	private int homeId;
	@JSONField(name = "AwayID")
	private int awayId;
	@JSONField(name = "HomeName")
	private String homeName;
	@JSONField(name = "HomeRank")
	private int homeRank;
	@JSONField(name = "AwayName")
	private String awayName;
	@JSONField(name = "AwayRank")
	private int awayRank;
	@JSONField(name = "LeagueID")
	private int leagueId;
	@JSONField(name = "LeagueName")
	private String leagueName;
	/**
	 * Kept as the raw integer from JSON; no mapping to named states is done here.
	 */
	@JSONField(name = "MatchState")
	private int matchState;
	@JSONField(name = "MatchTime")
	private String matchTime;
	/**
	 * The JSON key must stay spelled as written to match the incoming data; the value lands in
	 * matchStartTime.
	 */
	@JSONField(name = "FristMatchTime")
	private String matchStartTime;
	@JSONField(name = "HalfMatchTime")
	private String halfMatchTime;

	/**
	 * Half, whole and final goals for each side default to 0 when the JSON omits them.
	 */
	@JSONField(name = "HomeHalfGoals")
	private int homeHalfGoals;
	@JSONField(name = "AwayHalfGoals")
	private int awayHalfGoals;
	@JSONField(name = "HomeWholeGoals")
	private int homeWholeGoals;
	@JSONField(name = "AwayWholeGoals")
	private int awayWholeGoals;
	@JSONField(name = "HomeFinalGoals")
	private int homeFinalGoals;
	@JSONField(name = "AwayFinalGoals")
	private int awayFinalGoals;

	/**
	 * These four default to -1 instead of 0, so a missing key stays distinguishable from a real
	 * zero.
	 */
	@JSONField(name = "HomeOver")
	private int homeOverGoals = -1;
	@JSONField(name = "AwayOver")
	private int awayOverGoals = -1;
	@JSONField(name = "HomeKick")
	private int homeKickGoals = -1;
	@JSONField(name = "AwayKick")
	private int awayKickGoals = -1;
	/**
	 * Raw int form; setAttentionedFlag derives the boolean attentioned from it.
	 */
	@JSONField(name = "IsFollowed")
	private int attentionedFlag;
	/**
	 * String ranks, separate from the int HomeRank and AwayRank fields.
	 */
	@JSONField(name = "HomeRank2")
	private String homeRank2;
	@JSONField(name = "AwayRank2")
	private String awayRank2;
	/**
	 * Stored as received; unlike InstantChangeModel, no unit conversion is applied.
	 */
	@JSONField(name = "t")
	private long timeStamp;
	/**
	 * Raw int form; setNeutralFlag derives the boolean neutral from it.
	 */
	@JSONField(name = "NeutralFlag")
	private int neutralFlag;
	/**
	 * Date kept as the raw JSON string with no parsing.
	 */
	@JSONField(name = "Date")
	private String belongDate;
	
	private boolean attentioned;
	private boolean neutral;
	/**
	 * Per-side flags with no JSON mapping, tracked only through their setters.
	 */
	private boolean homeLogoLoaded;
	private boolean awayLogoLoaded;
	
	public int getMatchId() {
		return matchId;
	}
	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}
	public int getHomeId() {
		return homeId;
	}
	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}
	public int getAwayId() {
		return awayId;
	}
	public void setAwayId(int awayId) {
		this.awayId = awayId;
	}
	public String getHomeName() {
		return homeName;
	}
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}
	public int getHomeRank() {
		return homeRank;
	}
	public void setHomeRank(int homeRank) {
		this.homeRank = homeRank;
	}
	public String getAwayName() {
		return awayName;
	}
	public void setAwayName(String awayName) {
		this.awayName = awayName;
	}
	public int getAwayRank() {
		return awayRank;
	}
	public void setAwayRank(int awayRank) {
		this.awayRank = awayRank;
	}
	public int getLeagueId() {
		return leagueId;
	}
	public void setLeagueId(int leagueId) {
		this.leagueId = leagueId;
	}
	public String getLeagueName() {
		return leagueName;
	}
	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}
	public int getMatchState() {
		return matchState;
	}
	public void setMatchState(int matchState) {
		this.matchState = matchState;
	}
	public String getMatchTime() {
		return matchTime;
	}
	public void setMatchTime(String matchTime) {
		this.matchTime = matchTime;
	}
	public String getMatchStartTime() {
		return matchStartTime;
	}
	public void setMatchStartTime(String matchStartTime) {
		this.matchStartTime = matchStartTime;
	}
	public String getHalfMatchTime() {
		return halfMatchTime;
	}
	public void setHalfMatchTime(String halfMatchTime) {
		this.halfMatchTime = halfMatchTime;
	}
	public int getHomeHalfGoals() {
		return homeHalfGoals;
	}
	public void setHomeHalfGoals(int homeHalfGoals) {
		this.homeHalfGoals = homeHalfGoals;
	}
	public int getAwayHalfGoals() {
		return awayHalfGoals;
	}
	public void setAwayHalfGoals(int awayHalfGoals) {
		this.awayHalfGoals = awayHalfGoals;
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
	public int getHomeFinalGoals() {
		return homeFinalGoals;
	}
	public void setHomeFinalGoals(int homeFinalGoals) {
		this.homeFinalGoals = homeFinalGoals;
	}
	public int getAwayFinalGoals() {
		return awayFinalGoals;
	}
	public void setAwayFinalGoals(int awayFinalGoals) {
		this.awayFinalGoals = awayFinalGoals;
	}
	/**
	 * Returns -1 when HomeOver was never supplied; the same applies to the away and kick getters
	 * below.
	 */
	public int getHomeOverGoals() {
		return homeOverGoals;
	}
	public void setHomeOverGoals(int homeOverGoals) {
		this.homeOverGoals = homeOverGoals;
	}
	public int getAwayOverGoals() {
		return awayOverGoals;
	}
	public void setAwayOverGoals(int awayOverGoals) {
		this.awayOverGoals = awayOverGoals;
	}
	public int getHomeKickGoals() {
		return homeKickGoals;
	}
	public void setHomeKickGoals(int homeKickGoals) {
		this.homeKickGoals = homeKickGoals;
	}
	public int getAwayKickGoals() {
		return awayKickGoals;
	}
	public void setAwayKickGoals(int awayKickGoals) {
		this.awayKickGoals = awayKickGoals;
	}
	public String getHomeRank2() {
		return homeRank2;
	}
	public void setHomeRank2(String homeRank2) {
		this.homeRank2 = homeRank2;
	}
	public String getAwayRank2() {
		return awayRank2;
	}
	public void setAwayRank2(String awayRank2) {
		this.awayRank2 = awayRank2;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public int getNeutralFlag() {
		return neutralFlag;
	}
	/**
	 * Only exactly 1 marks the match neutral; 0, 2 or -1 all give false. Calling setNeutral
	 * afterwards can leave the boolean out of step with this flag.
	 */
	public void setNeutralFlag(int neutralFlag) {
		this.neutralFlag = neutralFlag;
		if (neutralFlag == 1) {
			setNeutral(true);
		} else {
			setNeutral(false);
		}
	}
	public String getBelongDate() {
		return belongDate;
	}
	public void setBelongDate(String belongDate) {
		this.belongDate = belongDate;
	}
	
	public int getAttentionedFlag() {
		return attentionedFlag;
	}
	/**
	 * Only exactly 1 sets attentioned; any other value clears it. Calling setAttentioned
	 * afterwards can leave the boolean out of step with this flag.
	 */
	public void setAttentionedFlag(int attentionedFlag) {
		this.attentionedFlag = attentionedFlag;
		if (attentionedFlag == 1) {
			setAttentioned(true);
		} else {
			setAttentioned(false);
		}
	}
	
	/**
	 * Reflects whichever of setNeutralFlag or setNeutral was called last.
	 */
	public boolean isNeutral() {
		return neutral;
	}
	public void setNeutral(boolean neutral) {
		this.neutral = neutral;
	}
	/**
	 * Reflects whichever of setAttentionedFlag or setAttentioned was called last.
	 */
	public boolean isAttentioned() {
		return attentioned;
	}
	public void setAttentioned(boolean attentioned) {
		this.attentioned = attentioned;
	}
	public boolean isHomeLogoLoaded() {
		return homeLogoLoaded;
	}
	public void setHomeLogoLoaded(boolean homeLogoLoaded) {
		this.homeLogoLoaded = homeLogoLoaded;
	}
	public boolean isAwayLogoLoaded() {
		return awayLogoLoaded;
	}
	public void setAwayLogoLoaded(boolean awayLogoLoaded) {
		this.awayLogoLoaded = awayLogoLoaded;
	}

}
