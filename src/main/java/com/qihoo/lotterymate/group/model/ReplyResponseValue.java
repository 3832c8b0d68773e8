/*
 * Reads the xValue of a successful reply answer: the new reply's messageId and status, plus an
 * info block echoing the reply text and the author's avatar, floor, level, sex and name.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 跟帖成功后返回的跟帖id、状态 (1: 已发布) 与跟帖内容
 */
public class ReplyResponseValue {

	@JSONField(name = "messageId")
	private String messageId;
	@JSONField(name = "status")
	private int status;
	@JSONField(name = "info")
	private Info info;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * A missing status key reads as 0, not the published value 1.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Null when the answer has no info object.
	 */
	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * Mirrors part of MsgReply under different keys, such as imageUrl where MsgReply uses imgUrl,
	 * so the two cannot be parsed from the same JSON without renaming.
	 */
	public static class Info {
		@JSONField(name = "content")
		private String content;
		@JSONField(name = "imageUrl")
		private String imageUrl;
		@JSONField(name = "layer")
		private int layer;
		@JSONField(name = "level")
		private int level;
		@JSONField(name = "sex")
		private String sex;
		@JSONField(name = "userName")
		private String userName;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public int getLayer() {
			return layer;
		}

		public void setLayer(int layer) {
			this.layer = layer;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}
}
