/*
 * Adds auth and the like list to everything PostListItem maps, and inherits getDataType, which
 * returns 0, along with getThumbs from BasePostItem.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 球队贴子详情: 列表中的贴子字段, 加上当前用户的角色和最近点赞的人
 */
public class PostsInfoValue extends PostListItem {

    @JSONField(name = "auth")
    private int auth;
    /**
     * likeList is null when the key is absent; its entries keep dataType 0 unless something sets
     * it.
     */
    @JSONField(name = "likeList")
    private List<PraiseAvatarItem> likeList;

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public List<PraiseAvatarItem> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<PraiseAvatarItem> likeList) {
        this.likeList = likeList;
    }
}
