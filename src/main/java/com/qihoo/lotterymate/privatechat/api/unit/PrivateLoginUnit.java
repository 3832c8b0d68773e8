/*
 * A login frame for the private chat connection: the constructor fixes its type, and each setter
 * stores one field under its JSON key through ChatUnit.put.
 */
package com.qihoo.lotterymate.privatechat.api.unit;

import com.qihoo.lotterymate.chat.api.unit.ChatUnit;

/**
 * 私信的登录消息: {"type":"login", "source", "qid", "token"}, 不进入房间。
 */
public class PrivateLoginUnit extends ChatUnit {

    public PrivateLoginUnit() {
        super(TYPE_LOGIN);
    }

    public void setSource(String source) {
        put("source", source);
    }

    public void setQid(String qid) {
        put("qid", qid);
    }

    public void setToken(String token) {
        put("token", token);
    }
}
