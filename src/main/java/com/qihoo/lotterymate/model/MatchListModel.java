/*
 * Describes one page of a match list as fastjson-bound paging counters plus a list of MatchRecord
 * entries, and builds the parameters that request such a page for a home team. Each MatchRecord
 * carries one match's raw fields and derives display values from them: a formatted time and month
 * through DateUtils, a status label and an over flag from matchState, a players-per-side label
 * from matchRule, and whether the away side can be opened. The derived getters only read fields,
 * so they reflect whatever deserialization or the setters last stored.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.DateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MatchListModel implements IModel{

    /**
     * Paging counters as returned by the server; nothing here checks that curPage lies within
     * pages or that the record list size matches total.
     */
    @JSONField(name = "total")
    private int mTotal;

    @JSONField(name = "pages")
    private int mPages;

    @JSONField(name = "curPage")
    private int mCurPage;

    /**
     * Stays null until deserialization or setRecord supplies a list.
     */
    @JSONField(name = "record")
    private List<MatchRecord> mRecord;

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getPages() {
        return mPages;
    }

    public void setPages(int pages) {
        this.mPages = pages;
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        this.mCurPage = curPage;
    }

    public List<MatchRecord> getRecord() {
        return mRecord;
    }

    public void setRecord(List<MatchRecord> record) {
        this.mRecord = record;
    }

    /**
     * Builds the parameter map for one page of matches, sending the team id as homeId; with teamId
     * "8" and curPage 3 the map holds homeId=8, curPage=3, pageSize=10.
     */
    public static HashMap<String, String> formatRequestParms(String teamId, int curPage) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("homeId", teamId);
        parms.put("curPage", curPage + "");
        // The page size is fixed at ten, so a caller cannot ask for a different size through this
        // method.
        parms.put("pageSize", "10");
        return parms;
    }

    /**
     * One match as delivered by the server, also used alone as the payload of MatchInfo; each
     * field maps by fastjson to the key named in its annotation.
     */
    public static class MatchRecord implements Serializable,IModel {

        @JSONField(name = "matchId")
        private String mMatchId;

        @JSONField(name = "leagueId")
        private String mLeagueId;

        @JSONField(name = "matchTime")
        private String mMatchTime;

        /**
         * Read by getStatus and isOver: only 0 and 1 have labels, and 1 or 99 count as over.
         */
        @JSONField(name = "matchState")
        private int mMatchState;

        @JSONField(name = "homeId")
        private String mHomeId;

        @JSONField(name = "awayId")
        private String mAwayId;

        @JSONField(name = "homeName")
        private String mHomeName;

        @JSONField(name = "awayName")
        private String mAwayName;

        @JSONField(name = "homeLogo")
        private String mHomeLogo;

        @JSONField(name = "awayLogo")
        private String mAwayLogo;

        @JSONField(name = "matchMemo")
        private String mMatchMemo;

        @JSONField(name = "matchPitch")
        private String mMatchPitch;

        /**
         * Drives getFormatMatchRule, which expects values from 5 to 11 and yields an empty label
         * outside that range.
         */
        @JSONField(name = "matchRule")
        private int mMatchRule;

        /**
         * Compared against "1" in canJump; any other value, null or empty leaves the away side
         * openable when awayId is present.
         */
        @JSONField(name = "awayVirtualFlag")
        private String mAwayVirtualFlag;

        @JSONField(name = "homeWholeGoals")
        private String mHomeWholeGoals;

        @JSONField(name = "awayWholeGoals")
        private String mAwayWholeGoals;

        @JSONField(name = "mapId")
        private String mMapId;

        @JSONField(name = "type")
        private int mType;
        
        @JSONField(name = "mainTitle")
        private String mainTitle;
        
        @JSONField(name = "subTitle")
        private String subTitle;
        
        @JSONField(name = "matchUrl")
        private String matchUrl;

        /**
         * Ordered labels for 5 through 11 players per side; entry i matches a matchRule of i + 5,
         * so adding or reordering entries shifts every lookup in getFormatMatchRule.
         */
        public static String[] MATCH_TYPE = new String[] { "5人制", "6人制", "7人制", "8人制", "9人制", "10人制",
                "11人制" };

        public String getMatchId() {
            return mMatchId;
        }

        public void setMatchId(String matchId) {
            this.mMatchId = matchId;
        }

        public String getLeagueId() {
            return mLeagueId;
        }

        public void setLeagueId(String leagueId) {
            this.mLeagueId = leagueId;
        }

        public String getMatchTime() {
            return mMatchTime;
        }

        /**
         * Hands the raw matchTime string to DateUtils with a month-day and hour-minute pattern;
         * the result depends on how that helper parses its input.
         */
        public String getFormatMatchTime() {
            return DateUtils.formatStandardString(mMatchTime, "MM-dd HH:mm");
        }

        /**
         * Same source as getFormatMatchTime but with a pattern that keeps only year and month.
         */
        public String getMatchDay() {
            return DateUtils.formatStandardString(mMatchTime, "yyyy年MM月");
        }

        public void setMatchTime(String matchTime) {
            this.mMatchTime = matchTime;
        }

        public String getMatchPitch() {
            return mMatchPitch;
        }

        public void setMatchPitch(String matchPitch) {
            this.mMatchPitch = matchPitch;
        }

        public int getMatchState() {
            return mMatchState;
        }

        public void setMatchState(int matchState) {
            this.mMatchState = matchState;
        }

        public String getAwayVirtualFlag() {
            return mAwayVirtualFlag;
        }

        public void setAwayVirtualFlag(String awayVirtualFlag) {
            this.mAwayVirtualFlag = awayVirtualFlag;
        }

        /**
         * True only when awayId is non-empty and awayVirtualFlag is null, empty or anything other
         * than "1"; TextUtils.isEmpty treats null and "" alike. For awayId "12" with flag "1" the
         * result is false, with flag "0" it is true.
         */
        public boolean canJump() {
            return (!TextUtils.isEmpty(mAwayId))
                    && (TextUtils.isEmpty(mAwayVirtualFlag) || !mAwayVirtualFlag.equals("1"));
        }

        /**
         * Maps matchState to a label: 0 gives the sign-up label, 1 the in-progress label, and any
         * other state, including 99, an empty string.
         */
        public String getStatus() {
            String status = "";
            switch (mMatchState) {
                case 0:
                    status = "报名中";
                    break;
                case 1:
                    status = "进行中";
                    break;
                default:
                    ;
            }
            return status;
        }

        /**
         * True for state 99 or 1 and false for all others, so state 0 is the only labelled state
         * not counted as over.
         */
        public boolean isOver() {
            return mMatchState == 99 || mMatchState == 1;
        }

        public String getHomeId() {
            return mHomeId;
        }

        public void setHomeId(String homeId) {
            this.mHomeId = homeId;
        }

        public String getAwayId() {
            return mAwayId;
        }

        public void setAwayId(String awayId) {
            this.mAwayId = awayId;
        }

        public String getHomeName() {
            return mHomeName;
        }

        public void setHomeName(String homeName) {
            this.mHomeName = homeName;
        }

        public String getAwayName() {
            return mAwayName;
        }

        public void setAwayName(String awayName) {
            this.mAwayName = awayName;
        }

        public String getHomeLogo() {
            return mHomeLogo;
        }

        public void setHomeLogo(String homeLogo) {
            this.mHomeLogo = homeLogo;
        }

        public String getAwayLogo() {
            return mAwayLogo;
        }

        public void setAwayLogo(String awayLogo) {
            this.mAwayLogo = awayLogo;
        }

        public String getMatchMemo() {
            return mMatchMemo;
        }

        public void setMatchMemo(String matchMemo) {
            this.mMatchMemo = matchMemo;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getMatchUrl() {
            return matchUrl;
        }

        public void setMatchUrl(String matchUrl) {
            this.matchUrl = matchUrl;
        }

        public String getHomeWholeGoals() {
            return mHomeWholeGoals;
        }

        public void setHomeWholeGoals(String homeWholeGoals) {
            this.mHomeWholeGoals = homeWholeGoals;
        }

        public String getAwayWholeGoals() {
            return mAwayWholeGoals;
        }

        public void setAwayWholeGoals(String awayWholeGoals) {
            this.mAwayWholeGoals = awayWholeGoals;
        }

        public int getType() {
            return mType;
        }
        
        // matchRule is the number of players per side, starting at 5
        public String getFormatMatchRule() {
            // Shifts matchRule so that 5 players lands on index 0; a rule of 7 gives index 2 and
            // the seven-a-side label.
            int index = mMatchRule - 5;
            // Rejects rules below 5 or above 11, such as 4 (index -1) or 12 (index 7, equal to the
            // array length), returning an empty label instead of throwing.
            if (index < 0 || index >= MATCH_TYPE.length) {
                return "";
            }
            return MATCH_TYPE[index];
        }

        public void setType(int type) {
            this.mType = type;
        }
        
        public int getMatchRule() {
            return mMatchRule;
        }

        public void setMatchRule(int matchRule) {
            this.mMatchRule = matchRule;
        }

        public String getMapId() {
            return mMapId;
        }

        public void setMapId(String mapId) {
            this.mMapId = mapId;
        }
    }
}
