/*
 * Holds only the xCode and xMessage pair from a JSON reply, with no payload, behind IModel. Each
 * field is bound by its JSONField key name.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class SimpleInfoModel implements IModel {

    @JSONField(name = "xCode")
    private int xCode;

    @JSONField(name = "xMessage")
    private String xMessage;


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
}
