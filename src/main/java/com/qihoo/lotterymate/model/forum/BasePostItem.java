/*
 * Holds the fields that both post list types share and turns the raw image pairs into ThumbData
 * for the photo panel. fastjson fills each field from its annotated key. img is written through
 * setImg but has no getter, so getThumbs is the only way to read the images back out. Subclasses
 * add the fields that belong to their own list.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.widgets.photopannel.ThumbData;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴子列表两种贴子 (group.model.PostListItem, 球队动态的PostListItem) 共有的字段
 */
public abstract class BasePostItem {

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
    @JSONField(name = "content")
    private String content;
    // 当前用户是否已赞 1：已赞
    @JSONField(name = "like")
    private int like;
    // 赞数
    @JSONField(name = "support")
    private int support;
    // 评论数
    @JSONField(name = "msgNum")
    private int msgNum;
    /**
     * img may be null when a post has no images; getThumbs handles that case.
     */
    @JSONField(name = "img")
    private List<UrlOSPair> img;

    /**
     * 图片的缩略图与原图
     */
    public List<ThumbData> getThumbs() {
        // A new list is built on each call, so callers may change it without affecting img, and
        // repeated calls return separate lists.
        List<ThumbData> thumbs = new ArrayList<ThumbData>();
        // A null img gives an empty list rather than null, so callers can iterate the result
        // directly.
        if (img != null) {
            for (UrlOSPair pair : img) {
                // getUrlS is passed first and getUrlO second, in the thumbnail-then-original order
                // that this method's comment gives.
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setImg(List<UrlOSPair> img) {
        this.img = img;
    }
}
