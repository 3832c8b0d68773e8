package com.qihoo.lotterymate.match.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * The live-score server's answer to a follow or cancel request: 9999 success, 8801 duplicate.
 */
public class ResultModel implements IModel {

	@JSONField(name = "result_code")
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
