/*
 * Builds the request map that sends a mobile number, and reads the reply's code and message into
 * this same instance. The caller sends the map from formatRequestParms, passes the reply to parse,
 * and then reads getCode and getMsg.
 */
package com.qihoo.lotterymate.model.user;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class FindAccountSendMSGModel implements ImodelManualParse {
	// 对应"xCode"
	private int xCode;
	// 对应“xMessage”
	private String xMsg;
	// 字段键值
	public final String MOBILE = "Mobile";
	public final String XCODE = "xCode";
	public final String XMSG = "xMessage";

	public HashMap<String, String> formatRequestParms(String phoneNumber) {
		HashMap<String, String> parms = new HashMap<String, String>();
		// With a null number the map stays empty rather than holding a null value.
		if (phoneNumber != null)
			parms.put(MOBILE, phoneNumber);
		return parms;
	}

	public int getCode() {
		return xCode;
	}

	public String getMsg() {
		return xMsg;
	}

	@Override
	public IModel parse(String jsonString) {
		Log.d(getClass(), jsonString);
		// Null is returned when the reply cannot be parsed; otherwise this instance is returned
		// with its code and message set.
		FindAccountSendMSGModel data = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			xCode = JsonUtils.getJsonInt(json, XCODE);
			xMsg = JsonUtils.getJsonString(json, XMSG);
			data = this;
		} catch (Exception e) {
			Log.d(getClass(), e);
		}
		return data;
	}

}
