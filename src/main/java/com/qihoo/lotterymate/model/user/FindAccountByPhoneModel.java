/*
 * Builds the request map for looking up accounts by mobile number plus SMS verification code, and
 * reads the JSON reply into this same object. The caller sends the map from formatRequestParms,
 * hands the reply text to parse, then reads getCode, getMsg and getAccounts. parse writes into
 * this instance's fields, so results come from the object the caller already holds.
 */
package com.qihoo.lotterymate.model.user;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindAccountByPhoneModel implements ImodelManualParse {
	// 对应"xCode"
	private int xCode;
	// 对应“xMessage”
	private String xMsg;
	// 以下为字段键值
	// 手机号
	public final String MOBILE = "Mobile";
	// 短信验证码
	public final String VERIFYCODE = "VerifyCode";
	public final String XCODE = "xCode";
	public final String XMSG = "xMessage";
	public final String XVALUE = "xValue";
	// 账号列表
	private ArrayList<String> accounts = new ArrayList<String>();

	/**
	 * Puts both values under "Mobile" and "VerifyCode", including when they are null.
	 */
	public HashMap<String, String> formatRequestParms(String mobile,
			String verifyCode) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put(MOBILE, mobile);
		parms.put(VERIFYCODE, verifyCode);
		return parms;
	}

	public int getCode() {
		return xCode;
	}

	public String getMsg() {
		return xMsg;
	}

	public ArrayList<String> getAccounts() {
		return accounts;
	}

	@Override
	public IModel parse(String jsonString) {
		Log.d(getClass(), jsonString);
		// Stays null unless the whole reply parses. Any exception is logged and null is returned,
		// with fields set before the failure left changed.
		FindAccountByPhoneModel data = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			xCode = JsonUtils.getJsonInt(json, XCODE);
			xMsg = JsonUtils.getJsonString(json, XMSG);
			JSONArray array = JsonUtils.getJsonArray(json, XVALUE);
			for (int i = 0; i < array.length(); i++) {
				final String account = array.getString(i);
				// Drops null or empty account strings, so ["a", ""] yields the list ["a"].
				if (!TextUtils.isEmpty(account)) {
					accounts.add(account);
				}
			}
			data = this;
		} catch (Exception e) {
			Log.d(getClass(), e);
		}
		return data;
	}
}
