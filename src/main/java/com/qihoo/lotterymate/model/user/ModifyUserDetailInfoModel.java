/*
 * Updates the logged-in user's custom profile fields, the signature text and the area, through the
 * passport service. RequestData takes the qid from UserSessionManager when it is created.
 * formatRequestParms puts only the changed fields into a fastjson object sent as fields_data,
 * signs the entries, adds "sig", and packs them into "parad" with a plain "from". parse stores
 * errno and errmsg on this instance and returns it, or returns null.
 */
package com.qihoo.lotterymate.model.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

public class ModifyUserDetailInfoModel implements ImodelManualParse {
    private static final String KEY_RESPONSE_CODE = "errno";
    private static final String KEY_RESPONSE_MSG = "errmsg";

    public int mResultCode = -1;    // 结果值
    public String mMsg;             // 消息

    public static class RequestData {
        private static final String KEY_REQUEST_METHOD = "method";
        private static final String KEY_REQUEST_VER = "v";
        private static final String KEY_REQUEST_FROM = "from";
        private static final String KEY_REQUEST_SIGN = "sig";
        private static final String KEY_REQUEST_FORMAT = "format";
        private static final String KEY_REQUEST_QID = "qid";
        private static final String KEY_REQUEST_FIELDS_DATA = "fields_data";

        private String mMethod = "CommonAccount.modifyUserCustomInfo";
        private String mVer = "1.0";
        private String mFrom = Constant.FROM_ANDROID;
        private String mFormat = "json";
        /**
         * Read once when RequestData is constructed; if the session changes afterwards, the
         * earlier qid is still sent.
         */
        private String mQid = UserSessionManager.getInstance().getQID();
        /**
         * Holds the user's profile signature text, which goes out as "sign" inside fields_data;
         * mSign holds the request signature.
         */
        private String mNewSignature;
        private String mNewArea;
        private String mSign;

        public void setVer(String ver) {
            mVer = ver;
        }

        /**
         * The parameter is named newName, but the value is stored as the profile signature text.
         */
        public void setNewSignature(String newName) {
            mNewSignature = newName;
        }

        public void setNewArea(String newArea) {
            this.mNewArea = newArea;
        }
    }


    public HashMap<String, String> formatRequestParms(RequestData requestData) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_REQUEST_METHOD, requestData.mMethod);
        params.put(RequestData.KEY_REQUEST_VER, requestData.mVer);
        params.put(RequestData.KEY_REQUEST_FROM, requestData.mFrom);
        params.put(RequestData.KEY_REQUEST_FORMAT, requestData.mFormat);
        params.put(RequestData.KEY_REQUEST_QID, requestData.mQid);

        // Only non-empty values are included, so with neither value set fields_data is sent as
        // "{}".
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(requestData.mNewSignature))
            jsonObject.put("sign", requestData.mNewSignature);
        if (!TextUtils.isEmpty(requestData.mNewArea))
            jsonObject.put("address", requestData.mNewArea);
        params.put(RequestData.KEY_REQUEST_FIELDS_DATA, jsonObject.toJSONString());

        // Signing runs after fields_data is in place, so the signature also covers the JSON text
        // of the changed fields.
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
        // Written fully qualified because the imported JSONObject is the fastjson one used for
        // building fields_data.
        org.json.JSONObject jsonObj;
        // A null or empty reply returns null and leaves mResultCode at -1.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            jsonObj = new org.json.JSONObject(jsonString);
            // Without an errno key, mResultCode keeps -1 while mMsg is still read.
            if (jsonObj.has(KEY_RESPONSE_CODE)) {
                mResultCode = JsonUtils.getJsonInt(jsonObj, KEY_RESPONSE_CODE);
            }
            mMsg = JsonUtils.getJsonString(jsonObj, KEY_RESPONSE_MSG);
        } catch (Exception e) {
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }
}
