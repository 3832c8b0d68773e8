/*
 * Holds the details of one match, filled in place by parse from a single JSON object whose keys
 * are the private constants, and exposed through getters and setters. parse overwrites each field
 * it reads, so calling it again on the same instance updates those fields, while fields it sets
 * only conditionally keep their earlier values when their keys are absent. The over and kick goal
 * fields stay -1 unless the object has all four of their keys. lotID, homeLogoLoaded and
 * awayLogoLoaded are never touched by parse and change only through their setters. As a
 * Serializable class, its non-transient fields travel with a serialized instance.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class MatchDetailsModel implements IModel, Serializable, ImodelManualParse {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 7199954711467956522L;

    /**
     * JSON key names read by parse, one per field; MATCH_STATE_TIME feeds matchStartTime, not
     * matchState.
     */
    private static final String MATCH_ID = "MatchID";
    private static final String HOME_ID = "HomeID";
    private static final String HOME_NAME = "HomeName";
    private static final String HOME_RANK = "HomeRank";
    private static final String HOME_RANK_2 = "HomeRank2";
    private static final String AWAY_ID = "AwayID";
    private static final String AWAY_NAME = "AwayName";
    private static final String AWAY_RANK = "AwayRank";
    private static final String AWAY_RANK_2 = "AwayRank2";
    private static final String LEAGUE_ID = "LeagueID";
    private static final String LEAGUE_NAME = "LeagueName";
    private static final String MATCH_STATE = "MatchState";
    private static final String MATCH_TIME = "MatchTime";
    private static final String MATCH_STATE_TIME = "FristMatchTime";
    private static final String HALF_MATCH_TIME = "HalfMatchTime";
    private static final String NEUTRAL_FLAG = "NeutralFlag";
    private static final String HOME_HALF_GOALS = "HomeHalfGoals";
    private static final String AWAY_HALF_GOALS = "AwayHalfGoals";
    private static final String HOME_WHOLE_GOALS = "HomeWholeGoals";
    private static final String AWAY_WHOLE_GOALS = "AwayWholeGoals";
    private static final String HOME_FINAL_GOALS = "HomeFinalGoals";
    private static final String AWAY_FINAL_GOALS = "AwayFinalGoals";
    private static final String HOME_OVER_SCORE = "HomeOver";
    private static final String AWAY_OVER_SCORE = "AwayOver";
    private static final String HOME_KICK_SCORE = "HomeKick";
    private static final String AWAY_KICK_SCORE = "AwayKick";
    /**
     * Read as an int, and only the value 1 sets attentioned to true.
     */
    private static final String ATTENTIONED = "IsFollowed";
    private static final String LIVE_LINK = "liveLink";
    private static final String MARK_INFO = "MarkInfo";
    private static final String BELONGDATE = "Date";
    private static final String TIMESTAMP = "t";

    /**
     * Request parameter names offered to callers; parse does not use them.
     */
    public static final String PARAMS_MATCH_ID = "match";
    public static final String PARAMS_DNO = "dno";

    private int matchId;
    private int homeId;
    private String homeName;
    private int homeRank;
    private String homeRank2;
    private int awayId;
    private String awayName;
    private int awayRank;
    private String awayRank2;
    private int leagueId;
    private String leagueName;
    private int matchState;
    private String matchTime;
    private String halfMatchTime;

    private boolean neutral;

    private int homeHalfGoals;
    private int awayHalfGoals;
    private int homeWholeGoals;
    private int awayWholeGoals;
    private int homeFinalGoals;
    private int awayFinalGoals;
    /**
     * -1 marks values that were not read: on a fresh instance these four stay -1 unless the JSON
     * holds all four keys, so -1 in any one of them after parse means none was read.
     */
    private int homeOverGoals = -1;
    private int awayOverGoals = -1;
    private int homeKickGoals = -1;
    private int awayKickGoals = -1;
    private String matchStartTime;
    private String markInfo;
    private String liveLink;

    private boolean attentioned;
    /**
     * Not read from JSON; it stays null until setLotID is called.
     */
    private String lotID;
    /**
     * Not part of the parsed data; both start false and change only through their setters.
     */
    private boolean homeLogoLoaded;
    private boolean awayLogoLoaded;
    private String belongDate;
    /**
     * Holds the parsed "t" value multiplied by 1000.
     */
    private long timeStamp;

    @Override
    public IModel parse(String jsonString) {
        try {
            // The raw response is logged before any parsing.
            Log.d(MatchDetailsModel.class, jsonString);
            // A malformed string or one that is not a JSON object throws here, so parse returns
            // null before any field changes.
            JSONObject json = new JSONObject(jsonString);

            // Fields are assigned one by one; if a later read throws, the fields already assigned
            // keep their new values even though parse returns null.
            this.matchId = JsonUtils.getJsonInt(json, MATCH_ID);

            this.homeId = JsonUtils.getJsonInt(json, HOME_ID);
            this.homeName = JsonUtils.getJsonString(json, HOME_NAME);
            this.homeRank = JsonUtils.getJsonInt(json, HOME_RANK);
            this.homeRank2 = JsonUtils.getJsonString(json, HOME_RANK_2);

            this.awayId = JsonUtils.getJsonInt(json, AWAY_ID);
            this.awayName = JsonUtils.getJsonString(json, AWAY_NAME);
            this.awayRank = JsonUtils.getJsonInt(json, AWAY_RANK);
            this.awayRank2 = JsonUtils.getJsonString(json, AWAY_RANK_2);

            this.leagueId = JsonUtils.getJsonInt(json, LEAGUE_ID);
            this.leagueName = JsonUtils.getJsonString(json, LEAGUE_NAME);

            this.matchState = JsonUtils.getJsonInt(json, MATCH_STATE);
            this.matchTime = JsonUtils.getJsonString(json, MATCH_TIME);
            this.matchStartTime = JsonUtils.getJsonString(json, MATCH_STATE_TIME);
            this.halfMatchTime = JsonUtils.getJsonString(json, HALF_MATCH_TIME);

            // Only 1 counts as neutral; 0 or any other value gives false.
            this.neutral = JsonUtils.getJsonInt(json, NEUTRAL_FLAG) == 1;

            this.homeHalfGoals = JsonUtils.getJsonInt(json, HOME_HALF_GOALS);
            this.awayHalfGoals = JsonUtils.getJsonInt(json, AWAY_HALF_GOALS);

            this.homeWholeGoals = JsonUtils.getJsonInt(json, HOME_WHOLE_GOALS);
            this.awayWholeGoals = JsonUtils.getJsonInt(json, AWAY_WHOLE_GOALS);

            this.homeFinalGoals = JsonUtils.getJsonInt(json, HOME_FINAL_GOALS);
            this.awayFinalGoals = JsonUtils.getJsonInt(json, AWAY_FINAL_GOALS);
            
            this.liveLink = JsonUtils.getJsonString(json, LIVE_LINK);
            
            // All four keys must be present before any is read; with only three of them, all four
            // fields keep their prior values, -1 on a fresh instance.
            if (json.has(HOME_OVER_SCORE) && json.has(AWAY_OVER_SCORE) && json.has(HOME_KICK_SCORE) && json.has(AWAY_KICK_SCORE)) {
                this.homeOverGoals = JsonUtils.getJsonInt(json, HOME_OVER_SCORE);
                this.awayOverGoals = JsonUtils.getJsonInt(json, AWAY_OVER_SCORE);
                this.homeKickGoals = JsonUtils.getJsonInt(json, HOME_KICK_SCORE);
                this.awayKickGoals = JsonUtils.getJsonInt(json, AWAY_KICK_SCORE);
            }

            // Guarded by has, so a response without MarkInfo leaves markInfo as it was, null on a
            // fresh instance.
            if (json.has(MARK_INFO)) {
                this.markInfo = JsonUtils.getJsonString(json, MARK_INFO);
            }

            this.attentioned = JsonUtils.getJsonInt(json, ATTENTIONED) == 1;
            this.belongDate = JsonUtils.getJsonString(json, BELONGDATE);
            // Scaled in long arithmetic, e.g. a "t" of 1500 is stored as 1500000.
            this.timeStamp = JsonUtils.getJsonLong(json, TIMESTAMP) * 1000;
        } catch (Exception e) {
            // Unlike the other parsers in this package, the exception is not logged; the caller
            // only sees null.
            return null;
        }
        return this;
    }

    /**
     * liveLink is read on every parse, while markInfo is read only when its key is present.
     */
    public String getLiveLink() {
        return liveLink;
    }

    public void setLiveLink(String liveLink) {
        this.liveLink = liveLink;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(String markInfo) {
        this.markInfo = markInfo;
    }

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

    /**
     * Returns the already scaled value, the "t" value times 1000.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setHomeRank(int homeRank) {
        this.homeRank = homeRank;
    }

    public String getHalfMatchTime() {
        return halfMatchTime;
    }

    public void setHalfMatchTime(String halfMatchTime) {
        this.halfMatchTime = halfMatchTime;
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

    public boolean isNeutral() {
        return neutral;
    }

    public void setNeutral(boolean neutral) {
        this.neutral = neutral;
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

    /**
     * Stays -1 on a fresh instance when parse did not find all four over and kick keys; the other
     * three getters behave the same way.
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

    public boolean isAttentioned() {
        return attentioned;
    }

    public void setAttentioned(boolean attentioned) {
        this.attentioned = attentioned;
    }

    public String getBelongDate() {
        return belongDate;
    }

    public void setBelongDate(String belongDate) {
        this.belongDate = belongDate;
    }

    /**
     * Neither logo flag is set by parse; each reflects only calls to its setter.
     */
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

    public String getLotID() {
        return lotID;
    }

    public void setLotID(String lotID) {
        this.lotID = lotID;
    }

    /**
     * Holds the value of the key "FristMatchTime", separate from matchTime, which comes from
     * "MatchTime".
     */
    public String getMatchStartTime() {
        return matchStartTime;
    }

    public void setMatchStartTime(String matchStartTime) {
        this.matchStartTime = matchStartTime;
    }

    /**
     * Both second rank values are kept as strings, while homeRank and awayRank are parsed as ints.
     */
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

}
