/*
 * Reply to a leave request that adds to ManageCommenModel an xValue parsed as a VerifySatatus.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 申请调休接口model
 */
public class AskOffModel extends ManageCommenModel {

    /**
     * Null when xValue is absent.
     */
    @JSONField(name = "xValue")
    private VerifySatatus xValue;

    public VerifySatatus getxValue() {
        return xValue;
    }

    public void setxValue(VerifySatatus xValue) {
        this.xValue = xValue;
    }
   
}
