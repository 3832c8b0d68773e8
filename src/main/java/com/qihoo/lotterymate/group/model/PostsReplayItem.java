/*
 * Holds one reply entry parsed from JSON. It covers the reply's own ids, author, text, avatar and
 * time, and the post it belongs to, with that post's text and first image. It also covers the
 * reply being answered: its author id, message id, text and author name. Sex, a team id, a message
 * count and a level are carried as well. The class is Serializable, and getPeriousReplay joins the
 * answered author's name and text into one display string.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PostsReplayItem implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @JSONField(name = "mid")
    private String mid;

    @JSONField(name = "qid")
    private String qid;

    /**
     * The JSON keys gid and pid are stored under the longer field names groupId and postsId.
     */
    @JSONField(name = "gid")
    private String groupId;

    @JSONField(name = "pid")
    private String postsId;

    @JSONField(name = "content")
    private String replayText;

    @JSONField(name = "imageUrl")
    private String userHeadImage;

    @JSONField(name = "ctime")
    private String replayTime;

    /**
     * The to_ prefixed JSON keys fill the perious fields, which describe the reply this one
     * answers.
     */
    @JSONField(name = "to_qid")
    private String periousQid;

    /**
     * Unlike mid, which is a String, to_mid is parsed as an int, so a missing value reads as 0.
     */
    @JSONField(name = "to_mid")
    private int periousMid;

    @JSONField(name = "to_content")
    private String periousReplayText;

    /**
     * The p_ prefixed keys, p_content here and p_img below, fill the post's text and first image.
     */
    @JSONField(name = "p_content")
    private String postsText;

    @JSONField(name = "userName")
    private String userName;

    @JSONField (name = "sex")
	private String sex;
    
    @JSONField (name = "teamId")
    private String teamId;

    @JSONField(name = "p_img")
    private String postsFirstImage;
    
    /**
     * Defaults to 0 when msg_num is missing; the same holds for level below.
     */
    @JSONField(name = "msg_num")
    private int msgNum;

    @JSONField(name = "to_userName")
    private String periousUserName;
    
    @JSONField(name = "level")
    private int level;

    /************************************* getters & setters *****************************************/
    public String getSex() {
		return sex;
	}
    
	public void setSex(String sex) {
		this.sex = sex;
	}

    public String getTeamId() {
		return teamId;
	}
    
	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

    public int getMsgNum() {
		return msgNum;
	}
    
	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}
    
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPostsId() {
        return postsId;
    }

    public void setPostsId(String postsId) {
        this.postsId = postsId;
    }

    public String getPostsText() {
        return postsText;
    }

    public void setPostsText(String postsText) {
        this.postsText = postsText;
    }

    public String getPostsFirstImage() {
        return postsFirstImage;
    }

    public void setPostsFirstImage(String postsFirstImage) {
        this.postsFirstImage = postsFirstImage;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getReplayText() {
        return replayText;
    }

    public void setReplayText(String replayText) {
        this.replayText = replayText;
    }

    public String getUserHeadImage() {
        return userHeadImage;
    }

    public void setUserHeadImage(String userHeadImage) {
        this.userHeadImage = userHeadImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReplayTime() {
        return replayTime;
    }

    public void setReplayTime(String replayTime) {
        this.replayTime = replayTime;
    }

    public String getPeriousQid() {
        return periousQid;
    }

    public void setPeriousQid(String periousQid) {
        this.periousQid = periousQid;
    }

    public int getPeriousMid() {
        return periousMid;
    }

    public void setPeriousMid(int periousMid) {
        this.periousMid = periousMid;
    }

    public String getPeriousReplayText() {
        return periousReplayText;
    }

    public void setPeriousReplayText(String periousReplayText) {
        this.periousReplayText = periousReplayText;
    }

    public String getPeriousUserName() {
        return periousUserName;
    }

    public void setPeriousUserName(String periousUserName) {
        this.periousUserName = periousUserName;
    }

    public String getPeriousReplay(){
        // Joins name and text with a full-width colon; a null part prints as the word null, e.g. a
        // missing name gives null：hello.
        return getPeriousUserName() + "：" + getPeriousReplayText();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
   
}
