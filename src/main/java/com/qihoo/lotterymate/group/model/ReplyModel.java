/*
 * Builds the signed parameters for posting a reply or filing a report, and holds the parsed
 * response code, message and value. Each builder collects pid, gid, the trimmed and URL-encoded
 * content with an encode flag of "1", and an optional comments_on target. The report variants also
 * add a type of "1". getMap4Wallet then adds a timestamp and the inherited signing parameters, and
 * packs everything into a single "parad" entry.
 */
package com.qihoo.lotterymate.group.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ReplyModel extends WalletBaseModel implements IModel{
	private final static String PID = "pid";
	private final static String GID = "gid";
	private final static String CONTENT = "content";
	private final static String ENCODE = "encode";
	private static final String ENCODE_VALUE = "1";
	private final static String COMMENTS_ON = "comments_on";
	private static final String TYPE = "type";

	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xMessage")
	private String message;
	@JSONField(name = "xValue")
	private ReplyResponseValue value;

	/**
	 * Content must be non-null, because trim is called on it and only UnsupportedEncodingException
	 * is caught.
	 */
	public HashMap<String, String> formatRequestParms(ReplyRequestBody body) {
		if (null == body)
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PID, body.getPid());
		map.put(GID, body.getGid());
		try {
			// If encoding throws, the map gets neither content nor the encode flag, since the
			// content put fails before the flag is reached.
			map.put(CONTENT, getBaseUrlEncode(body.getContent().trim()));
			map.put(ENCODE, ENCODE_VALUE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// comments_on is sent only when non-empty, so a top-level post leaves it out and a reply
		// to a reply carries the target id.
		if (!TextUtils.isEmpty(body.getCommentOn())) {
			map.put(COMMENTS_ON, body.getCommentOn());
		}

		return getMap4Wallet(map);
	}

	public HashMap<String, String> formatRequestParms4Report(ReplyRequestBody body) {
		if (null == body)
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PID, body.getPid());
		map.put(GID, body.getGid());
		try {
			map.put(CONTENT, getBaseUrlEncode(body.getContent().trim()));
			map.put(ENCODE, ENCODE_VALUE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(body.getCommentOn())) {
			map.put(COMMENTS_ON, body.getCommentOn());
		}
		// This type entry of "1" is the only way report requests differ from the plain reply
		// request.
		map.put(TYPE, "1");

		return getMap4Wallet(map);
	}

	/**
	 * Adds the time in milliseconds and the signing parameters to the caller's map before packing
	 * it, so the signature covers the timestamp. The result holds only "parad", or is empty if any
	 * step throws.
	 */
	private HashMap<String, String> getMap4Wallet(HashMap<String, String> mapInput) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			mapInput.put("time", String.valueOf(System.currentTimeMillis()));
			addSignParams(mapInput, "YOUR_WALLET_SIGN_KEY");
			map.put("parad", StringUtil.getParard(mapInput, "YOUR_WALLET_PARAD_KEY"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Builds the same map as the body-based report overload, with mid serving as the comment
	 * target.
	 */
	public HashMap<String, String> formatRequestParms4Report(String pid,String gid,String mid,String content) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(PID, pid);
		map.put(GID, gid);
		try {
			map.put(CONTENT, getBaseUrlEncode(content.trim()));
			map.put(ENCODE, ENCODE_VALUE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(mid)) {
			map.put(COMMENTS_ON, mid);
		}
		map.put(TYPE, "1");

		return getMap4Wallet(map);
	}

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

	public ReplyResponseValue getValue() {
		return value;
	}

	public void setValue(ReplyResponseValue value) {
		this.value = value;
	}
}
