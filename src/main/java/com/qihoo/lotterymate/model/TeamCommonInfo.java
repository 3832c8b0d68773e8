/*
 * Carries a reply with xCode, xMessage and a teamId string behind IModel, each field bound to its
 * JSON key by a JSONField name.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class TeamCommonInfo implements IModel {

    /**
     * A plain String with no check; it stays null when the reply lacks the teamId key.
     */
    @JSONField(name = "teamId")
    private String teamId;

    @JSONField(name = "xMessage")
    private String xMessage;

    @JSONField(name = "xCode")
    private int xCode;

    public String getxMessage() {
        return xMessage;
    }

    public void setxMessage(String xMessage) {
        this.xMessage = xMessage;
    }

    public int getxCode() {
        return xCode;
    }

    public void setxCode(int xCode) {
        this.xCode = xCode;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
