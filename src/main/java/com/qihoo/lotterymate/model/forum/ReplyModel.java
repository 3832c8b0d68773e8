/*
 * Builds signed request parameters for posting a reply, and holds the reply response. Each
 * formatRequestParms variant collects pid, teamId, the trimmed and encoded content, and an encode
 * flag, plus comments_on when a comment id is given. The report variants also add type "1". Every
 * variant ends in getMap4Wallet, which adds the current time, signs the map through the inherited
 * addSignParams, and returns a new map whose single "parad" entry is built by
 * StringUtil.getParard. Fastjson fills the response side: xCode, xMessage, and xValue as a
 * ReplyResponseValue.
 */
package com.qihoo.lotterymate.model.forum;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 回帖请求 与返回对象
 */
public class ReplyModel extends WalletBaseModel implements IModel {
    private static final String TEAM_ID = "teamId";
    private static final String PID = "pid";
    private static final String CONTENT = "content";
    private static final String ENCODE = "encode";
    private static final String COMMENTS_ON = "comments_on";// 回复评论对应的评论id
    private static final String TYPE = "type";           // 回复类型 ,不传为广场回复 1 为战绩表回复
    // Default value.
    private static final String ENCODE_VALUE = "1";

    /**
     * Returns null for a null body. Content is trimmed before encoding, so a null content throws
     * NullPointerException, which this method does not catch.
     */
    public HashMap<String, String> formatRequestParms(ReplyRequestBody body) {
        if (body == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(PID, body.getPid());
        map.put(TEAM_ID, body.getTeamId());// 团id

        // content and encode are put together. If getBaseUrlEncode throws, neither is added, but
        // the request is still signed and returned.
        try {
            map.put(CONTENT, getBaseUrlEncode(body.getContent().trim()));
            map.put(ENCODE, ENCODE_VALUE);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // comments_on is left out for a null or empty comment id, which makes this a reply to the
        // post itself rather than to a comment.
        if (!TextUtils.isEmpty(body.getCommentOn())) {
            map.put(COMMENTS_ON, body.getCommentOn());
        }
        return getMap4Wallet(map);
    }

    /**
     * Same steps as formatRequestParms, plus type "1" added just before signing.
     */
    public HashMap<String, String> formatRequestParms4Report(ReplyRequestBody body) {
        if (body == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(PID, body.getPid());
        map.put(TEAM_ID, body.getTeamId());// 团id

        try {
            map.put(CONTENT, getBaseUrlEncode(body.getContent().trim()));
            map.put(ENCODE, ENCODE_VALUE);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (!TextUtils.isEmpty(body.getCommentOn())) {
            map.put(COMMENTS_ON, body.getCommentOn());
        }
        // Setting type.
        map.put(TYPE, "1");
        return getMap4Wallet(map);
    }

    /**
     * Adds time to mapInput, signs it, and packs it into "parad" in a fresh map. Any exception is
     * printed, and the caller may then receive a map without "parad".
     */
    private HashMap<String, String> getMap4Wallet(HashMap<String, String> mapInput) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            mapInput.put("time", "" + System.currentTimeMillis());
            addSignParams(mapInput, "SIGN_KEY");
            map.put("parad", StringUtil.getParard(mapInput, "PARD_KEY"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Same output as the body-based report variant, but built from loose arguments. It has no null
     * check, so content must be non-null for the trim call.
     */
    public HashMap<String, String> formatRequestParms4Report(String postId, String teamId, String commentId, String content) {

        HashMap<String, String> map = new HashMap<>();
        map.put(PID, postId);
        map.put(TEAM_ID, teamId);// 团id

        try {
            map.put(CONTENT, getBaseUrlEncode(content.trim()));
            map.put(ENCODE, ENCODE_VALUE);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (!TextUtils.isEmpty(commentId)) {
            map.put(COMMENTS_ON, commentId);
        }
        // Setting type.
        map.put(TYPE, "1");
        return getMap4Wallet(map);
    }

    /**
     * Response fields: xCode and xMessage give the status, and xValue is parsed as a
     * ReplyResponseValue.
     */
    @JSONField(name = "xCode")
    private int code;
    @JSONField(name = "xMessage")
    private String message;
    @JSONField(name = "xValue")
    private ReplyResponseValue value;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ReplyResponseValue getValue() {
        return value;
    }

    public void setValue(ReplyResponseValue value) {
        this.value = value;
    }
}
