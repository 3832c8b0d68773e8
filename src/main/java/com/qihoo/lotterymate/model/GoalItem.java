/*
 * Holds one goal entry as fastjson parses it: the goal type, the goal and assist strings, and the
 * team nickname and user name of both the scorer and the assister. The accessors only read and
 * write fields. The class is Serializable, so an entry can be written and read back through Java
 * serialization.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class GoalItem implements Serializable {


    /**
     * A fixed version id lets serialized entries be read back only while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, so when the JSON has no goalType key the value stays -1, which differs from an
     * explicit 0.
     */
    @JSONField(name = "goalType")    private int goalType = -1;

    public int getGoalType() {
        return goalType;
    }

    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    @JSONField(name = "goals")
    private String goals;

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getAssist() {
        return assist;
    }

    public void setAssist(String assist) {
        this.assist = assist;
    }

    /**
     * The JSON key is the plural "assists", while the field and its accessors use the singular
     * assist.
     */
    @JSONField(name = "assists")
    private String assist;

    public String getGoalNickInTeam() {
        return goalNickInTeam;
    }

    public void setGoalNickInTeam(String goalNickInTeam) {
        this.goalNickInTeam = goalNickInTeam;
    }

    public String getGoalUserName() {
        return goalUserName;
    }

    public void setGoalUserName(String goalUserName) {
        this.goalUserName = goalUserName;
    }

    public String getAssistNickInTeam() {
        return assistNickInTeam;
    }

    public void setAssistNickInTeam(String assistNickInTeam) {
        this.assistNickInTeam = assistNickInTeam;
    }

    public String getAssistUserName() {
        return assistUserName;
    }

    public void setAssistUserName(String assistUserName) {
        this.assistUserName = assistUserName;
    }

    @JSONField(name = "goalNickInTeam")
    private String goalNickInTeam;

    @JSONField(name = "goalUserName")
    private String goalUserName;
    @JSONField(name = "assistNickInTeam")
    private String assistNickInTeam;
    @JSONField(name = "assistUserName")
    private String assistUserName;



}
