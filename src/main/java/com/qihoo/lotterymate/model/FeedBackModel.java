/*
 * Builds the request parameters for a feedback submission and parses the server's reply by hand
 * rather than through annotations. formatRequestParms flattens a ReqeustData into a string map,
 * and parse fills the result code and message on this same instance from the JSON reply.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackModel implements ImodelManualParse {

    public static final String KEY_RESPONSE_XCODE = "result_code";
    public static final String KEY_RESPONSE_XMSG = "message";
    /**
     * Stays -1 until a reply has been parsed into it.
     */
    public int mResultCode = -1;
    public String mMsg;

    // 发送反馈请求时的数据
    public static class ReqeustData {
        public static final String KEY_REQUEST_MSG = "msg";
        public static final String KEY_REQUEST_ADDR = "addr";
        public static final String KEY_REQUEST_CONTACT = "contact";
        public static final String KEY_REQUEST_VER = "ver";
        public String mMsg;
        public String mAddr;
        public String mContact = "";
        public String mVer = "";
    }

    /**
     * Contact and version default to empty strings, while message and address are put as they are
     * and may be null. A fixed cenc=nenc pair is added to every request.
     */
    public static HashMap<String, String> formatRequestParms(ReqeustData data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(ReqeustData.KEY_REQUEST_MSG, data.mMsg);
        params.put(ReqeustData.KEY_REQUEST_ADDR, data.mAddr);
        params.put(ReqeustData.KEY_REQUEST_CONTACT, data.mContact);
        params.put(ReqeustData.KEY_REQUEST_VER, data.mVer);
        params.put("cenc", "nenc");
        return params;
    }

    @Override
    public IModel parse(String json) {
        Log.d(getClass(), json);
        // parse fills and returns this very instance, not a new one. If a JSONException is thrown,
        // it returns null instead.
        FeedBackModel model = this;
        try {
            JSONObject jObj = new JSONObject(json);
            mResultCode = JsonUtils.getJsonInt(jObj, KEY_RESPONSE_XCODE);
            mMsg = JsonUtils.getJsonString(jObj, KEY_RESPONSE_XMSG);
        } catch (JSONException e) {
            Log.d(getClass(), e);
            model = null;
        }
        return model;
    }
}
