/*
 * Builds the request map for looking up accounts by mail address and reads the JSON reply into
 * this same object. A caller sends the map from formatRequestParms, passes the reply text to
 * parse, and then reads getCode, getMsg and getAccounts. parse fills this instance's fields and
 * does not create a new object.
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

public class FindAccountByEmailModel implements ImodelManualParse {
	// 对应"xCode"
	private int xCode;
	// 对应“xMessage”
	private String xMsg;
	// 以下为字段键值
	// 邮件
	public final String MAIL = "Mail";
	public final String XCODE = "xCode";
	public final String XMSG = "xMessage";
	public final String XVALUE = "xValue";
	// 账号列表
	private ArrayList<String> accounts = new ArrayList<String>();

	/**
	 * Returns a new map whose only entry is the given address under the "Mail" key.
	 */
	public HashMap<String, String> formatRequestParms(String mail) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put(MAIL, mail);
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
		// Stays null unless every step succeeds, so a reply that fails to parse returns null.
		// Fields set before the failing step keep their new values.
		FindAccountByEmailModel data = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			xCode = JsonUtils.getJsonInt(json, XCODE);
			xMsg = JsonUtils.getJsonString(json, XMSG);
			JSONArray array = JsonUtils.getJsonArray(json, XVALUE);
			for (int i = 0; i < array.length(); i++) {
				final String account = array.getString(i);
				// Null or empty entries are skipped, so a reply array of ["a", ""] adds only "a".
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
