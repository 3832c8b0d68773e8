/*
 * Builds the request parameters for a follow or unfollow call, and holds the xCode and xMessage
 * fields of its reply. formatRequestParms puts the target qid under "fuid". getMap4Wallet then
 * adds a seconds timestamp and the signing parameters to that map and packs it all into one
 * "parad" entry of a new map.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

/**
 * 关注/取关的返回字段
 */
public class ShareOrderAttentionModel extends WalletBaseModel implements
		IModel {
	private static final String FUID="fuid";  //关注人的qid
	@JSONField(name = "xCode")
	private int code;
	@JSONField(name = "xMessage")
	private String message;
	public HashMap<String, String> formatRequestParms(String qId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(FUID, qId);
		return getMap4Wallet(map);
	}

	private HashMap<String, String> getMap4Wallet(
			HashMap<String, String> mapInput) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// The time is whole seconds, because the milliseconds are divided by 1000 and cast to
			// int; for example, 5,500 ms becomes "5".
			mapInput.put("time", "" + (int) (System.currentTimeMillis() / 1000));
			// The time entry is added before addSignParams is called, so it is already in the map
			// that call receives.
			addSignParams(mapInput, "YOUR_WALLET_SIGN_KEY");
			map.put("parad",
					StringUtil.getParard(mapInput, "YOUR_WALLET_PARAM_KEY"));
		} catch (Exception e) {
			// On any exception the stack trace is printed and the new map is returned without a
			// "parad" entry, so the caller can get an empty map.
			e.printStackTrace();
		}
		return map;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}

}
