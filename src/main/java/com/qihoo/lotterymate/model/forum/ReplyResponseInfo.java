/*
 * Plain fastjson bean for the comment that a reply call returns: each field is read from the JSON
 * key of the same name, and every getter and setter only reads or writes its field.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 新发表的评论
 */
public class ReplyResponseInfo {

    @JSONField(name = "content")
    private String content;
    /**
     * layer is an int, so a missing key leaves it at 0.
     */
    @JSONField(name = "layer")
    private int layer;
    /**
     * role is also an int and defaults to 0 when the key is absent.
     */
    @JSONField(name = "role")
    private int role;
    /**
     * sex arrives as a string, not as a number.
     */
    @JSONField(name = "sex")
    private String sex;
    @JSONField(name = "teamNickName")
    private String teamNickName;
    @JSONField(name = "userName")
    private String userName;
    /**
     * commentsOn is kept as a raw string; nothing here parses it.
     */
    @JSONField(name = "commentsOn")
    private String commentsOn;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTeamNickName() {
        return teamNickName;
    }

    public void setTeamNickName(String teamNickName) {
        this.teamNickName = teamNickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentsOn() {
        return commentsOn;
    }

    public void setCommentsOn(String commentsOn) {
        this.commentsOn = commentsOn;
    }
}
