/*
 * Holds a response envelope of a result code, a message and a match id, each bound by fastjson to
 * the JSON key named in its annotation; the getters and setters only read or write these fields.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class MatchCommonInfo implements IModel {
    @JSONField(name = "xMessage")
    private String xMessage;

    @JSONField(name = "xCode")
    private int xCode;

    @JSONField(name = "matchId")
    private String matchId;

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

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
