package com.qihoo.lotterymate.model.forum;

/**
 * 球队贴子回复的请求内容
 */
public class ReplyRequestBody {

    private String teamId;
    private String pid;
    private String content;
    // 所回复评论的id, 空为回复贴子
    private String commentOn;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentOn() {
        return commentOn;
    }

    public void setCommentOn(String commentOn) {
        this.commentOn = commentOn;
    }
}
