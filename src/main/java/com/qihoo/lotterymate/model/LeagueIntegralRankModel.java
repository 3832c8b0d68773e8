/*
 * Parses a league standings response by hand from a JSON array, one object per team, into
 * LeagueIntegralInfo rows, and serves those rows sorted three ways. parse appends each row to
 * matchIntegralList and returns this, or returns null on empty input or a JSON error. The list
 * getters copy the stored rows and sort the copy by overall, home or away rank, so the stored
 * order stays as received. getQualificationColorList builds, once, a list of distinct colors, each
 * with its description and the rank of the best-ranked team that has it. Per-team totals are
 * computed on demand by summing the home and away strings.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;
import com.qihoo.lotterymate.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueIntegralRankModel implements ImodelManualParse {

    /**
     * Keys of each team object in the response array. parse reads every key through
     * JsonUtils.getJsonString, so each one must match the server's spelling, including case.
     */
    private static final String RESPONSE_KEY_TEAMID = "TeamID";

    private static final String RESPONSE_KEY_LEAGUENAME = "LeagueName";

    private static final String RESPONSE_KEY_TEAMNAME = "TeamName";

    private static final String RESPONSE_KEY_HOMETIMES = "HomeTimes";

    private static final String RESPONSE_KEY_HOMEWIN = "HomeWin";

    private static final String RESPONSE_KEY_HOMEDRAW = "HomeDraw";

    private static final String RESPONSE_KEY_HOMELOSE = "HomeLose";

    private static final String RESPONSE_KEY_HOMESCORE = "HomeScore";

    private static final String RESPONSE_KEY_HOMEGOALS = "HomeGoals";

    private static final String RESPONSE_KEY_HOMELOSSES = "HomeLosses";

    private static final String RESPONSE_KEY_AWAYTIMES = "AwayTimes";

    private static final String RESPONSE_KEY_AWAYWIN = "AwayWin";

    private static final String RESPONSE_KEY_AWAYDRAW = "AwayDraw";

    private static final String RESPONSE_KEY_AWAYLOSE = "AwayLose";

    private static final String RESPONSE_KEY_AWAYGOALS = "AwayGoals";

    private static final String RESPONSE_KEY_AWAYLOSSES = "AwayLosses";

    private static final String RESPONSE_KEY_AWAYSCORE = "AwayScore";

    private static final String RESPONSE_KEY_HOMERANK = "HomeRank";

    private static final String RESPONSE_KEY_AWAYRANK = "AwayRank";

    private static final String RESPONSE_KEY_COLOR = "Color";

    private static final String RESPONSE_KEY_COLOREXP = "ColorExp";

    private static final String RESPONSE_KEY_SCOREADJUST = "ScoreAdjust";


    private static final String RESPONSE_KEY_LEAGUECOLOR = "LeagueColor";

    private static final String RESPONSE_KEY_LEAGUEID = "LeagueID";

   /**
    * The overall position comes from AllRank and is stored in the inherited rank field, which
    * drives the default sort.
    */
   private static final String RESPONSE_KEY_ALLRANK="AllRank";

    /**
     * Filled only by parse, in response order. parse appends without clearing, so parsing twice
     * into one instance keeps the earlier rows as well.
     */
    private ArrayList<IntegralInfo> matchIntegralList = new ArrayList<IntegralInfo>();

    /**
     * Cache for getQualificationColorList. The getter returns this same list object, not a copy,
     * so changes made by a caller persist.
     */
    private ArrayList<QualificationColor> qualificationColorList = new ArrayList<LeagueIntegralRankModel.QualificationColor>();

    /**
     * 获取联赛积分模型
     */
    public ArrayList<IntegralInfo> getMatchIntegralList() {
        // The result stays null, not an empty list, when nothing was parsed, so callers must check
        // for null.
        ArrayList<IntegralInfo> matchIntegralList = null;
        if (this.matchIntegralList != null && !this.matchIntegralList.isEmpty()) {
            // Sorting a copy leaves matchIntegralList in response order. The home and away getters
            // sort their own copies of the same rows.
            matchIntegralList = new ArrayList<LeagueIntegralRankModel.IntegralInfo>();
            matchIntegralList.addAll(this.matchIntegralList);
            Collections.sort(matchIntegralList, new Comparator<IntegralInfo>() {

                @Override
                public int compare(IntegralInfo lhs, IntegralInfo rhs) {
                    // Ranks are stored as text and compared as ints. For example, "3" and "10"
                    // compare as 3 and 10, so rank 3 comes first, whereas string order would put
                    // "10" first. The cast holds because parse adds only LeagueIntegralInfo rows.
                    int leftRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) lhs).getRank());
                    int rightRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) rhs).getRank());
                    // A negative result puts the lower rank number first. Collections.sort is
                    // stable, so teams with equal rank keep their response order.
                    return (leftRank - rightRank);
                }
            });
        }
        return matchIntegralList;
    }

    /**
     * 获取主场分类列表
     */
    public ArrayList<IntegralInfo> getMatchIntegralHomeRankList() {
        // Same copy-and-sort as getMatchIntegralList, keyed on HomeRank instead. It is null when
        // nothing was parsed.
        ArrayList<IntegralInfo> matchIntegralHomeRankList = null;
        if (this.matchIntegralList != null && !this.matchIntegralList.isEmpty()) {
            matchIntegralHomeRankList = new ArrayList<LeagueIntegralRankModel.IntegralInfo>();
            matchIntegralHomeRankList.addAll(this.matchIntegralList);
            Collections.sort(matchIntegralHomeRankList, new Comparator<IntegralInfo>() {

                @Override
                public int compare(IntegralInfo lhs, IntegralInfo rhs) {
                    // HomeRank strings are compared as ints, so "2" sorts before "12".
                    int leftHomeRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) lhs)
                            .getHomeRank());
                    int rightHomeRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) rhs)
                            .getHomeRank());
                    return (leftHomeRank - rightHomeRank);
                }
            });
        }
        return matchIntegralHomeRankList;
    }

    /**
     * 获取客场分类
     */
    public ArrayList<IntegralInfo> getMatchIntegralAwayRankList() {
        // Mirror of the home list, keyed on AwayRank. It is null when nothing was parsed.
        ArrayList<IntegralInfo> matchIntegralAowayRankList = null;
        if (this.matchIntegralList != null && !this.matchIntegralList.isEmpty()) {
            matchIntegralAowayRankList = new ArrayList<LeagueIntegralRankModel.IntegralInfo>();
            matchIntegralAowayRankList.addAll(this.matchIntegralList);
            Collections.sort(matchIntegralAowayRankList, new Comparator<IntegralInfo>() {

                @Override
                public int compare(IntegralInfo lhs, IntegralInfo rhs) {
                    // AwayRank strings are compared as ints, in ascending order.
                    int leftAwayRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) lhs)
                            .getAwayRank());
                    int rightAwayRank = NumberFormatUtil.ParseIntegerDefaultZero(((LeagueIntegralInfo) rhs)
                            .getAwayRank());
                    return (leftAwayRank - rightAwayRank);
                }
            });
        }
        return matchIntegralAowayRankList;
    }

    public ArrayList<QualificationColor> getQualificationColorList(){
        // Once the cache holds an entry, later calls return it without rescanning, even if parse
        // has added rows since.
        if(!qualificationColorList.isEmpty()) return qualificationColorList;
        // Walks the rows in overall rank order, so the rank recorded for each color belongs to its
        // best-ranked team. For example, rows ranked 1, 2 and 3 with colors A, A and B give the
        // entries (1, A) and (3, B).
        ArrayList<IntegralInfo> leagueIntegralList = getMatchIntegralList();
        // With no parsed rows, the empty cache is returned. Because it is still empty, the next
        // call tries to build it again.
        if(leagueIntegralList==null||leagueIntegralList.isEmpty()) return qualificationColorList;
        for (IntegralInfo integralInfo:leagueIntegralList){
            LeagueIntegralInfo leagueIntegralInfo = (LeagueIntegralInfo)integralInfo;
            String color = leagueIntegralInfo.getColor();
            // Rows with a null or empty color add no entry.
            if(TextUtils.isEmpty(color))continue;
            boolean isContain = false;
            // The duplicate check compares exact strings, so colors that differ only in letter
            // case count as distinct entries.
            for (QualificationColor qualificationColor:qualificationColorList){
                if(qualificationColor.color.equals(color)){
                    isContain = true;
                    break;
                }
            }
            if(isContain)continue;
            // The constructor takes rank, color and description in that order, which differs from
            // the order the fields are declared.
            qualificationColorList.add(new QualificationColor(
                    NumberFormatUtil.ParseIntegerDefaultZero(leagueIntegralInfo.getRank()),
                    leagueIntegralInfo.getColor(),leagueIntegralInfo.getColorExp()));
        }
        return qualificationColorList;
    }

    @Override
    public IModel parse(String result) {
        // Logs the raw response before any parsing.
        Log.d(getClass(), result);
        // Null or empty input gives null, not an empty model.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        try {
            // The body must be a top-level JSON array. An object or malformed text throws
            // JSONException, and the method then returns null.
            JSONArray jaResult = new JSONArray(result);
            int count = jaResult.length();
            JSONObject joItem;
            LeagueIntegralInfo matchIntegralInfo;
            for (int i = 0; i < count; i++) {
                // If an element is not an object, getJSONObject throws and the whole parse returns
                // null, but rows added before that point stay in matchIntegralList.
                joItem = jaResult.getJSONObject(i);
                matchIntegralInfo = new LeagueIntegralInfo();
                // Every value is kept as a string. The numeric work happens later, in the sort
                // comparators and the total getters.
                matchIntegralInfo.teamID = JsonUtils.getJsonString(joItem, RESPONSE_KEY_TEAMID);
                matchIntegralInfo.LeagueName = JsonUtils.getJsonString(joItem, RESPONSE_KEY_LEAGUENAME);
                matchIntegralInfo.LeagueColor = JsonUtils.getJsonString(joItem, RESPONSE_KEY_LEAGUECOLOR);
                matchIntegralInfo.leagueID = JsonUtils.getJsonString(joItem, RESPONSE_KEY_LEAGUEID);
                matchIntegralInfo.teamName = JsonUtils.getJsonString(joItem, RESPONSE_KEY_TEAMNAME);
                matchIntegralInfo.HomeTimes = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMETIMES);
                matchIntegralInfo.HomeWin = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMEWIN);
                matchIntegralInfo.HomeDraw = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMEDRAW);
                matchIntegralInfo.HomeLose = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMELOSE);
                matchIntegralInfo.HomeScore = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMESCORE);
                matchIntegralInfo.HomeGoals = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMEGOALS);
                matchIntegralInfo.HomeLosses = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMELOSSES);
                matchIntegralInfo.AwayTimes = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYTIMES);
                matchIntegralInfo.AwayWin = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYWIN);
                matchIntegralInfo.AwayDraw = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYDRAW);
                matchIntegralInfo.AwayLose = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYLOSE);
                matchIntegralInfo.AwayGoals = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYGOALS);
                matchIntegralInfo.AwayLosses = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYLOSSES);
                matchIntegralInfo.AwayScore = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYSCORE);
                matchIntegralInfo.HomeRank = JsonUtils.getJsonString(joItem, RESPONSE_KEY_HOMERANK);
                matchIntegralInfo.AwayRank = JsonUtils.getJsonString(joItem, RESPONSE_KEY_AWAYRANK);
                // AllRank fills the inherited rank field, which getMatchIntegralList and the color
                // list both rely on.
                matchIntegralInfo.rank = JsonUtils.getJsonString(joItem, RESPONSE_KEY_ALLRANK);
                matchIntegralInfo.Color = JsonUtils.getJsonString(joItem, RESPONSE_KEY_COLOR);
                matchIntegralInfo.ColorExp = JsonUtils.getJsonString(joItem, RESPONSE_KEY_COLOREXP);
                matchIntegralInfo.ScoreAdjust = JsonUtils.getJsonString(joItem, RESPONSE_KEY_SCOREADJUST);
                // Appends to the instance list, so each parsed row joins any rows already stored.
                matchIntegralList.add(matchIntegralInfo);
            }
        } catch (JSONException e) {
            Log.d(getClass(), e);
            return null;
        }
        // Returns this same instance, so the caller reads results from the object that parse
        // filled.
        return this;
    }



    /**
     * 积分信息
     */
    public static class IntegralInfo {

        /**
         * The protected fields shared by every ranking row are assigned directly by parse through
         * a LeagueIntegralInfo reference.
         */
        protected String teamName;

        protected String teamID;

        /**
         * Overall position as text, filled from the AllRank key.
         */
        protected String rank;


        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getTeamID() {
            return teamID;
        }

        public void setTeamID(String teamID) {
            this.teamID = teamID;
        }




        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        @Override
        public String toString() {
            // Prints only the three base fields, even for a LeagueIntegralInfo.
            return "IntegralInfo [teamName=" + teamName + ", teamID=" + teamID
                    + ", rank=" + rank + "]";
        }
    }

    /**
     * 联赛的联赛积分信息
     */
    public static class LeagueIntegralInfo extends IntegralInfo {
        /**
         * The fields are private, but the enclosing parse assigns them directly. No setters exist,
         * so other code only reads a parsed row.
         */
        private String LeagueColor;

        private String LeagueName;

        private String leagueID;

        private String HomeTimes;

        private String HomeWin;

        private String HomeDraw;

        private String HomeLose;

        private String HomeScore;

        private String HomeGoals;

        private String HomeLosses;

        private String AwayTimes;

        private String AwayWin;

        private String AwayDraw;

        private String AwayLose;

        private String AwayGoals;

        private String AwayLosses;

        private String AwayScore;

        /**
         * Home-only and away-only positions, used as the sort keys by the home and away list
         * getters.
         */
        private String HomeRank;

        private String AwayRank;

        /**
         * Color and ColorExp supply getQualificationColorList with each color and its description.
         */
        private String Color;

        /**
         * Added on top of the home and away points in getWholeIntegral.
         */
        private String ScoreAdjust;

        private String ColorExp;

        public String getLeagueName() {
            return LeagueName;
        }

        public String getLeagueColor() {
            return LeagueColor;
        }

        public String getLeagueID() {
            return leagueID;
        }

        public String getHomeTimes() {
            return HomeTimes;
        }

        public String getHomeWin() {
            return HomeWin;
        }

        public String getHomeDraw() {
            return HomeDraw;
        }

        public String getHomeLose() {
            return HomeLose;
        }

        public String getHomeScore() {
            return HomeScore;
        }

        public String getHomeGoals() {
            return HomeGoals;
        }

        public String getHomeLosses() {
            return HomeLosses;
        }

        public String getAwayTimes() {
            return AwayTimes;
        }

        public String getAwayWin() {
            return AwayWin;
        }

        public String getAwayDraw() {
            return AwayDraw;
        }

        public String getAwayLose() {
            return AwayLose;
        }

        public String getAwayGoals() {
            return AwayGoals;
        }

        public String getAwayLosses() {
            return AwayLosses;
        }

        public String getAwayScore() {
            return AwayScore;
        }

        public String getHomeRank() {
            return HomeRank;
        }

        public String getAwayRank() {
            return AwayRank;
        }

        public String getColor() {
            return Color;
        }

        public String getColorExp() {

            return ColorExp;
        }

        public String getScoreAdjust() {
            return ScoreAdjust;
        }

        /**
         * Matches played in all. HomeTimes and AwayTimes are parsed as ints, summed and returned
         * as a decimal string: "10" and "9" give "19".
         */
        public String getWholeTime() {
            int HomeTime = NumberFormatUtil.ParseIntegerDefaultZero(HomeTimes);
            int AwayTime = NumberFormatUtil.ParseIntegerDefaultZero(AwayTimes);
            return (HomeTime + AwayTime) + "";
        }

        /**
         * Total wins as a string, for example HomeWin "6" and AwayWin "4" give "10".
         */
        public String getWinTime() {
            int homeWinCount = NumberFormatUtil.ParseIntegerDefaultZero(HomeWin);
            int awayWinCount = NumberFormatUtil.ParseIntegerDefaultZero(AwayWin);
            return (homeWinCount + awayWinCount) + "";
        }

        /**
         * Total draws, home plus away, returned as a string.
         */
        public String getDrawTime() {
            int homeDrawCount = NumberFormatUtil.ParseIntegerDefaultZero(HomeDraw);
            int awayDrawCount = NumberFormatUtil.ParseIntegerDefaultZero(AwayDraw);
            return (homeDrawCount + awayDrawCount) + "";
        }

        /**
         * Total losses, home plus away, returned as a string.
         */
        public String getLoseTime() {
            int homeLoseCount = NumberFormatUtil.ParseIntegerDefaultZero(HomeLose);
            int awayLoseCount = NumberFormatUtil.ParseIntegerDefaultZero(AwayLose);
            return (homeLoseCount + awayLoseCount) + "";
        }

        /**
         * Total points are the home score plus the away score plus the adjustment. For example,
         * HomeScore "20", AwayScore "15" and ScoreAdjust "0" give "35".
         */
        public String getWholeIntegral() {
            int homeIntegral = NumberFormatUtil.ParseIntegerDefaultZero(HomeScore);
            int awayIntegral = NumberFormatUtil.ParseIntegerDefaultZero(AwayScore);
            int adjustIntegral = NumberFormatUtil.ParseIntegerDefaultZero(ScoreAdjust);
            return (homeIntegral + awayIntegral+adjustIntegral) + "";
        }


    }

    /**
     * One legend entry: a distinct color, its description and the overall rank of the first team
     * that shows it. The fields are package-private and set only by the constructor.
     */
    public static class QualificationColor {
        int rank;

        String desc;

        String color;

        /**
         * The arguments are (rank, color, desc). Since both strings are String, passing them in
         * the wrong order swaps color and description without any error.
         */
        public QualificationColor(int rank, String colorStr, String desc) {
            this.rank = rank;
            this.desc = desc;
            this.color = colorStr;
        }

        public int getRank() {
            return rank;
        }

        public String getDesc() {
            return desc;
        }

        public String getColor() {
            return color;
        }


    }
}
