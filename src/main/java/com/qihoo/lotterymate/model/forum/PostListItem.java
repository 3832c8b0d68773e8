package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;
import com.qihoo.lotterymate.widgets.photopannel.ThumbData;

import java.util.ArrayList;
import java.util.List;

/**
 * 球队动态列表中的一条贴子
 */
public class PostListItem implements BaseRecyclerItem {

    @JSONField(name = "pid")
    private String pid;
    @JSONField(name = "teamId")
    private String teamId;
    @JSONField(name = "qid")
    private String qid;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "teamNickName")
    private String teamNickName;
    @JSONField(name = "headImageUrl")
    private String headImageUrl;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "createTime")
    private String createTime;
    // 当前用户是否已赞 1：已赞
    @JSONField(name = "like")
    private int like;
    // 赞数
    @JSONField(name = "support")
    private int support;
    // 评论数
    @JSONField(name = "msgNum")
    private int msgNum;
    // 发帖人在队内的角色
    @JSONField(name = "role")
    private int role;
    // 1：仅队内可见
    @JSONField(name = "show")
    private int show;
    // "1"：置顶
    @JSONField(name = "type")
    private String type;
    @JSONField(name = "img")
    private List<UrlOSPair> img;

    @Override
    public int getDataType() {
        return 0;
    }

    /**
     * 图片的缩略图与原图
     */
    public List<ThumbData> getThumbs() {
        List<ThumbData> thumbs = new ArrayList<ThumbData>();
        if (img != null) {
            for (UrlOSPair pair : img) {
                thumbs.add(new ThumbData(pair.getUrlS(), pair.getUrlO()));
            }
        }
        return thumbs;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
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

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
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

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImg(List<UrlOSPair> img) {
        this.img = img;
    }
}
