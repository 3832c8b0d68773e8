/*
 * Holds the server's reply to a login: fastjson maps xMessage, xCode and xValue onto message, code
 * and value, with value parsed as a nested ValueOfLogin. It also offers a static builder for the
 * login request map. Implementing IModel lets the reply be returned as that model type.
 */
package com.qihoo.lotterymate.model.account;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;

/**
 * 用户登录结果
 */
public class LoginModel implements IModel {

    @JSONField(name = "xMessage")
    private String message;

    @JSONField(name = "xCode")
    private int code;

    @JSONField(name = "xValue")
    private ValueOfLogin value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ValueOfLogin getValue() {
        return value;
    }

    public void setValue(ValueOfLogin value) {
        this.value = value;
    }

    /**
     * Needs account and password, else returns null; code, cryptCode and capStyle are each added
     * only when non-empty, so the map holds two to five entries.
     */
    public static HashMap<String, String> getParams(String account, String passWord, String code, String cryptCode, String capStyle) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passWord)) {
            params = new HashMap<String, String>();
            params.put("account", account);
            params.put("password", passWord);
            if (!TextUtils.isEmpty(code)) {
                params.put("code", code);
            }
            if (!TextUtils.isEmpty(cryptCode)) {
                params.put("cryptCode", cryptCode);
            }

            if (!TextUtils.isEmpty(capStyle)) {
                params.put("capStyle", capStyle);
            }
        }
        return params;
    }
}
