/*
 * Holds one user's membership record in a team as returned by the server, with each field filled
 * by fastjson from the JSON key named in its @JSONField annotation. The class is a plain bean:
 * every field has a getter and a setter, no method reads another field, and no value is checked or
 * derived. Implementing IModel lets it be handed around wherever that model type is expected, and
 * Serializable lets it travel in serialized form.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;

public class UserInfoInTeam implements IModel, Serializable {

    /**
     * Kept as a raw int whose values the code gives no meaning; a missing key leaves it at 0.
     */
    @JSONField(name = "inTeamFlag")
    private int inTeamFlag;

    @JSONField(name = "teamId")
    private String teamId;

    @JSONField(name = "qid")
    private String qid;

    @JSONField(name = "nickInTeam")
    private String nickInTeam;

    /**
     * Like inTeamFlag, an uninterpreted int that stays 0 when the key is absent.
     */
    @JSONField(name = "role")
    private int role;

    @JSONField(name = "origImg")
    private String origImg;


    /**
     * The three match ids are plain ints, so an absent key leaves 0 and there is no separate value
     * for no match.
     */
    @JSONField(name = "curSignUpMatchId")
    private int curSignUpMatchId;

    @JSONField(name = "lastFinishMatchId")
    private int lastFinishMatchId;

    @JSONField(name = "curIngMatchId")
    private int curIngMatchId;


    /**
     * The team fields are strings and stay null when the server omits them.
     */
    @JSONField(name = "teamLogo")
    private String teamLogo;

    @JSONField(name = "teamLeader")
    private String teamLeader;

    @JSONField(name = "teamName")
    private String teamName;


    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getNickInTeam() {
        return nickInTeam;
    }

    public void setNickInTeam(String nickInTeam) {
        this.nickInTeam = nickInTeam;
    }

    public String getTeamLogo() {
        return teamLogo;
    }

    public void setTeamLogo(String teamLogo) {
        this.teamLogo = teamLogo;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getTeamLeader() {
        return teamLeader;
    }

    public void setTeamLeader(String teamLeader) {
        this.teamLeader = teamLeader;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getInTeamFlag() {
        return inTeamFlag;
    }

    public void setInTeamFlag(int inTeamFlag) {
        this.inTeamFlag = inTeamFlag;
    }

    public int getCurSignUpMatchId() {
        return curSignUpMatchId;
    }

    public String getOrigImg() {
        return origImg;
    }

    public void setOrigImg(String origImg) {
        this.origImg = origImg;
    }


    public void setCurSignUpMatchId(int curSignUpMatchId) {
        this.curSignUpMatchId = curSignUpMatchId;
    }

    public int getLastFinishMatchId() {
        return lastFinishMatchId;
    }

    public void setLastFinishMatchId(int lastFinishMatchId) {
        this.lastFinishMatchId = lastFinishMatchId;
    }

    public int getCurIngMatchId() {
        return curIngMatchId;
    }

    public void setCurIngMatchId(int curIngMatchId) {
        this.curIngMatchId = curIngMatchId;
    }
}
