/*
 * Response envelope whose xCode and xMessage hold the result status. Its xValue carries a
 * FinancePlayerList, a page of player records. Fastjson fills it, and the getters and setters keep
 * the x prefix.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class FinanceBasicPlayerList implements IModel{


    @JSONField(name = "xCode")
    private int xCode;
    @JSONField(name = "xMessage")
    private String xMessage;
    @JSONField(name = "xValue")
    private FinancePlayerList xValue;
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

    public FinancePlayerList getxValue() {
        return xValue;
    }

    public void setxValue(FinancePlayerList xValue) {
        this.xValue = xValue;
    }
}
