/*
 * One comment of a team post, shown as a recycler item: it adds the commenter's team nickname and
 * role to MsgReply, and carries a dataType that the list uses to pick the row layout.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.group.model.MsgReply;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 球队贴子的一条评论
 */
public class ReplayItem extends MsgReply implements BaseRecyclerItem {

    @JSONField(name = "teamNickName")
    private String teamNickName;
    @JSONField(name = "role")
    private int role;
    // 1：无评论时的占位
    private int dataType;

    /**
     * The view type comes straight from dataType, so a parsed comment reports 0 until setDataType
     * sets it.
     */
    @Override
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getTeamNickName() {
        return teamNickName;
    }

    public void setTeamNickName(String teamNickName) {
        this.teamNickName = teamNickName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    // 所回复的评论
    @Override
    public ReplayItem getMsgReply() {
        // Narrows the parent's reply to ReplayItem; the cast throws ClassCastException if the
        // stored reply is another MsgReply type, while a null reply passes through as null.
        return (ReplayItem) super.getMsgReply();
    }
}
