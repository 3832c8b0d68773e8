/*
 * Plain holder for the values of a reply or report request; nothing is checked or sent here.
 */
package com.qihoo.lotterymate.group.model;

/**
 * 跟帖 (或举报) 的请求内容
 */
public class ReplyRequestBody {

	private String gid;
	private String pid;
	private String content;
	/** 所回复跟帖的id, 空为回复贴子 */
	private String commentOn;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * The content is kept as given; no trimming or length check happens here.
	 */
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
