/*
 * Extends the group reply request body with the id of the team whose post is being replied to.
 */
package com.qihoo.lotterymate.model.forum;

/**
 * 球队贴子回复的请求内容
 */
public class ReplyRequestBody extends com.qihoo.lotterymate.group.model.ReplyRequestBody {

    private String teamId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
