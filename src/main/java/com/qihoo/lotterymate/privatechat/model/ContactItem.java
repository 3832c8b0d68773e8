/*
 * One row of the private-message contact list, filled by fastjson from keys of the same name. Its
 * type field doubles as the recycler view type through getDataType. It has only a setter, so other
 * code reads it through getDataType.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 私信联系人: 对方及与其最后一条消息。type 0 为联系人, 1 为联系人列表中"等待回复"(陌生人私信)的入口。
 */
public class ContactItem implements BaseRecyclerItem {
    @JSONField(name = "qid")
    private String qid;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "imageUrl")
    private String imageUrl;
    @JSONField(name = "lastMsg")
    private String lastMsg;
    /**
     * lastMsgId is an int, while PrivateChatActivity holds message ids as strings and converts
     * them to int before saving them.
     */
    @JSONField(name = "lastMsgId")
    private int lastMsgId;
    /**
     * lastTime stays a string; nothing here parses it.
     */
    @JSONField(name = "lastTime")
    private String lastTime;
    /** 未读消息数 */
    @JSONField(name = "alert")
    private int alert;
    @JSONField(name = "type")
    private int type;

    public String getQid() {
        return qid;
    }
    public void setQid(String qid) {
        this.qid = qid;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getLastMsg() {
        return lastMsg;
    }
    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }
    public int getLastMsgId() {
        return lastMsgId;
    }
    public void setLastMsgId(int lastMsgId) {
        this.lastMsgId = lastMsgId;
    }
    public String getLastTime() {
        return lastTime;
    }
    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
    public int getAlert() {
        return alert;
    }
    public void setAlert(int alert) {
        this.alert = alert;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns type unchanged, so a missing key gives 0, the ordinary contact row.
     */
    @Override
    public int getDataType() {
        return type;
    }
}
