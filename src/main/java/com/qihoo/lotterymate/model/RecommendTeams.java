/*
 * Wraps a JSON reply made of a status code, a message and a list of teams. xCode, xMessage and
 * xValue map to their fields by JSONField names, and xValue holds TeamInfoModel objects.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

public class RecommendTeams implements IModel{

    @JSONField(name = "xCode")
    private int xCode;

    @JSONField(name = "xMessage")
    private String xMessage;

    /**
     * Null when the reply has no xValue key, so callers should check before iterating.
     */
    @JSONField(name = "xValue")
    private List<TeamInfoModel> xValue;

    public int getxCode() {
        return xCode;
    }

    public void setxCode(int xCode) {
        this.xCode = xCode;
    }

    public String getxMessage() {
        return xMessage;
    }

    public void setxMessage(String xMessage) {
        this.xMessage = xMessage;
    }

    public List<TeamInfoModel> getxValue() {
        return xValue;
    }

    public void setxValue(List<TeamInfoModel> xValue) {
        this.xValue = xValue;
    }
}
