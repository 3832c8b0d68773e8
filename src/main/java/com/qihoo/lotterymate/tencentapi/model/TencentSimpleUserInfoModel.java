/*
 * Bean for the QQ user-info reply that maps only the nickname, gender and two QQ avatar URL keys;
 * by default fastjson skips any other keys in the reply.
 */
package com.qihoo.lotterymate.tencentapi.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * QQ用户信息
 */
public class TencentSimpleUserInfoModel {

    @JSONField(name = "nickname")
    private String nickName;

    /**
     * gender is kept as the text the service sends, not as a code.
     */
    @JSONField(name = "gender")
    private String gender;

    /**
     * Both avatar URLs are stored as given, and callers choose which one to show.
     */
    @JSONField(name = "figureurl_qq_1")
    private String figureurlqq1;

    @JSONField(name = "figureurl_qq_2")
    private String figureurlqq2;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFigureurlqq1() {
        return figureurlqq1;
    }

    public void setFigureurlqq1(String figureurlqq1) {
        this.figureurlqq1 = figureurlqq1;
    }

    public String getFigureurlqq2() {
        return figureurlqq2;
    }

    public void setFigureurlqq2(String figureurlqq2) {
        this.figureurlqq2 = figureurlqq2;
    }
}
