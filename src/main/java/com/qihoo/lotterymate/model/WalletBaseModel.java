/*
 * Base for request models that attach a common set of parameters and an MD5 signature to a request
 * map. The constructor captures the user's qid and tcookie from UserSessionManager and fixes mid,
 * from and format, and a subclass may replace from through setFrom. addWalletBaseParams writes
 * mid, from, a freshly read tcookie and format into the map, then calls addSignParams, which adds
 * qid and finally sign, so the signature covers every entry placed before it.
 */
package com.qihoo.lotterymate.model;

import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WalletBaseModel {

    protected static final String WALLET_BASE_KEY_QID = "qid",
            WALLET_BASE_KEY_MID = "mid", WALLET_BASE_KEY_FROM = "from";
    protected static final String HUO_DONG_GAME_MD5_KEY = "YOUR_GAME_MD5_KEY";
    protected static final String CP_SIGN_KEY = "YOUR_CP_SIGN_KEY";
    protected static final String HUO_DONG_MD5_KEY = "YOUR_MD5_KEY";
    protected static final String HUO_DONG_DES_KEY = "YOUR_DES_KEY";
    protected static final String HUO_DONG_GAME_DES_KEY = "YOUR_GAME_DES_KEY";
    protected static final String WALLET_BASE_KEY_TCOOKIE = "tcookie", WALLET_BASE_KEY_FORMAT = "format";

    protected static final String WALLET_BASE_KEY_SIGN = "sign";
    protected static final String WALLET_BASE_KEY_QCOOKIE = "qcookie";
    protected static final String URLENCODER_CHARSETS = "UTF-8";
    //基本属性
    protected String mQid;
    protected String mMid;
    protected String mFrom;
    protected String mTcookie;
    protected String mFormat;

    /**
     * qid is read once here, so a later change of user is not seen by this instance, while tcookie
     * is read again on each addWalletBaseParams call.
     */
    public WalletBaseModel() {
        mQid = UserSessionManager.getInstance().getQID();
        mMid = "2";
        mFrom = "6";
        mTcookie = UserSessionManager.getTString();
        mFormat = "json";
    }

    protected void setFrom(String from) {
        mFrom = from;
    }

    /**
     * 公共
     */
    public void addWalletBaseParams(HashMap<String, String> params, String key)
            throws UnsupportedEncodingException {
        if (params != null) {
            params.put(WALLET_BASE_KEY_MID, getBaseMidUrlEncode());
            // from is sent only when non-empty, so setFrom with null or "" drops it from both the
            // map and the signature.
            if (mFrom != null && mFrom.length() > 0) {
                params.put(WALLET_BASE_KEY_FROM, getBaseFromUrlEncode());
            }
            mTcookie = UserSessionManager.getTString();
            // Unlike the other base values, tcookie goes into the map without URL encoding.
            params.put(WALLET_BASE_KEY_TCOOKIE, mTcookie);
            params.put(WALLET_BASE_KEY_FORMAT, getBaseFormatUrlEncode());
            // Signing must run last; any entry added to the map afterwards is not covered by the
            // sign.
            addSignParams(params, key);
        }
    }

    public void addSignParams(HashMap<String, String> params, String key) {
        if (params != null) {
            try {
                // qid enters in encoded form, so the signature is over the encoded value; if
                // encoding fails the trace is printed and signing proceeds without qid.
                params.put(WALLET_BASE_KEY_QID, getBaseQidUrlEncode());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String sign = getSign(params, key);
            params.put(WALLET_BASE_KEY_SIGN, sign);
        }
    }


    /**
     * Joins every entry, in the order StringUtil.hashMapSort returns, as key=value& and ends with
     * key=<key>; e.g. entries a=1 then b=2 with key K give "a=1&b=2&key=K", whose MD5 is the sign.
     * An entry already named sign is included like any other.
     */
    private static String getSign(HashMap<String, String> params, String key) {
        if (params == null) {
            return null;
        }
        List<Map.Entry<String, String>> infoIds = StringUtil.hashMapSort(params);
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            strBuf.append(infoIds.get(i).getKey().toString()).append("=").append(infoIds.get(i).getValue().toString())
                    .append("&");
        }
        strBuf.append("key").append("=").append(key);
        return StringUtil.MD5Encode(strBuf.toString());
    }

    public static String getBaseUrlEncode(String val) throws UnsupportedEncodingException {
        return URLEncoder.encode(val, URLENCODER_CHARSETS);
    }

    public String getBaseQid() {
        return mQid;
    }

    public String getBaseQidUrlEncode() throws UnsupportedEncodingException {
        return URLEncoder.encode(mQid, URLENCODER_CHARSETS);
    }

    public String getBaseMid() {
        return mMid;
    }

    public String getBaseMidUrlEncode() throws UnsupportedEncodingException {
        return URLEncoder.encode(mMid, URLENCODER_CHARSETS);
    }

    public String getBaseFrom() {
        return mFrom;
    }

    public String getBaseFromUrlEncode() throws UnsupportedEncodingException {
        return URLEncoder.encode(mFrom, URLENCODER_CHARSETS);
    }

    public String getBaseTcookie() {
        return mTcookie;
    }

    public String getBaseFormat() {
        return mFormat;
    }

    public String getBaseFormatUrlEncode() throws UnsupportedEncodingException {
        return URLEncoder.encode(mFormat, URLENCODER_CHARSETS);
    }

    /**
     * Places the password between two copies of the same fixed salt, joined by "|", and hashes the
     * result with StringUtil.MD5EncodeWallet, so equal passwords always give equal hashes.
     */
    public static String hashEncodePwd(String password) {
        return StringUtil.MD5EncodeWallet("YOUR_PWD_SALT" + "|" + password + "|"
                + "YOUR_PWD_SALT");
    }
}
