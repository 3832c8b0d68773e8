/*
 * Holds a user's profile values as strings and writes them into a JSONObject under the public KEY_
 * constants. The constants' comments show the reply keys they match; gender is kept as a string
 * such as "1". Values are set only through the setters; the class does no parsing of its own.
 */
package com.qihoo.lotterymate.model.user;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.utils.Log;

import org.json.JSONObject;

public class UserAccount {
	// "area": "中国 北京"
	public static final String KEY_AREA = "area";
	// "header_image_url":""
	public static final String KEY_HEADERIMAGE = "header_image_url";
	// "signature": ""
	public static final String KEY_SIGNATURE = "signature";
	// "gender": "1"
	public static final String KEY_GENDER = "gender";
	// "user_name": ""
	public static final String KEY_USER_NAMEE = "user_name";
	// "qihooaccount": ""
	public static final String KEY_ACCOUNT = "qihooaccount";
	// "qid":""
	public static final String KEY_QID = "qid";

	private String qid;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatorUrl() {
		// Turns a null or empty URL into "", so callers never get null from this getter.
		return TextUtils.isEmpty(headerImageUrl) ? "" : headerImageUrl;
	}

	public void setAvatorUrl(String header_image_url) {
		this.headerImageUrl = header_image_url;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String user_name) {
		this.userName = user_name;
	}

	private String gender;
	private String headerImageUrl;
	private String signature;
	private String area;
	private String userName;

	/**
	 * Writes six of the fields under their KEY_ constants. With org.json, putting a null value
	 * removes the key, so unset fields are left out of the result rather than written as null. Any
	 * exception is only logged, and the object built so far is still returned.
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_AREA, this.area);
			obj.put(KEY_HEADERIMAGE, this.headerImageUrl);
			obj.put(KEY_SIGNATURE, this.signature);
			obj.put(KEY_GENDER, this.gender);
			obj.put(KEY_USER_NAMEE, this.userName);
			obj.put(KEY_QID, this.qid);
		} catch (Exception e) {
			Log.d(getClass(), e.getCause());
		}
		return obj;
	}
}
