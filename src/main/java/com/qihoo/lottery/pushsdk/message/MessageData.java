package com.qihoo.lottery.pushsdk.message;

import java.nio.charset.Charset;

//一条消息：消息id + 主体（UTF-8 JSON）
public class MessageData {

    private long id;
    private byte[] body;

    public MessageData(long id, byte[] body) {
        this.id = id;
        this.body = body;
    }

    public String getBody() {
        return new String(body, Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return "MessageData [id=" + id + ", body=" + getBody() + "]";
    }
}
