/*
 * Parses the single token field of the answer; it stays null when the key is missing.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 读取收藏列表前取得的一次性token (未登录时为空)
 */
public class CollectionTokenModel implements IModel {

	@JSONField(name = "token")
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
