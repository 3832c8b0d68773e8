package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * Response envelope of code, message and list value. xValue is null when the response has no
 * "xValue" key.
 */
public class FinanceListBasicModel implements IModel {

    @JSONField(name = "xCode")
    private int xCode;

    @JSONField(name = "xMessage")
    private String xMessage;
    
    @JSONField(name = "xValue")
    private FinanceListModel xValue;

    /**
     * @return the xCode
     */
    public int getxCode() {
        return xCode;
    }

    /**
     * @param xCode the xCode to set
     */
    public void setxCode(int xCode) {
        this.xCode = xCode;
    }

    /**
     * @return the xMessage
     */
    public String getxMessage() {
        return xMessage;
    }

    /**
     * @param xMessage the xMessage to set
     */
    public void setxMessage(String xMessage) {
        this.xMessage = xMessage;
    }

    /**
     * @return the xValue
     */
    public FinanceListModel getxValue() {
        return xValue;
    }

    /**
     * @param xValue the xValue to set
     */
    public void setxValue(FinanceListModel xValue) {
        this.xValue = xValue;
    }
    
    
}
