/*
 * Sends a username change through the passport service and reads whether it succeeded. The caller
 * sets the new name on a RequestData. formatRequestParms puts it with method, version, from,
 * format and vt_guid, signs those six entries, adds "sig", and packs them into "parad" with a
 * plain "from". parse stores errno and errmsg on this instance and returns it; it returns null for
 * an empty reply or a JSON error.
 */
package com.qihoo.lotterymate.model.user;

import android.text.TextUtils;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyUserNameModel implements ImodelManualParse {
    private static final String KEY_RESPONSE_CODE = "errno";
    private static final String KEY_RESPONSE_MSG = "errmsg";

    /**
     * Stays -1 when the reply has no errno or parsing fails before reaching it.
     */
    public int mResultCode = -1;    // 结果值
    public String mMsg;             // 消息

    public static class RequestData {
        private static final String KEY_REQUEST_METHOD = "method";
        private static final String KEY_REQUEST_VER = "v";
        private static final String KEY_REQUEST_FROM = "from";
        private static final String KEY_REQUEST_SIGN = "sig";
        private static final String KEY_REQUEST_FORMAT = "format";
        private static final String KEY_REQUEST_VT_GUID = "vt_guid";
        private static final String KEY_REQUEST_USERNAME = "username";

        /**
         * Defaults to "", so a RequestData whose name was never set sends an empty username rather
         * than null.
         */
        private String mUserName = "";
        private String mMethod = "UserIntf.modifyUserName";
        private String mVer = "1.0";
        private String mFrom = Constant.FROM_ANDROID;
        private String mFormat = "json";

        /**
         * Set when the RequestData is created, so every request built from the same instance
         * carries the same vt_guid.
         */
        private String mVtGuid = "" + System.currentTimeMillis();
        private String mSign;

        public void setUserName(String userName) {
            mUserName = userName;
        }

        public void setVer(String ver) {
            mVer = ver;
        }
    }


    public HashMap<String, String> formatRequestParms(RequestData requestData) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_REQUEST_USERNAME, requestData.mUserName);
        params.put(RequestData.KEY_REQUEST_METHOD, requestData.mMethod);
        params.put(RequestData.KEY_REQUEST_VER, requestData.mVer);
        params.put(RequestData.KEY_REQUEST_FROM, requestData.mFrom);
        params.put(RequestData.KEY_REQUEST_FORMAT, requestData.mFormat);
        params.put(RequestData.KEY_REQUEST_VT_GUID, requestData.mVtGuid);

        // Computed before "sig" is put in, so the signature covers the six entries above and not
        // itself.
        requestData.mSign = AccountManagerController.getSign(params);

        params.put(RequestData.KEY_REQUEST_SIGN, requestData.mSign);

        HashMap<String, String> paradParams = new HashMap<String, String>();

        paradParams.put("parad", StringUtil.getParard(params, "YOUR_PASSPORT_PARAM_KEY"));
        // "from" travels both inside parad and as a separate plain entry.
        paradParams.put("from", requestData.mFrom);

        return paradParams;
    }

    @Override
    public IModel parse(String jsonString) {
        Log.d(getClass(), jsonString);
        JSONObject jsonObj;
        // A null or empty reply returns null before any field is touched.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(KEY_RESPONSE_CODE)) {
                mResultCode = JsonUtils.getJsonInt(jsonObj, KEY_RESPONSE_CODE);
            }
            mMsg = JsonUtils.getJsonString(jsonObj, KEY_RESPONSE_MSG);
        } catch (Exception e) {
            // On any exception, null is returned, while fields already assigned keep their values.
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }
}
