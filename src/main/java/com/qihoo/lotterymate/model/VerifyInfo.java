/*
 * Carries a user's verification details as five strings: realName, realPhone, realNum and the two
 * image URLs headImageUrl and realImageUrl. fastjson fills each field from the key of the same
 * name, and any omitted key leaves its field null. Serializable lets the object be passed in
 * serialized form, and nothing here validates or formats the values.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VerifyInfo implements Serializable {
    @JSONField(name = "realName")
    private String realName;

    @JSONField(name = "realPhone")
    private String realPhone;

    @JSONField(name = "realNum")
    private String realNum;

    /**
     * Both image fields keep their URLs exactly as received, with no parsing or checks.
     */
    @JSONField(name = "headImageUrl")
    private String headImageUrl;

    @JSONField(name = "realImageUrl")
    private String realImageUrl;

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealNum(String realNum) {
        this.realNum = realNum;
    }

    public String getRealNum() {
        return realNum;
    }

    public void setRealImageUrl(String realImageUrl) {
        this.realImageUrl = realImageUrl;
    }

    public String getRealImageUrl() {
        return realImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setRealPhone(String realPhone) {
        this.realPhone = realPhone;
    }

    public String getRealPhone() {
        return realPhone;
    }
}
