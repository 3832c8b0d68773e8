/*
 * Holds a response that wraps a single MatchRecord under the JSON key xValue, together with a code
 * and a message mapped by fastjson.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class MatchInfo implements IModel {
    /**
     * The code is kept as a String here, unlike the int code in MatchCommonInfo.
     */
    @JSONField(name = "xCode")
    private String xCode;
    @JSONField(name = "xMessage")
    private String xMessage;
    @JSONField(name = "xValue")
    private MatchListModel.MatchRecord xValue;

    public String getXCode() {
        return xCode;
    }

    public void setXCode(String xCode) {
        this.xCode = xCode;
    }

    public MatchListModel.MatchRecord getXValue() {
        return xValue;
    }

    public void setXValue(MatchListModel.MatchRecord xValue) {
        this.xValue = xValue;
    }

    public String getXMessage() {
        return xMessage;
    }

    public void setXMessage(String xMessage) {
        this.xMessage = xMessage;
    }
}
