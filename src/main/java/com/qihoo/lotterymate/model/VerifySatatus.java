/*
 * Carries one verifyFlag read by fastjson from the same-named key, kept as text rather than a
 * number.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VerifySatatus {

    @JSONField(name = "verifyFlag")
    private String verifyFlag;

    public String getVerifyFlag() {
        return verifyFlag;
    }

    public void setVerifyFlag(String verifyFlag) {
        this.verifyFlag = verifyFlag;
    }
}
