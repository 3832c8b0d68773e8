package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 球队贴子的一条评论
 */
public class ReplayItem implements BaseRecyclerItem {

    @JSONField(name = "id")
    private String id;
    @JSONField(name = "qid")
    private String qid;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "teamNickName")
    private String teamNickName;
    @JSONField(name = "imgUrl")
    private String imgUrl;
    @JSONField(name = "sex")
    private String sex;
    @JSONField(name = "role")
    private int role;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "createTime")
    private String createTime;
    // 楼层
    @JSONField(name = "layer")
    private int layer;
    // 所回复评论的id
    @JSONField(name = "commentsOn")
    private String commentsOn;
    // 所回复的评论
    private ReplayItem msgReply;
    // 1：无评论时的占位
    private int dataType;

    @Override
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getTeamNickName() {
        return teamNickName;
    }

    public void setTeamNickName(String teamNickName) {
        this.teamNickName = teamNickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getCommentsOn() {
        return commentsOn;
    }

    public void setCommentsOn(String commentsOn) {
        this.commentsOn = commentsOn;
    }

    public ReplayItem getMsgReply() {
        return msgReply;
    }

    public void setMsgReply(ReplayItem msgReply) {
        this.msgReply = msgReply;
    }
}
