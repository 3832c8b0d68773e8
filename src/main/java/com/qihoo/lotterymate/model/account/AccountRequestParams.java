/*
 * Builds the parameter maps for account requests: account checks, login, registration, send
 * requests by mobile and type, username, mobile and password changes, unbinding, third-party login
 * and binding, and gender updates. Each builder returns null when a required input is empty, since
 * TextUtils.isEmpty treats null and "" alike, and otherwise a new HashMap keyed by the names the
 * server expects. Only the two third-party builders pass through getMap4Sign, which stamps a time
 * in seconds and a sign that getSign computes over the entries whose keys appear in SIGN_KEYS,
 * plus the fixed key.
 */
package com.qihoo.lotterymate.model.account;

import android.text.TextUtils;

import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户登录注册功能参数
 *
 */
public class AccountRequestParams {

    /**
     * Appended as key=<value> at the end of every signed string built here.
     */
    private static final String HUO_DONG_GAME_MD5_KEY = "YOUR_GAME_MD5_KEY";
    private static final String WALLET_BASE_KEY_SIGN = "sign";

    /**
     * Only these keys join the signature; other entries such as token, img, sex, src and srccode
     * are sent but not signed, so changing them leaves the sign unchanged. Matching is exact and
     * case-sensitive.
     */
    private static final String[] SIGN_KEYS = {
            "time",
            "srctype",
            "scene",
            "uid",
            "nickname"
    };

    /**
     * An empty account yields null, so callers must check the result before sending.
     */
    public static HashMap<String, String> getCheckAccountParams(String account) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(account)) {
            params = new HashMap<String, String>();
            params.put("account", account);
        }
        return params;
    }


    public static HashMap<String, String> getLoginParams(String account, String passWord, String code) {
        HashMap<String, String> params = null;
        // code is optional; without it the map holds only account and password.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(passWord)) {
            params = new HashMap<String, String>();
            params.put("account", account);
            params.put("password", passWord);
            if (!TextUtils.isEmpty(code)) {
                params.put("code", code);
            }
        }
        return params;
    }


    public static HashMap<String, String> getRegisterParams(String mobile, String passWord, String code) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(passWord) && !TextUtils.isEmpty(code)) {
            params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("password", passWord);
            params.put("code", code);
            // Registration always carries the same src marker that third-party login uses.
            params.put("src", Constant.FROM_THIRED_PARTY_LOGIN_MARK);
        }
        return params;
    }

    public static HashMap<String, String> getSendParams(String mobile, String type) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(type)) {
            params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("type", type);
        }
        return params;
    }

    public static HashMap<String, String> getUnbindThirdPartyParams(String src, String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("src", src);
            params.put("token", token);
        }
        return params;
    }

    /**
     * The username is sent under the camel-case key userName.
     */
    public static HashMap<String, String> getModifyUsernameParams(String username, String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("userName", username);
            params.put("token", token);
        }
        return params;
    }

    public static HashMap<String, String> getUnbindMobileParams(String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("token", token);
        }
        return params;
    }

    /**
     * All four inputs are required; any empty one yields null rather than a partial map.
     */
    public static HashMap<String, String> getModifyMobileParams(String mobile, String password, String code, String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(mobile) &&
                !TextUtils.isEmpty(password) &&
                !TextUtils.isEmpty(code) &&
                !TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("token", token);
            params.put("mobile", mobile);
            params.put("password", password);
            params.put("code", code);
        }
        return params;
    }

    public static HashMap<String, String> getModifyPasswordParams(String oldPwd, String newPwd, String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(oldPwd) &&
                !TextUtils.isEmpty(newPwd) &&
                !TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("token", token);
            params.put("oldPassword", oldPwd);
            params.put("newPassword", newPwd);
        }
        return params;
    }


    /**
     * With no code, openId is required and the profile fields are optional; with a code, only
     * srccode is added. An empty srcType, or an empty openId when code is empty, returns null.
     */
    public static HashMap<String, String> getThirdPartyBindParams(String openId,
                                                                  String nicName,
                                                                  String imgUrl,
                                                                  String sex,
                                                                  String code,
                                                                  String srcType,
                                                                  String token) {

        HashMap<String, String> params = null;
        HashMap<String, String> paramsInput = null;
        if (!TextUtils.isEmpty(srcType)) {
            paramsInput = new HashMap<String, String>();
            paramsInput.put("srctype", srcType);
            paramsInput.put("scene", "bind");
            // token is stored as given, even when empty or null, and is not signed.
            paramsInput.put("token", token);
            if (TextUtils.isEmpty(code)) {

                if (TextUtils.isEmpty(openId)) {
                    // params is still null here, so this returns null and drops the map built so
                    // far.
                    return params;
                }
                paramsInput.put("uid", openId);
                if (!TextUtils.isEmpty(nicName)) {
                    paramsInput.put("nickname", nicName);
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    paramsInput.put("img", imgUrl);
                }
                if (!TextUtils.isEmpty(sex)) {
                    paramsInput.put("sex", sex);
                }

            } else {
                paramsInput.put("srccode", code);
            }
            // getMap4Sign adds time and sign to this same map and returns it.
            params = getMap4Sign(paramsInput);
        }
        return params;
    }


    /**
     * Same flow as the bind builder, but with scene set to login and the src marker in place of
     * token.
     */
    public static HashMap<String, String> getThirdPartyLoginParams(String openId,
                                                                   String nicName,
                                                                   String imgUrl,
                                                                   String sex,
                                                                   String code,
                                                                   String srcType) {

        HashMap<String, String> params = null;
        HashMap<String, String> paramsInput = null;
        if (!TextUtils.isEmpty(srcType)) {
            paramsInput = new HashMap<String, String>();
            paramsInput.put("srctype", srcType);
            paramsInput.put("scene", "login");
            paramsInput.put("src", Constant.FROM_THIRED_PARTY_LOGIN_MARK);
            if (TextUtils.isEmpty(code)) {

                if (TextUtils.isEmpty(openId)) {
                    return params;
                }
                paramsInput.put("uid", openId);
                if (!TextUtils.isEmpty(nicName)) {
                    paramsInput.put("nickname", nicName);
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    paramsInput.put("img", imgUrl);
                }
                if (!TextUtils.isEmpty(sex)) {
                    paramsInput.put("sex", sex);
                }

            } else {
                paramsInput.put("srccode", code);
            }
            params = getMap4Sign(paramsInput);
        }
        return params;
    }

    /**
     * Only 1, 2 and 3 are accepted; e.g. sex 2 is sent as the string "2", while 0 or 4 yields
     * null.
     */
    public static HashMap<String, String> getGenderModifyParams(int sex, String token) {
        HashMap<String, String> params = null;
        if ((sex == 1 || sex == 2 || sex == 3) &&
                !TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("sex", sex + "");
            params.put("token", token);
        }
        return params;
    }

    public static HashMap<String, String> getTokenParams(String token) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(token)) {
            params = new HashMap<String, String>();
            params.put("token", token);
        }
        return params;
    }

    /**
     * newPwd goes under the password key, the same key registration uses.
     */
    public static HashMap<String, String> getFindPwdParams(String mobile, String code, String newPwd) {
        HashMap<String, String> params = null;
        if (!TextUtils.isEmpty(mobile) &&
                !TextUtils.isEmpty(code) &&
                !TextUtils.isEmpty(newPwd)) {
            params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("password", newPwd);
            params.put("code", code);

        }
        return params;
    }

    /**
     * Takes the current time in whole seconds, e.g. 1,000,500 ms becomes 1000, stores it as time
     * and signs the map, mutating and returning the same object. Any exception during signing is
     * printed and the map is still returned, possibly without a sign.
     */
    private static HashMap<String, String> getMap4Sign(HashMap<String, String> mapInput) {

        int time = (int) (System.currentTimeMillis() / 1000);
        try {

            mapInput.put("time", time + "");
            //在这里执行签名
            addSignParams(mapInput, HUO_DONG_GAME_MD5_KEY);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapInput;
    }

    private static void addSignParams(HashMap<String, String> params, String key) {
        if (params != null) {
            String sign = getSign(params, key);
            params.put(WALLET_BASE_KEY_SIGN, sign);
        }
    }

    /**
     * Walks the entries in StringUtil.hashMapSort order and keeps only SIGN_KEYS; e.g. a login map
     * holding srctype s, scene login, uid u, img i, src x and time 100, ordered by key, gives
     * "scene=login&srctype=s&time=100&uid=u&key=<key>", whose MD5 is the sign. Because of the
     * filter, an earlier sign entry never enters the string.
     */
    private static String getSign(HashMap<String, String> params, String key) {
        if (params == null) {
            return null;
        }
        List<Map.Entry<String, String>> infoIds = StringUtil.hashMapSort(params);
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < infoIds.size(); i++) {
            if (isBeyondSignKeys(infoIds.get(i).getKey().toString())) { //只有指定的key参与签名
                strBuf.append(infoIds.get(i).getKey().toString()).append("=").append(infoIds.get(i).getValue().toString())
                        .append("&");
            }
        }
        strBuf.append("key").append("=").append(key);
        return StringUtil.MD5Encode(strBuf.toString());
    }


    /**
     * 是否为指定key值
     */
    private static boolean isBeyondSignKeys(String key) {
        // Linear scan of the five fixed keys; a key not among them, or null, returns false.
        for (int i = 0; i < SIGN_KEYS.length; i++) {
            if (SIGN_KEYS[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

}
