/*
 * Extends ManageCommenModel with one field: the xValue key is read into a VerifySatatus object
 * behind a getter and setter.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

public class SignUpModel  extends  ManageCommenModel {

    @JSONField(name = "xValue")
    private VerifySatatus xValue;

    public VerifySatatus getxValue() {
        return xValue;
    }

    public void setxValue(VerifySatatus xValue) {
        this.xValue = xValue;
    }
}
