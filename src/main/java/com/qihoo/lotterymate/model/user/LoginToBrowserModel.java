/*
 * Builds a passport URL that logs the user in and sends the browser on to a destination page; this
 * model reads no reply, so parse returns null. RequestData carries the destination URL and the rd
 * value. formatRequestParms signs the raw values, then URL-encodes destUrl and rd and packs all
 * six entries into "parad", which is itself URL-encoded. getFinalUrl sorts the two resulting
 * entries with StringUtil.hashMapSort and joins them as a query string on the passport endpoint.
 */
package com.qihoo.lotterymate.model.user;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.user.AccountManagerController;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginToBrowserModel implements ImodelManualParse {

    public static class RequestData {
        private static final String KEY_REQUEST_METHOD = "method";
        private static final String KEY_REQUEST_VER = "v";
        private static final String KEY_REQUEST_FROM = "from";
        private static final String KEY_REQUEST_DESTURL = "destUrl";
        private static final String KEY_REQUEST_RD = "rd";
        private static final String KEY_REQUEST_SIGN = "sig";

        private String mMethod = "CommonAccount.loginToBrowser";
        private String mVer = "1.0";
        private String mFrom = Constant.FROM_ANDROID;
        private String mDestUrl = "";
        private String mRd = "";
        private String mSign;

        public void setVer(String ver) {
            mVer = ver;
        }

        public void setDestUrl(String destUrl) {
            mDestUrl = destUrl;
        }

        public void setRd(String rd) {
            mRd = rd;
        }

        /**
         * Returns "" if UTF-8 encoding is reported unsupported. A null argument throws
         * NullPointerException from URLEncoder, which this catch does not handle.
         */
        public String getUrlEncode(String srcString) {
            String result = "";
            try {
                result = URLEncoder.encode(srcString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(getClass(), e);
            }
            return result;
        }
    }


    public HashMap<String, String> formatRequestParms(RequestData requestData) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_REQUEST_METHOD, requestData.mMethod);
        params.put(RequestData.KEY_REQUEST_VER, requestData.mVer);
        params.put(RequestData.KEY_REQUEST_FROM, requestData.mFrom);
        params.put(RequestData.KEY_REQUEST_DESTURL, requestData.mDestUrl);
        params.put(RequestData.KEY_REQUEST_RD, requestData.mRd);

        // the signature is computed over the raw values, which are url-encoded afterwards
        requestData.mSign = AccountManagerController.getSign(params);

        params.put(RequestData.KEY_REQUEST_SIGN, requestData.mSign);

        // These puts replace the raw values under the same keys, so the map still has six entries
        // but parad carries the encoded forms while sig was made over the raw ones.
        params.put(RequestData.KEY_REQUEST_DESTURL, requestData.getUrlEncode(requestData.mDestUrl));
        params.put(RequestData.KEY_REQUEST_RD, requestData.getUrlEncode(requestData.mRd));

        HashMap<String, String> paradParams = new HashMap<String, String>();

        String parad = StringUtil.getParard(params, "YOUR_PASSPORT_PARAM_KEY");
        // parad is encoded here because getFinalUrl appends values to the query string as they
        // are.
        paradParams.put("parad", requestData.getUrlEncode(parad));
        paradParams.put("from", requestData.mFrom);

        return paradParams;
    }

    public String getFinalUrl(RequestData requestData) {
        HashMap<String, String> params = formatRequestParms(requestData);
        // Entries are joined in whatever order hashMapSort returns, with keys and values taken as
        // they are.
        List<Map.Entry<String, String>> infoIds = StringUtil.hashMapSort(params);
        final int size = infoIds.size();
        StringBuffer sb = new StringBuffer();
        sb.append("http://passport.example/api.php?");
        for (int i = 0; i < size; i++) {
            sb.append(infoIds.get(i).getKey().toString()).append("=").append(infoIds.get(i).getValue().toString());
            // A "&" goes only between entries; for example, two entries give "a=x&b=y" with
            // nothing trailing.
            if (i < size -1)
                sb.append("&");
        }
        Log.d(getClass(), sb.toString());
        return sb.toString();
    }

    @Override
    public IModel parse(String jsonString) {

        // This request has no reply to read, so every call returns null.
        return null;
    }
}
