/*
 * Describes one amateur league as a list entry, mapped from JSON keys by fastjson: its id, full
 * and short names, logo, lastTime and the teamMaxNum count.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 民间联赛数据对象
 */
public class AmateurLeague {

    /**
     * An int here, unlike the string teamMaxNum in AmateurLeagueInfoModel's detail object; a
     * missing key leaves it at 0.
     */
    @JSONField(name = "teamMaxNum")
    private int teamMaxNum;
    /**
     * The lowercase JSON key leagueid maps to the camel-case field.
     */
    @JSONField(name = "leagueid")
    private String leagueId;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "sName")
    private String sName;
    @JSONField(name = "logo")
    private String logo;
    @JSONField(name = "lastTime")
    private String lastTime;

    public int getTeamMaxNum() {
        return teamMaxNum;
    }

    public void setTeamMaxNum(int teamMaxNum) {
        this.teamMaxNum = teamMaxNum;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
