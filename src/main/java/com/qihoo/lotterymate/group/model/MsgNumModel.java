/*
 * Holds unread counters parsed from JSON: private messages, team chat, chat, team notices, fans,
 * mentions and likes, along with a result code and message. Every counter starts at 0 when its key
 * is missing. The class implements Serializable. hasNewMsg compares this snapshot against another
 * one to decide whether anything new has arrived.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;

public class MsgNumModel implements IModel,Serializable{

    @JSONField(name = "msg")
    private int msgNum = 0; // 未读私信数
    
    @JSONField(name = "team")
    private int teamMsgNum = 0; // 未读球队聊天消息数
    
    @JSONField(name = "chatNum")
    private int chatNum = 0; // 未读聊天消息数
    
    @JSONField(name = "teamMsg")
    private int teamDynamicMsg = 0; // 动态通知提示
    
    @JSONField(name = "fans")
    private int fansNum = 0; // 粉丝数
    
    @JSONField(name = "xCode")
    private int code;
    
    @JSONField(name = "xMessage")
    private String message;

    @JSONField(name = "notify")
    private int atMeNum = 0; // @我的

    //点赞通知
    @JSONField(name = "support")
    private int praiseNum = 0;

    /*************************** getters & setters **********************************/
    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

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

    public int getAtMeNum() {
        return atMeNum;
    }

    public void setAtMeNum(int atMeNum) {
        this.atMeNum = atMeNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

	public int getTeamMsgNum() {
		return teamMsgNum;
	}

	public int getChatNum() {
		return chatNum;
	}


	public void setChatNum(int chatNum) {
		this.chatNum = chatNum;
	}

	public void setTeamMsgNum(int teamMsgNum) {
		this.teamMsgNum = teamMsgNum;
	}

	public int getTeamDynamicMsg() {
		return teamDynamicMsg;
	}

	public void setTeamDynamicMsg(int teamDynamicMsg) {
		this.teamDynamicMsg = teamDynamicMsg;
	}
	
	/**
	 * Compares this model with another snapshot; a null argument throws NullPointerException
	 * because its fields are read directly.
	 */
	public boolean hasNewMsg(MsgNumModel msgNumModel){
		// Team messages count as new on any change while either side is positive: 3 vs 2 and 0 vs
		// 2 both return true, but 0 vs 0 and 2 vs 2 do not.
		if ((teamMsgNum + msgNumModel.teamMsgNum) > 0 && teamMsgNum != msgNumModel.teamMsgNum)
			return true;
		// Likes and private messages are summed and must rise: 2+1 against 1+1 gives 3 > 2 and
		// returns true, while an equal or smaller sum does not.
		if ((praiseNum + msgNum) > msgNumModel.praiseNum + msgNumModel.msgNum)
			return true;
		// Changes in chat, fans, mention or team notice counts alone never make this return true.
		return false;
	}
	
}
