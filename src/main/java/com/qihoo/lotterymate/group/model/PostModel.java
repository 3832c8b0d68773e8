/*
 * Builds signed request parameters for publishing a post, either to a group or as a team dynamic,
 * and holds the result code and message parsed from the reply. Each builder puts the id and omits
 * an empty title, content or picture id. Content is passed through getBaseUrlEncode and flagged
 * with encode=1. The map is signed in place, and the whole signed map is then packed into one
 * parad entry of a new map.
 */
package com.qihoo.lotterymate.group.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

/**
 * 发帖回调
 * 
 *
 */
public class PostModel extends WalletBaseModel implements IModel{

	@JSONField(name = "xCode")
	private int code;
	
	@JSONField(name = "xMessage")
	private String message;
	
	public HashMap<String, String> formatGroupRequestParams(String gId, String title, String content, String photoID) {
		HashMap<String, String> map = new HashMap<String, String>();
		try { 
			map.put("gid", gId);
			if (!TextUtils.isEmpty(title))
				map.put("title", title);
			if (!TextUtils.isEmpty(content))
				map.put("content", getBaseUrlEncode(content));
			if (!TextUtils.isEmpty(photoID))
				map.put("pic", photoID);
			// encode=1 is set even when content is empty and was left out.
			map.put("encode", "1");
			addSignParams(map, "SIGN_KEY_PLACEHOLDER");
		}catch (Exception e){
			// On failure the map keeps whatever was put before the exception, and it is still
			// packed into parad below.
			e.printStackTrace();
		}
		HashMap<String, String> paradParams = new HashMap<String, String>();
		paradParams.put("parad", StringUtil.getParard(map, "PARAD_KEY_PLACEHOLDER"));
		return paradParams;
	}
	
	public HashMap<String, String> formatDynamicRequestParams(String gId, String title, String content, String photoID, boolean isShow) {
		HashMap<String, String> map = new HashMap<String, String>();
		try { 
			// Here the same id argument is sent under teamId rather than gid.
			map.put("teamId", gId);
			if (!TextUtils.isEmpty(title))
				map.put("title", title);
			if (!TextUtils.isEmpty(content))
				map.put("content", getBaseUrlEncode(content));
			if (!TextUtils.isEmpty(photoID))
				map.put("pic", photoID);
			map.put("encode", "1");
			// The mapping is inverted: isShow true sends show=0 and false sends show=1.
			map.put("show", isShow ? "0" : "1");
			addSignParams(map, "SIGN_KEY_PLACEHOLDER");
		}catch (Exception e){
			e.printStackTrace();
		}
		HashMap<String, String> paradParams = new HashMap<String, String>();
		paradParams.put("parad", StringUtil.getParard(map, "PARAD_KEY_PLACEHOLDER"));
		return paradParams;
	}
	
	/*************************** getters & setters **********************************/
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
