/*
 * Reads the SigninPlayers object under the xValue key; unlike the AppCommenModel subclasses it has
 * no code or message fields.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 签到球员列表接口model
 */
public class SigninPlayersModel implements IModel {

	@JSONField(name = "xValue")
	private SigninPlayers xVlalue;

	public SigninPlayers getxVlalue() {
		return xVlalue;
	}

	public void setxVlalue(SigninPlayers xVlalue) {
		this.xVlalue = xVlalue;
	}
}
