/*
 * Wraps the detail reply for one amateur league. BaseSimpleModel supplies the xCode and xMessage
 * status, and the xValue object is parsed into the nested AmateurLeagueInfo. Parsing fills the
 * payload under the xValue key, and callers read it through getLeagueInfo. The nested class keeps
 * the league's texts, team and player limits and state as strings, and turns the integer flag into
 * a sign-up answer.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 民间联赛赛事具体信息
 */
public class AmateurLeagueInfoModel extends BaseSimpleModel {

    /**
     * Stays null when the reply has no xValue, so getLeagueInfo can return null and callers must
     * check before reading fields.
     */
    @JSONField(name = "xValue")
    private AmateurLeagueInfo mXValue;

    /**
     * Returns the same object that setXValue stores, under a different accessor name.
     */
    public AmateurLeagueInfo getLeagueInfo() {
        return mXValue;
    }

    public void setXValue(AmateurLeagueInfo mXValue) {
        this.mXValue = mXValue;
    }

    /**
     * Every field is a plain string except flag, so numeric limits such as teamMinNum must be
     * converted by the caller before any arithmetic.
     */
    public static class AmateurLeagueInfo {
        @JSONField(name = "leagueid")
        private String mLeagueId;
        @JSONField(name = "name")
        private String mName;
        @JSONField(name = "sName")
        private String mSName;
        @JSONField(name = "sponsor")
        private String mSponsor;
        @JSONField(name = "logo")
        private String mLogo;
        @JSONField(name = "intro")
        private String mIntro;
        @JSONField(name = "location")
        private String mLocation;
        @JSONField(name = "schedule")
        private String mSchedule;
        /**
         * Read and written through getTeamId and setTeamId, which are declared after getState.
         */
        @JSONField(name = "teamId")
        private String mTeamId;
        /**
         * The four limits arrive as strings, unlike AmateurTeamPlayerModel.LeagueInfo, which reads
         * playerMinNum and playerMaxNum as ints and clamps them to at least 1; no such default
         * applies here, so a missing key stays null.
         */
        @JSONField(name = "teamMinNum")
        private String mTeamMinNum;
        @JSONField(name = "teamMaxNum")
        private String mTeamMaxNum;
        @JSONField(name = "playerMinNum")
        private String mPlayerMinNum;
        @JSONField(name = "playerMaxNum")
        private String mPlayerMaxNum;
        @JSONField(name = "lastTime")
        private String mLastTime;
        @JSONField(name = "pitch")
        private String mPitch;
        @JSONField(name = "checkInfo")
        private String mCheckInfo;
        @JSONField(name = "state")
        private String mState;
        /**
         * Defaults to 0 when the key is absent, which isSignUp reports as false.
         */
        @JSONField(name = "flag")
        private int mFlag;


        public String getLeagueId() {
            return mLeagueId;
        }

        public void setLeagueId(String mLeagueId) {
            this.mLeagueId = mLeagueId;
        }

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public String getSName() {
            return mSName;
        }

        public void setSName(String mSName) {
            this.mSName = mSName;
        }

        public String getSponsor() {
            return mSponsor;
        }

        public void setSponsor(String mSponsor) {
            this.mSponsor = mSponsor;
        }

        public String getLogo() {
            return mLogo;
        }

        public void setLogo(String mLogo) {
            this.mLogo = mLogo;
        }

        public String getIntro() {
            return mIntro;
        }

        public void setIntro(String mIntro) {
            this.mIntro = mIntro;
        }

        public String getLocation() {
            return mLocation;
        }

        public void setLocation(String mLocation) {
            this.mLocation = mLocation;
        }

        public String getSchedule() {
            return mSchedule;
        }

        public void setSchedule(String mSchedule) {
            this.mSchedule = mSchedule;
        }

        public String getTeamMinNum() {
            return mTeamMinNum;
        }

        public void setTeamMinNum(String mTeamMinNum) {
            this.mTeamMinNum = mTeamMinNum;
        }

        public String getTeamMaxNum() {
            return mTeamMaxNum;
        }

        public void setTeamMaxNum(String mTeamMaxNum) {
            this.mTeamMaxNum = mTeamMaxNum;
        }

        public String getPlayerMinNum() {
            return mPlayerMinNum;
        }

        public void setPlayerMinNum(String mPlayerMinNum) {
            this.mPlayerMinNum = mPlayerMinNum;
        }

        public String getPlayerMaxNum() {
            return mPlayerMaxNum;
        }

        public void setPlayerMaxNum(String mPlayerMaxNum) {
            this.mPlayerMaxNum = mPlayerMaxNum;
        }

        public String getLastTime() {
            return mLastTime;
        }

        public void setLastTime(String mLastTime) {
            this.mLastTime = mLastTime;
        }

        public String getPitch() {
            return mPitch;
        }

        public void setPitch(String mPitch) {
            this.mPitch = mPitch;
        }

        public String getCheckInfo() {
            return mCheckInfo;
        }

        public void setCheckInfo(String mCheckInfo) {
            this.mCheckInfo = mCheckInfo;
        }

        public String getState() {
            return mState;
        }

        public void setState(String mState) {
            this.mState = mState;
        }

        public String getTeamId() {
            return mTeamId;
        }

        public void setTeamId(String mTeamId) {
            this.mTeamId = mTeamId;
        }

        /**
         * Returns a boxed Boolean that is true only when flag equals 1; 0, 2 or any other value
         * gives false, and the result is never null.
         */
        public Boolean isSignUp() {
            return mFlag == 1;
        }

        public void setFlag(int mFlag) {
            this.mFlag = mFlag;
        }
    }
}
