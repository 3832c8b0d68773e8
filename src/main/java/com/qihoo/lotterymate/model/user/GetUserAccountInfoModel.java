/*
 * Requests the current user's account info from the passport service and keeps the reply's errno,
 * errmsg and the "rd" value nested under "data". The request flow matches the other passport
 * models: five fixed fields are signed, "sig" is added, and everything is packed into "parad" with
 * a plain "from". parse fills the public fields of this instance and returns it, or returns null
 * when any exception occurs.
 */
package com.qihoo.lotterymate.model.user;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetUserAccountInfoModel implements ImodelManualParse {
    private static final String KEY_RESPONSE_CODE = "errno";
    private static final String KEY_RESPONSE_MSG = "errmsg";
    private static final String KEY_RESPONSE_DATA = "data";
    private static final String KEY_RESPONSE_RD = "rd";

    public int mResultCode = -1;    // 结果值
    public String mMsg;             // 消息
    /**
     * Stays null when the reply has no "data" object or that object has no "rd".
     */
    public String mRd;

    public static class RequestData {
        private static final String KEY_REQUEST_METHOD = "method";
        private static final String KEY_REQUEST_VER = "v";
        private static final String KEY_REQUEST_FROM = "from";
        private static final String KEY_REQUEST_SIGN = "sig";
        private static final String KEY_REQUEST_FORMAT = "format";
        private static final String KEY_REQUEST_VT_GUID = "vt_guid";

        private String mMethod = "CommonAccount.getUserInfo";
        private String mVer = "1.0";
        private String mFrom = Constant.FROM_ANDROID;
        private String mFormat = "json";
        /**
         * Fixed when the RequestData is created, so reusing one instance repeats the same vt_guid.
         */
        private String mVtGuid = "" + System.currentTimeMillis();
        private String mSign;

        public void setVer(String ver) {
            mVer = ver;
        }
    }


    public HashMap<String, String> formatRequestParms(RequestData requestData) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_REQUEST_METHOD, requestData.mMethod);
        params.put(RequestData.KEY_REQUEST_VER, requestData.mVer);
        params.put(RequestData.KEY_REQUEST_FROM, requestData.mFrom);
        params.put(RequestData.KEY_REQUEST_FORMAT, requestData.mFormat);
        params.put(RequestData.KEY_REQUEST_VT_GUID, requestData.mVtGuid);

        // Signed before "sig" is added, so the signature covers only method, v, from, format and
        // vt_guid.
        requestData.mSign = AccountManagerController.getSign(params);

        params.put(RequestData.KEY_REQUEST_SIGN, requestData.mSign);

        HashMap<String, String> paradParams = new HashMap<String, String>();

        paradParams.put("parad", StringUtil.getParard(params, "YOUR_PASSPORT_PARAM_KEY"));
        paradParams.put("from", requestData.mFrom);

        return paradParams;
    }

    @Override
    public IModel parse(String jsonString) {
        Log.d(getClass(), jsonString);
        JSONObject jsonObj;
        try {
            // There is no empty check before this line; a null or empty string makes the org.json
            // constructor throw, and the catch then returns null.
            jsonObj = new JSONObject(jsonString);
            // errno is read without a has() check, so what lands here for a missing key depends on
            // JsonUtils.getJsonInt.
            mResultCode = JsonUtils.getJsonInt(jsonObj, KEY_RESPONSE_CODE);
            mMsg = JsonUtils.getJsonString(jsonObj, KEY_RESPONSE_MSG);
            JSONObject data = JsonUtils.getJsonObject(jsonObj, KEY_RESPONSE_DATA);
            // A reply without a "data" object leaves mRd unchanged but still returns this.
            if (data != null) {
                mRd = JsonUtils.getJsonString(data, KEY_RESPONSE_RD);
            }

        } catch (Exception e) {
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }
}
