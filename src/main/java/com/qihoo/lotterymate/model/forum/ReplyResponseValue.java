/*
 * Payload of a successful reply: the new comment's id as a string and the nested "info" object,
 * which fastjson parses into ReplyResponseInfo.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 回复成功后返回的评论id与评论内容
 */
public class ReplyResponseValue {

    @JSONField(name = "messageId")
    private String messageId;
    /**
     * Stays null when the response has no "info" key.
     */
    @JSONField(name = "info")
    private ReplyResponseInfo info;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ReplyResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ReplyResponseInfo info) {
        this.info = info;
    }
}
