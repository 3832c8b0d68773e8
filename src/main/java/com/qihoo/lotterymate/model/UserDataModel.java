/*
 * Maps a user profile response: the fields inherited from BaseSimpleModel plus an xValue object
 * holding overall personal stats, basic body info and a list of per-team entries. fastjson binds
 * each field from the key named in its @JSONField. The nested classes only store values, with
 * nothing summed, converted or checked. Most numbers stay strings as sent, so callers must parse
 * them when they need arithmetic.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserDataModel extends BaseSimpleModel{

    /**
     * Read through getUserDataValue but written through setxValue, and both touch this same field.
     */
    @JSONField(name = "xValue")
    private  UserDataValue mxValue;

    public UserDataValue getUserDataValue() {
        return mxValue;
    }

    public void setxValue(UserDataValue xValue) {
        this.mxValue = xValue;
    }

    /**
     * Any of the three parts is null when its key is missing, and the team list keeps whatever
     * order the response used.
     */
    public static class UserDataValue{
        @JSONField(name = "perStat")
        private PersonalStat mPerStat;

        @JSONField(name = "baseInfo")
        private BaseInfo mBaseInfo;

        /**
         * Holds the TeamInfo class nested here, not TeamInfoModel. Role here is a String, while
         * TeamInfoModel keeps role as an int.
         */
        @JSONField(name = "teamInfo")
        private List<TeamInfo> mTeamInfo;

        public BaseInfo getBaseInfo() {
            return mBaseInfo;
        }

        public void setBaseInfo(BaseInfo baseInfo) {
            mBaseInfo = baseInfo;
        }

        public List<TeamInfo> getTeamInfo() {
            return mTeamInfo;
        }

        public void setTeamInfo(List<TeamInfo> teamInfo) {
            mTeamInfo = teamInfo;
        }

        public PersonalStat getPersonalStat(){
            return  mPerStat;
        }

        public void setPerStat(PersonalStat personalStat){
            mPerStat = personalStat;
        }
    }

    /**
     * All four values are strings, so height, weight and age carry whatever format and units the
     * response sent. specialPositions is a single string, not a list.
     */
    public static class BaseInfo{
        @JSONField(name = "height")
        private String mHeight;

        @JSONField(name = "weight")
        private String mWeight;

        @JSONField(name = "age")
        private String mAge;

        @JSONField(name = "specialPositions")
        private String mSpecialPositions;

        /**
         * Returns the raw height text as parsed, null when absent.
         */
        public String getHeight() {
            return mHeight;
        }

        public void setHeight(String height) {
            mHeight = height;
        }

        public String getWeight() {
            return mWeight;
        }

        public void setWeight(String weight) {
            mWeight = weight;
        }

        public String getAge() {
            return mAge;
        }

        public void setAge(String age) {
            mAge = age;
        }

        public String getSpecialPositions() {
            return mSpecialPositions;
        }

        public void setSpecialPositions(String specialPositions) {
            mSpecialPositions = specialPositions;
        }
    }

    /**
     * Pairs a team's id, name and logo with a qid, in-team nickname, number, position and per-team
     * counts. Every count is a String here, unlike the int counters in PersonalStat.
     */
    public static class TeamInfo{
        @JSONField(name = "qid")
        private String mQid;

        @JSONField(name = "role")
        private String mRole;

        @JSONField(name = "nickInTeam")
        private String mNickInTeam;

        @JSONField(name = "assignedNumber")
        private String mAssignedNumber;

        @JSONField(name = "assignedPosition")
        private String mAssignedPosition;

        @JSONField(name = "onPitchTimes")
        private String mOnPitchTimes;

        @JSONField(name = "goals")
        private String mGoals;

        @JSONField(name = "assists")
        private String mAssists;

        /**
         * Key pigeonTimes binds to mPigeonTimesm, and its accessors keep that spelling,
         * getPigeonTimesm and setPigeonTimesm.
         */
        @JSONField(name = "pigeonTimes")
        private String mPigeonTimesm;

        @JSONField(name = "teamId")
        private String mTeamId;

        @JSONField(name = "teamName")
        private String mTeamName;

        @JSONField(name = "teamLogo")
        private String mTeamLogo;

        public String getQid() {
            return mQid;
        }

        public void setQid(String qid) {
            mQid = qid;
        }

        public String getRole() {
            return mRole;
        }

        public void setRole(String role) {
            mRole = role;
        }

        public String getNickInTeam() {
            return mNickInTeam;
        }

        public void setNickInTeam(String nickInTeam) {
            mNickInTeam = nickInTeam;
        }

        public String getAssignedNumber() {
            return mAssignedNumber;
        }

        public void setAssignedNumber(String assignedNumber) {
            mAssignedNumber = assignedNumber;
        }

        public String getAssignedPosition() {
            return mAssignedPosition;
        }

        public void setAssignedPosition(String assignedPosition) {
            mAssignedPosition = assignedPosition;
        }

        public String getOnPitchTimes() {
            return mOnPitchTimes;
        }

        public void setOnPitchTimes(String onPitchTimes) {
            mOnPitchTimes = onPitchTimes;
        }

        public String getGoals() {
            return mGoals;
        }

        public void setGoals(String goals) {
            mGoals = goals;
        }

        public String getAssists() {
            return mAssists;
        }

        public void setAssists(String assists) {
            mAssists = assists;
        }

        public String getPigeonTimesm() {
            return mPigeonTimesm;
        }

        public void setPigeonTimesm(String pigeonTimesm) {
            mPigeonTimesm = pigeonTimesm;
        }

        public String getTeamId() {
            return mTeamId;
        }

        public void setTeamId(String teamId) {
            mTeamId = teamId;
        }

        public String getTeamName() {
            return mTeamName;
        }

        public void setTeamName(String teamName) {
            mTeamName = teamName;
        }

        public String getTeamLogo() {
            return mTeamLogo;
        }

        public void setTeamLogo(String teamLogo) {
            mTeamLogo = teamLogo;
        }
    }

    /**
     * Differs from TeamStatModel.PersonalStat despite the same simple name, so code importing both
     * must qualify one. Win, draw, loss and appearance counts are ints defaulting to 0, the rest
     * are strings, and onPitchPer is a float.
     */
    public static class PersonalStat{

        @JSONField(name = "w")
        private int mW;

        @JSONField(name = "d")
        private int mD;

        @JSONField(name = "l")
        private int mL;

        /**
         * Key on fills mOn, which is exposed only through getTotal and setOn, and there is no
         * getOn.
         */
        @JSONField(name = "on")
        private int mOn;

        /**
         * goals, assists, pigeon and shouldPitch are strings even though w, d, l and on are ints.
         */
        @JSONField(name = "goals")
        private String mGoals;

        @JSONField(name = "assists")
        private String mAssists;

        @JSONField(name = "pigeon")
        private String mPigeon;

        @JSONField(name = "shouldPitch")
        private String mShouldPitch;

        /**
         * The rate is stored as the float received, and nothing here derives it from mOn and
         * mShouldPitch, so it may be 0.0 simply because the key was absent.
         */
        @JSONField(name = "onPitchPer")
        private float mOnPitchPer;

        public void setOn(int on){
            mOn = on;
        }

        public int getW() {
            return mW;
        }

        public void setW(int w) {
            mW = w;
        }

        public int getD() {
            return mD;
        }

        public void setD(int d) {
            mD = d;
        }

        public int getL() {
            return mL;
        }

        public void setL(int l) {
            mL = l;
        }

        /**
         * Returns the count read from key on, not a sum: with w 3, d 1, l 2 and on 9, getTotal
         * still returns 9.
         */
        public int getTotal() {
            return mOn;

        }

        public String getGoals() {
            return mGoals;
        }

        public void setGoals(String goals) {
            mGoals = goals;
        }

        public String getAssists() {
            return mAssists;
        }

        public void setAssists(String assists) {
            mAssists = assists;
        }

        public String getPigeon() {
            return mPigeon;
        }

        public void setPigeon(String pigeon) {
            mPigeon = pigeon;
        }

        public String getShouldPitch() {
            return mShouldPitch;
        }

        public void setShouldPitch(String shouldPitch) {
            mShouldPitch = shouldPitch;
        }

        /**
         * Returns the parsed rate unscaled, 0.0 when the key was missing.
         */
        public float getOnPitchPer() {
            return mOnPitchPer;
        }

        public void setOnPitchPer(float onPitchPer) {
            mOnPitchPer = onPitchPer;
        }
    }
}
