/*
 * Adds a single xValue string to the inherited code and message, for account responses that return
 * one text value.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 账号接口的公共返回
 */
public class AccountCommenModel extends AppCommenModel {

    @JSONField(name = "xValue")
    private String values;

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
