/*
 * Holds one reply as fastjson reads it from a reply list: author id, name, avatar, sex and level,
 * floor, text, time, vote counts, status and the id of the reply it answers. Int fields stay 0 and
 * String fields stay null when their key is missing.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一条跟帖
 */
public class MsgReply {

	@JSONField(name = "id")
	private String id;
	@JSONField(name = "qid")
	private String qid;
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "imgUrl")
	private String imgUrl;
	@JSONField(name = "sex")
	private String sex;
	/** 1: 管理员 */
	@JSONField(name = "level")
	private int level;
	/** 楼层 */
	@JSONField(name = "layer")
	private int layer;
	@JSONField(name = "title")
	private String title;
	@JSONField(name = "content")
	private String content;
	/**
	 * The time is kept as the server's string; nothing here parses it as a date.
	 */
	@JSONField(name = "createTime")
	private String createTime;
	/** 所回复跟帖的id */
	@JSONField(name = "commentsOn")
	private String commentsOn;
	/** 1: 正常, 其它: 已删除 */
	@JSONField(name = "status")
	private int status;
	@JSONField(name = "support")
	private int support;
	@JSONField(name = "against")
	private int against;
	/** 所回复的跟帖 */
	private MsgReply msgReply;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The floor is an int; 0 means the key was absent, not a real floor.
	 */
	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCommentsOn() {
		return commentsOn;
	}

	public void setCommentsOn(String commentsOn) {
		this.commentsOn = commentsOn;
	}

	/**
	 * A status key missing from the JSON reads as 0, which by the field's rule counts as deleted.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public void setAgainst(int against) {
		this.against = against;
	}

	/**
	 * Null unless set. Nothing in this class fills it from commentsOn, so a caller that needs the
	 * answered reply must attach it with setMsgReply.
	 */
	public MsgReply getMsgReply() {
		return msgReply;
	}

	public void setMsgReply(MsgReply msgReply) {
		this.msgReply = msgReply;
	}
}
