/*
 * Adds to a list post the fields that only the detail answer carries: imageUrl, attention and
 * banned.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 贴子详情: 列表中的贴子字段, 加上发帖人头像、是否已关注发帖人、是否被禁言
 */
public class PostInfo extends PostListItem {

	@JSONField(name = "imageUrl")
	private String imageUrl;
	/** 1: 已关注发帖人 */
	@JSONField(name = "attention")
	private int attention;
	@JSONField(name = "banned")
	private boolean banned;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Only 1 is defined; a missing key reads as 0.
	 */
	public int getAttention() {
		return attention;
	}

	public void setAttention(int attention) {
		this.attention = attention;
	}

	/**
	 * False when the key is absent.
	 */
	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}
}
