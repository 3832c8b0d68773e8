/*
 * Reads a chat token response, taking xCode and token from the top-level JSON object.
 */
package com.qihoo.lotterymate.chat.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class ChatTokenModel implements IModel, ImodelManualParse {
	
	private int code;
	private String token;

	/**
	 * Empty input or malformed JSON returns null. Otherwise this instance is returned with both
	 * fields overwritten from the response.
	 */
	@Override
	public IModel parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			final JSONObject json = new JSONObject(jsonString);
			
			this.code = JsonUtils.getJsonInt(json, "xCode");
			this.token = JsonUtils.getJsonString(json, "token");
			
		} catch (Exception e) {
			return null;
		}
		return this;
	}
	
	public int getCode() {
		return code;
	}

	public String getToken() {
		return token;
	}

}
