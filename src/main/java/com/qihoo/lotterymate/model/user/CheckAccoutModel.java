/*
 * Asks the passport service whether an account exists, then reads its reply. The caller fills a
 * RequestData with the account and its type, where phone is "2", email is "1" and username is "4".
 * formatRequestParms signs the plain fields with AccountManagerController.getSign, adds the result
 * under "sig", and packs everything into one "parad" value sent alongside "from". parse stores
 * errno, errmsg and the data string array on this same instance and returns it. It returns null
 * for empty or unparsable input.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckAccoutModel implements ImodelManualParse {
    private static final String KEY_RESPONSE_CODE = "errno";
    private static final String KEY_RESPONSE_MSG = "errmsg";
    private static final String KEY_DATA = "data";

    /**
     * Stays -1 when the reply has no errno key or parsing fails before reaching it.
     */
    public int mResCode = -1;   // 结果值
    public String mMsg; // 消息
    /**
     * parse only appends to this list and never clears it, so parsing two replies with one
     * instance merges both arrays.
     */
    public ArrayList<String> mDataList = new ArrayList<String>();

    public static class RequestData {
        private String mAccount = "";
        public static final String TYPE_PHONE_NUM = "2";
        public static final String TYPE_EMAIL = "1";
        public static final String TYPE_USERNAME = "4";

        private static final String KEY_REQUEST_ACCOUNT = "account";
        private static final String KEY_REQUEST_TYPE = "type";
        private static final String KEY_REQUEST_METHOD = "method";
        private static final String KEY_REQUEST_VER = "v";
        private static final String KEY_REQUEST_FROM = "from";
        private static final String KEY_REQUEST_SIGN = "sig";
        private static final String KEY_REQUEST_FORMAT = "format";
        private static final String KEY_REQUEST_VT_GUID = "vt_guid";

        private String mType = TYPE_PHONE_NUM;
        private String mMethod = "CommonAccount.checkAccountExist";
        private String mVer = "1.0";
        private String mFrom = Constant.FROM_ANDROID;
        private String mFormat = "json";

        /**
         * Set once when the RequestData is created, in milliseconds, so every request built from
         * the same instance sends the same vt_guid.
         */
        private String mVtGuid = "" + System.currentTimeMillis();
        private String mSign;

        public void setAccount(String account) {
            mAccount = account;
        }

        public void setType(String type) {
            mType = type;
        }

        public void setVer(String ver) {
            mVer = ver;
        }
    }

    public HashMap<String, String> formatRequestParms(RequestData requestData) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_REQUEST_ACCOUNT, requestData.mAccount);
        params.put(RequestData.KEY_REQUEST_TYPE, requestData.mType);
        params.put(RequestData.KEY_REQUEST_METHOD, requestData.mMethod);
        params.put(RequestData.KEY_REQUEST_VER, requestData.mVer);
        params.put(RequestData.KEY_REQUEST_FROM, requestData.mFrom);
        params.put(RequestData.KEY_REQUEST_FORMAT, requestData.mFormat);
        params.put(RequestData.KEY_REQUEST_VT_GUID, requestData.mVtGuid);

        // The signature is computed before "sig" is put in, so it covers exactly the seven entries
        // above and not itself.
        requestData.mSign = AccountManagerController.getSign(params);

        params.put(RequestData.KEY_REQUEST_SIGN, requestData.mSign);

        HashMap<String, String> paradParams = new HashMap<String, String>();

        paradParams.put("parad", StringUtil.getParard(params, "YOUR_PASSPORT_PARAM_KEY"));
        // "from" is sent both inside the packed parad and as its own plain entry.
        paradParams.put("from", requestData.mFrom);

        return paradParams;
    }

    public ArrayList<String> getDataList() {
        return mDataList;
    }

    @Override
    public IModel parse(String jsonString) {
        Log.d(getClass(), jsonString);
        JSONObject jsonObj;
        // A null or empty reply returns null without touching mResCode, mMsg or mDataList.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            jsonObj = new JSONObject(jsonString);
            if (jsonObj.has(KEY_RESPONSE_CODE)) {
                mResCode = JsonUtils.getJsonInt(jsonObj, KEY_RESPONSE_CODE);
            }
            mMsg = JsonUtils.getJsonString(jsonObj, KEY_RESPONSE_MSG);
            if (jsonObj.has(KEY_DATA)) {
                JSONArray array = JsonUtils.getJsonArray(jsonObj, KEY_DATA);
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    // If reading an element throws, parse returns null, but the elements already
                    // added stay in mDataList.
                    mDataList.add(array.getString(i));
                }
            }

        } catch (Exception e) {
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }
}
