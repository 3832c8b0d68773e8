/*
 * Maps the xValue key to token on top of the inherited code and message; token stays null when the
 * key is missing.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 动态token
 */
public class AccountTokenModel extends AppCommenModel {

    @JSONField(name = "xValue")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
