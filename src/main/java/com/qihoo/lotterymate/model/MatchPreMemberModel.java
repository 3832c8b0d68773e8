/*
 * Holds one fastjson-mapped response about a match's registrations: a result code and message, a
 * role, two flags, and two lists of PreMember entries, one under signUpPlayers and one under
 * askOffPlayers. The class only stores and returns these values and interprets none of the flags
 * or the role.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

public class MatchPreMemberModel implements IModel {

    /**
     * Like MatchCommonInfo, and unlike MatchInfo, the code is bound as an int.
     */
    @JSONField(name="xCode")
    private int code;
    @JSONField(name="xMessage")
    private String message;
    @JSONField(name="role")
    private String role;
    /**
     * Both flags are kept as raw strings; their accepted values are decided wherever they are
     * read.
     */
    @JSONField(name="signUpFlag")
    private String signUpFlag;
    @JSONField(name="askOffFlag")
    private String askOffFlag;
    /**
     * Both lists stay null unless the JSON or a setter supplies them, so readers should not assume
     * an empty list.
     */
    @JSONField(name="signUpPlayers")
    private List<PreMember> signUpPlayers;
    @JSONField(name="askOffPlayers")
    private List<PreMember> askOffPlayers;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSignUpFlag() {
        return signUpFlag;
    }

    public void setSignUpFlag(String signUpFlag) {
        this.signUpFlag = signUpFlag;
    }

    public String getAskOffFlag() {
        return askOffFlag;
    }

    public void setAskOffFlag(String askOffFlag) {
        this.askOffFlag = askOffFlag;
    }

    public List<PreMember> getSignUpPlayers() {
        return signUpPlayers;
    }

    public void setSignUpPlayers(List<PreMember> signUpPlayers) {
        this.signUpPlayers = signUpPlayers;
    }

    public List<PreMember> getAskOffPlayers() {
        return askOffPlayers;
    }

    public void setAskOffPlayers(List<PreMember> askOffPlayers) {
        this.askOffPlayers = askOffPlayers;
    }
}
