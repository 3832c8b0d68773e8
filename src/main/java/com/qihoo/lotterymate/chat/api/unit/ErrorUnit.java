/*
 * Read-only view of an error unit the chat server sends; ChatClient passes it to onError, and its
 * code and content come straight from the received JSON.
 */
package com.qihoo.lotterymate.chat.api.unit;

import org.json.JSONObject;

/**
 * 服务器的错误: {"type":"error", "code" (9001 需要登录, 1101 被禁言), "content" (提示文字)}。
 */
public class ErrorUnit extends ChatUnit {

    ErrorUnit(JSONObject json) {
        super(json);
    }

    public int getCode() {
        return getInt("code");
    }

    public String getContent() {
        return getString("content");
    }
}
