/*
 * Common reply envelope: fastjson maps xCode and xMessage, and reply models extend it to add their
 * own xValue.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 接口基类数据模型
 */
public class BaseSimpleModel implements IModel{
    /**
     * Stays 0 when the key is absent.
     */
    @JSONField(name = "xCode")
    private int mXCode;
    @JSONField(name = "xMessage")
    private String mXMessage;

    public int getXCode() {
        return mXCode;
    }

    public void setXCode(int mXCode) {
        this.mXCode = mXCode;
    }

    public String getXMessage() {
        return mXMessage;
    }

    public void setXMessage(String mXMessage) {
        this.mXMessage = mXMessage;
    }
}
