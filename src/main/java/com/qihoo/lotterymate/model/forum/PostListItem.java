/*
 * Extends the shared post fields with the poster's avatar, the creation time, role, visibility and
 * pin type, and reports a single recycler row type.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 球队动态列表中的一条贴子
 */
public class PostListItem extends BasePostItem implements BaseRecyclerItem {

    @JSONField(name = "headImageUrl")
    private String headImageUrl;
    /**
     * createTime is the raw string from the response and is not parsed here.
     */
    @JSONField(name = "createTime")
    private String createTime;
    // 发帖人在队内的角色
    @JSONField(name = "role")
    private int role;
    // 1：仅队内可见
    @JSONField(name = "show")
    private int show;
    // "1"：置顶
    @JSONField(name = "type")
    private String type;

    @Override
    public int getDataType() {
        // This always returns 0, and PostsInfoValue inherits it unchanged, so every post of these
        // types counts as the same kind of row.
        return 0;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    /**
     * type is a String, so a check for a pinned post must compare it with "1", not with the int 1.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
