/*
 * Wraps the reply that lists one team's players. The xValue object becomes an AmateurTeamInfo
 * holding the league's player limits, an info text and a list of AmateurPlayerInfo rows. Each row
 * is also a BaseRecyclerItem, so the same objects can go straight into a recycler list, with
 * dataType telling parsed players apart from rows built in code. The limit getters fall back to
 * defaults when the league block or its numbers are missing.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.List;

/**
 * 具体球队的所有球员数据
 */
public class AmateurTeamPlayerModel extends BaseSimpleModel {

    /**
     * Null when the reply lacks xValue; getInfoValue then returns null.
     */
    @JSONField(name = "xValue")
    private AmateurTeamInfo mXValue;

    public AmateurTeamInfo getInfoValue() {
        return mXValue;
    }

    public void setXValue(AmateurTeamInfo mXValue) {
        this.mXValue = mXValue;
    }

    /**
     * 具体某个球员的信息
     */
    public static class AmateurPlayerInfo implements BaseRecyclerItem {
        @JSONField(name = "qid")
        private String mQid;
        @JSONField(name = "assignedPosition")
        private String mAssignedPosition;
        @JSONField(name = "userName")
        private String mUserName;
        @JSONField(name = "imageUrl")
        private String mImageUrl;
        @JSONField(name = "sex")
        private String mSex;
        @JSONField(name = "nickInTeam")
        private String mNickInTeam;
        @JSONField(name = "assignedNumber")
        private String mAssignedNumber;
        /**
         * Defaults to 0 when absent; isSignup is true only for 1.
         */
        @JSONField(name = "flag")
        private int mFlag;
        @JSONField(name = "information")
        private int mInformation;
        private int dataType = 0;

        public AmateurPlayerInfo() {
            dataType = 0;
        }

        /**
         * Builds a row whose getDataType returns the given value instead of 0.
         */
        public AmateurPlayerInfo(int dataType) {
            this.dataType = dataType;
        }

        public String getAssignedPosition() {
            return mAssignedPosition;
        }

        public void setAssignedPosition(String mAssignedPosition) {
            this.mAssignedPosition = mAssignedPosition;
        }

        public String getQid() {
            return mQid;
        }

        public void setQid(String mQid) {
            this.mQid = mQid;
        }

        public String getUserName() {
            return mUserName;
        }

        public void setUserName(String mUserName) {
            this.mUserName = mUserName;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public void setImageUrl(String mImageUrl) {
            this.mImageUrl = mImageUrl;
        }

        public String getSex() {
            return mSex;
        }

        public void setSex(String mSex) {
            this.mSex = mSex;
        }

        public String getNickInTeam() {
            return mNickInTeam;
        }

        public void setNickInTeam(String mNickInTeam) {
            this.mNickInTeam = mNickInTeam;
        }

        public String getAssignedNumber() {
            return mAssignedNumber;
        }

        public void setAssignedNumber(String mAssignedNumber) {
            this.mAssignedNumber = mAssignedNumber;
        }

        public boolean isSignup() {
            return mFlag == 1;
        }

        public void setFlag(int mFlag) {
            this.mFlag = mFlag;
        }

        public int getInformation() {
            return mInformation;
        }

        public void setInformation(int mInformation) {
            this.mInformation = mInformation;
        }

        /**
         * Returns the dataType chosen at construction, the value each item exposes through
         * BaseRecyclerItem.
         */
        @Override
        public int getDataType() {
            return dataType;
        }
    }

    /**
     * Both limits are ints that stay 0 if absent; the getters map any value of 0 or below to 1.
     */
    public static class LeagueInfo {
        @JSONField(name = "playerMinNum")
        private int mPlayerMinNum;
        @JSONField(name = "playerMaxNum")
        private int mPlayerMaxNum;

        public void setPlayerMinNum(int mPlayerMinNum) {
            this.mPlayerMinNum = mPlayerMinNum;
        }

        /**
         * Example: 0 or -3 gives 1, while 5 gives 5.
         */
        public int getPlayerMinNum() {
            return mPlayerMinNum>0?mPlayerMinNum:1;
        }

        public int getPlayerMaxNum() {
            return mPlayerMaxNum>0?mPlayerMaxNum:1;
        }

        public void setPlayerMaxNum(int mPlayerMaxNum) {
            this.mPlayerMaxNum = mPlayerMaxNum;
        }
    }

    public static class AmateurTeamInfo {
        @JSONField(name = "league")
        private LeagueInfo mLeagueInfo;
        @JSONField(name = "info")
        private String mInfo;
        @JSONField(name = "list")
        private List<AmateurPlayerInfo> mList;

        /**
         * Returns the value parsed from the JSON key info; the getter's name differs from that
         * key.
         */
        public String getNeedInfo() {
            return mInfo;
        }

        public void setInfo(String mInfo) {
            this.mInfo = mInfo;
        }

        public void setLeague(LeagueInfo mLeagueInfo) {
            this.mLeagueInfo = mLeagueInfo;
        }

        /**
         * Without a league block the minimum is 1; with one, LeagueInfo's own clamp applies, so
         * the result is also at least 1.
         */
        public int getPlayerMinNum() {
            return mLeagueInfo!=null?mLeagueInfo.getPlayerMinNum():1;
        }

        /**
         * Without a league block the maximum is the size of the player list, so 7 rows give 7;
         * with one, LeagueInfo's value (at least 1) is returned whatever the number of listed
         * players.
         */
        public int getPlayerMaxNum() {
            return mLeagueInfo!=null?mLeagueInfo.getPlayerMaxNum():mList.size();
        }

        public List<AmateurPlayerInfo> getList() {
            return mList;
        }

        public void setList(List<AmateurPlayerInfo> mList) {
            this.mList = mList;
        }
    }
}
