/*
 * Maps a team statistics response: the fields inherited from SimpleInfoModel plus an xValue object
 * with three groups, which are match results, squad averages and top-player entries. fastjson
 * fills each nested static class through its @JSONField keys. Nothing here computes or
 * cross-checks a value, and every figure is stored exactly as received. A missing level leaves its
 * field null, so a chain like getxValue().getBattleStat().getGp() throws NullPointerException when
 * xValue or battleStat is absent.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 球队数据统计 <br/>
 */
public class TeamStatModel extends SimpleInfoModel {

    @JSONField(name = "xValue")
    private Value xValue;

    public Value getxValue() {
        return xValue;
    }

    public void setxValue(Value xValue) {
        this.xValue = xValue;
    }

    /**
     * Holds the three stat groups under keys battleStat, personalStat and playerStat. Any of them
     * is null when its key is missing.
     */
    public static class Value {

        /**
         * 战绩统计 battleStat
         */
        @JSONField(name = "battleStat")
        private BattleStat mBattleStat;

        /**
         * 个人数据 personalStat
         */
        @JSONField(name = "personalStat")
        private PersonalStat mPersonalStat;

        /**
         * 队员数据 playerStat
         */
        @JSONField(name = "playerStat")
        private PlayerStat mPlayerStat;

        public PersonalStat getPersonalStat() {
            return mPersonalStat;
        }

        public void setPersonalStat(PersonalStat personalStat) {
            this.mPersonalStat = personalStat;
        }

        public PlayerStat getPlayerStat() {
            return mPlayerStat;
        }

        public void setPlayerStat(PlayerStat playerStat) {
            this.mPlayerStat = playerStat;
        }

        public BattleStat getBattleStat() {
            return mBattleStat;
        }

        public void setBattleStat(BattleStat battleStat) {
            this.mBattleStat = battleStat;
        }
    }


    /**
     * Each entry is a MemberItemModel read from keys onPitch, goals and assists, and this class
     * does not pick or sort them.
     */
    public static class PlayerStat {
        /**
         * 出场次数 onPitch
         */
        @JSONField(name = "onPitch")
        private MemberItemModel onPitch;
        /**
         * 进球次数 goals
         */
        @JSONField(name = "goals")
        private MemberItemModel goals;
        /**
         * 助攻次数 assists
         */
        @JSONField(name = "assists")
        private MemberItemModel assists;

        public MemberItemModel getOnPitch() {
            return onPitch;
        }

        public void setOnPitch(MemberItemModel onPitch) {
            this.onPitch = onPitch;
        }

        public MemberItemModel getGoals() {
            return goals;
        }

        public void setGoals(MemberItemModel goals) {
            this.goals = goals;
        }

        public MemberItemModel getAssists() {
            return assists;
        }

        public void setAssists(MemberItemModel assists) {
            this.assists = assists;
        }
    }

    /**
     * Height, weight and age averages stay strings, so any unit or rounding is whatever the
     * response sent. The two rates are floats that default to 0.0 when absent. This PersonalStat
     * differs from UserDataModel.PersonalStat despite the same simple name.
     */
    public static class PersonalStat {

        /**
         * 平均身高 avgHeight
         */
        @JSONField(name = "avgHeight")
        private String avgHeight;
        /**
         * 平均体重 avgWeight
         */
        @JSONField(name = "avgWeight")
        private String avgWeight;
        /**
         * 平均年龄 avgAge
         */
        @JSONField(name = "avgAge")
        private String avgAge;
        /**
         * 队员平均出场率 avgOnpitch
         */
        @JSONField(name = "avgOnpitch")
        private float avgOnpitch;
        /**
         * 队员平均鸽休率 avgPegion
         */
        @JSONField(name = "avgPegion")
        private float avgPegion;


        public String getAvgHeight() {
            return avgHeight;
        }

        public void setAvgHeight(String avgHeight) {
            this.avgHeight = avgHeight;
        }

        public String getAvgWeight() {
            return avgWeight;
        }

        public void setAvgWeight(String avgWeight) {
            this.avgWeight = avgWeight;
        }

        public String getAvgAge() {
            return avgAge;
        }

        public void setAvgAge(String avgAge) {
            this.avgAge = avgAge;
        }

        /**
         * Returns the rate as parsed without scaling, so whether it is a fraction or a percentage
         * depends on the response.
         */
        public float getAvgOnpitch() {
            return avgOnpitch;
        }

        public void setAvgOnpitch(float avgOnpitch) {
            this.avgOnpitch = avgOnpitch;
        }

        public float getAvgPegion() {
            return avgPegion;
        }

        public void setAvgPegion(float avgPegion) {
            this.avgPegion = avgPegion;
        }
    }

    public static class BattleStat {
        /**
         * 总场次 gp
         */
        private
        @JSONField(name = "gp")
        int gp;
        /**
         * 胜 w
         */
        private
        @JSONField(name = "w")
        int w;
        /**
         * 平 d
         */
        private
        @JSONField(name = "d")
        int d;
        /**
         * 负 l
         */
        private
        @JSONField(name = "l")
        int l;
        /**
         * 进球 gf
         */
        private
        @JSONField(name = "gf")
        int gf;
        /**
         * 失球 ga
         */
        private
        @JSONField(name = "ga")
        int ga;
        /**
         * 净胜球 gd
         */
        private
        @JSONField(name = "gd")
        int gd;

        /**
         * Returns games played as received, 0 when the key was missing.
         */
        public int getGp() {
            return gp;
        }

        public void setGp(int gp) {
            this.gp = gp;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getD() {
            return d;
        }

        public void setD(int d) {
            this.d = d;
        }

        public int getL() {
            return l;
        }

        public void setL(int l) {
            this.l = l;
        }

        public int getGf() {
            return gf;
        }

        public void setGf(int gf) {
            this.gf = gf;
        }

        public int getGa() {
            return ga;
        }

        public void setGa(int ga) {
            this.ga = ga;
        }

        /**
         * Returns the received goal difference. For gf 12 and ga 7 a consistent response would
         * send 5, but nothing here recomputes it.
         */
        public int getGd() {
            return gd;
        }

        public void setGd(int gd) {
            this.gd = gd;
        }
    }

}
