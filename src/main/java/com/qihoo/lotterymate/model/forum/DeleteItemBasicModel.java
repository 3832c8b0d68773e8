/*
 * Response envelope that fastjson fills from a JSON object with xCode, xMessage and xValue keys.
 * The xValue object is parsed as a FinanceHeaderModel. Getter and setter names keep the lowercase
 * x after get/set, matching the field names.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.FinanceHeaderModel;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * @see FinanceHeaderModel
 * */
public class DeleteItemBasicModel implements IModel {


    @JSONField(name = "xCode")
    private int xCode;
    @JSONField(name = "xMessage")
    private String xMessage;
    @JSONField(name = "xValue")
    private FinanceHeaderModel xValue;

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

    public FinanceHeaderModel getxValue() {
        return xValue;
    }

    public void setxValue(FinanceHeaderModel xValue) {
        this.xValue = xValue;
    }
}
