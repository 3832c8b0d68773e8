/*
 * Bean for the QQ login result: fastjson maps the snake_case keys openid, access_token and
 * expires_in onto camelCase fields.
 */
package com.qihoo.lotterymate.tencentapi.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * QQ登录结果
 */
public class TencentLoginModel {

    @JSONField(name = "openid")
    private String openId;

    @JSONField(name = "access_token")
    private String accessToken;

    /**
     * expiresIn is kept as the raw string; nothing here converts it to a number or a time.
     */
    @JSONField(name = "expires_in")
    private String expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}
