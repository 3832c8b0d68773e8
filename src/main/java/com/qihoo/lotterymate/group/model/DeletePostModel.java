/*
 * Builds the parameters for deleting a post (gid, pid) or a reply in it (gid, pid, mid), and reads
 * the answer's xCode and xMessage. Both builders pass their map to getMap4Wallet, which stamps,
 * signs and packs it into one parad value.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

/**
 * 删除贴子/跟帖 请求和返回Model
 */
public class DeletePostModel extends WalletBaseModel implements IModel {
	private static final String GID = "gid";
	private static final String PID = "pid";
	private static final String MID = "mid";

	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xMessage")
	private String message;

	public HashMap<String, String> formatRequestParms(String gid, String pid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(GID, gid);
		map.put(PID, pid);
		return getMap4Wallet(map);
	}

	public HashMap<String, String> formatRequestParms(String gid, String pid, String mid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(GID, gid);
		map.put(PID, pid);
		map.put(MID, mid);
		return getMap4Wallet(map);
	}

	/**
	 * The input map is changed in place. Time, in whole seconds since the epoch, is added before
	 * addSignParams runs, so it is in the map being signed. The result holds only parad. If any
	 * step throws, the trace is printed and an empty map comes back.
	 */
	private HashMap<String, String> getMap4Wallet(HashMap<String, String> mapInput) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			mapInput.put("time", (int) (System.currentTimeMillis() / 1000) + "");
			addSignParams(mapInput, "SIGN_KEY_PLACEHOLDER");
			map.put("parad", StringUtil.getParard(mapInput, "PARAD_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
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
}
