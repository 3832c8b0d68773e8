/*
 * One chat message as shown in the recycler list, filled from JSON, from an incoming MessageUnit
 * or from a locally sent PrivateSayUnit. The two parse factories set sender, time and state
 * differently. Incoming messages are unread and already successful, while outgoing ones belong to
 * the current user and start as SENDING. getDataType exposes self as the view type, and
 * PrivateChatRceordListModel later fills strTime and viewTime.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.chat.api.unit.MessageUnit;
import com.qihoo.lotterymate.privatechat.api.unit.PrivateSayUnit;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天数据
 */
public class PrivateChatRecord implements BaseRecyclerItem {
    /**
     * getDataType returns these values, so they act as the recycler view types; self stays
     * TYPE_UN_KNOW until JSON or a parse factory sets it.
     */
    public static final int TYPE_ME = 1;
    public static final int TYPE_OTHERS = 0;
    public static final int TYPE_UN_KNOW = -1;
    /**发送状态*/
    public static enum SendState {
        /**发送中*/
        SENDING,
        /** 发送成功 */
        SUCCESS,
        /** 发送失败 */
        FAILURE
    };

    /** 消息ID */
    @JSONField(name = "msg_id")
    private String msgId;
    /** 发送消息的QID */
    @JSONField(name = "qid")
    private String qid;
    private String vt;
    /** 发送消息人的用户名 */
    @JSONField(name = "userName")
    private String userName;
    /** 发送消息人的头像 */
    @JSONField(name = "imageUrl")
    private String imageUrl;
    /** 聊天信息发送时间 */
    @JSONField(name = "createTime")
    private Calendar createTime;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "self")
    private int self = TYPE_UN_KNOW;
    /** 是否是实时消息 */
    private boolean isRealTime = true;
    /**
     * The MessageUnit factory sets this to true, and read() or setIsUnread clears it.
     */
    private boolean isUnread = false;
    /** 消息发送状态相关 */
    private SendState sendState = SendState.SUCCESS;
    /** 是否需要画时间出来 */
    private boolean viewTime = false;
    /** 时间显示字符串 */
    private String strTime;

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    /**
     * Both checks read only sendState, which defaults to SUCCESS, so records decoded from JSON
     * report neither sending nor failure.
     */
    public boolean isSendFailure() {
        return sendState == SendState.FAILURE;
    }

    public boolean isSending() {
        return sendState == SendState.SENDING;
    }

    public String getMsgId() {
        return msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public String getQid() {
        return qid;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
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
    public Calendar getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Calendar createTime) {
        this.createTime = createTime;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public int getSelf() {
        return self;
    }
    public void setSelf(int self) {
        this.self = self;
    }
    public boolean isRealTime() {
        return isRealTime;
    }
    public void setIsRealTime(boolean isRealTime) {
        this.isRealTime = isRealTime;
    }
    public boolean isUnread() {
        return isUnread;
    }
    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }
    public SendState getSendState() {
        return sendState;
    }

    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    public boolean isViewTime() {
        return viewTime;
    }

    public void setViewTime(boolean viewTime) {
        this.viewTime = viewTime;
    }
    /**
     * Shared parser for the yyyy-MM-dd HH:mm:ss time strings that both factories pass through
     * getDate.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public int getDataType() {
        return getSelf();
    }

    /**
     * Builds an incoming message. The numeric message id becomes a string, and the sender's id,
     * name and icon come from the unit. self is TYPE_ME only when the sender id equals the
     * logged-in qid from ChatConfig, otherwise TYPE_OTHERS.
     */
    public static PrivateChatRecord parse(MessageUnit unit) {
        PrivateChatRecord item = new PrivateChatRecord();
        item.msgId = unit.getMessageId() + "";
        item.content = unit.getContent();
        item.createTime = Calendar.getInstance();
        item.createTime.setTime(getDate(unit.getTime()));
        item.qid = unit.getFromClientId();
        item.userName = unit.getFromClientName();
        item.imageUrl = unit.getFromClientIcon();
        item.vt = unit.getVt();
        item.isRealTime = true;
        item.isUnread = true;
        item.sendState = SendState.SUCCESS;

        item.sendState = SendState.SUCCESS;
        // The sender id must be non-null here because equals is called on it.
        item.self = item.qid.equals(ChatConfig.getQid()) ? TYPE_ME : TYPE_OTHERS;
        return item;
    }

    /**
     * Builds a message the current user is sending. Sender fields come from ChatConfig rather than
     * the unit, msgId stays null, the record is not unread, and the state starts as SENDING.
     */
    public static PrivateChatRecord parse(PrivateSayUnit unit) {
        PrivateChatRecord item = new PrivateChatRecord();
        item.content = unit.getContent();
        item.createTime = Calendar.getInstance();
        item.createTime.setTime(getDate(unit.getTime()));
        item.qid = ChatConfig.getQid();
        item.userName = ChatConfig.getUserName();
        item.imageUrl = ChatConfig.getUserIcon();
        item.self = TYPE_ME;
        item.vt = unit.getVt();
        item.isRealTime = true;
        item.isUnread = false;
        item.sendState = SendState.SENDING;
        return item;
    }

    /**
     * 标记已读
     */
    public void read() {
        isUnread = false;
    }

    /**
     * Returns null when the string does not match the pattern, after printing the stack trace;
     * both factories pass that result straight to Calendar.setTime.
     */
    private static Date getDate(String timeStr) {
        Date date = null;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
