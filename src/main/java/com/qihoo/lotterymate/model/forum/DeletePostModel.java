/*
 * Builds the signed request parameters for deleting a post or reply, and carries the response code
 * and message that come back. Either formatRequestParms overload puts teamId and pid (and mid in
 * the longer form) into a map, then hands it to getMap4Wallet. getMap4Wallet adds the current
 * time, signs the map through the inherited addSignParams, and packs it into a single "parad"
 * entry.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

/**
 * 删除post/reply 请求和返回Model
 * */
public class DeletePostModel extends WalletBaseModel implements IModel {
    private static final String TEAM_ID = "teamId";
    private static final String PID = "pid";
    private static final String MID = "mid";

    public HashMap<String, String> formatRequestParms(String teamID, String pid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TEAM_ID, teamID);// 团id
        map.put(PID, pid);
        return getMap4Wallet(map);
    }

    /**
     * Same as the two-argument form, with mid added to the map before it is signed.
     */
    public HashMap<String, String> formatRequestParms(String teamID, String pid, String mid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TEAM_ID, teamID);// 团id
        map.put(PID, pid);
        map.put(MID, mid);

        return getMap4Wallet(map);
    }

    /**
     * Adds to mapInput and returns a new map whose only key is "parad". Any exception is caught
     * and printed. In that case the returned map may lack "parad", and the caller gets no other
     * sign of failure.
     */
    private HashMap<String, String> getMap4Wallet(HashMap<String, String> mapInput) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            // The timestamp goes in before addSignParams runs, so it is part of the map that is
            // signed and packed.
            mapInput.put("time", "" + System.currentTimeMillis());
            addSignParams(mapInput, "SIGN_KEY");
            map.put("parad", StringUtil.getParard(mapInput, "PARD_KEY"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Response fields: the JSON keys xCode and xMessage map to code and message.
     */
    @JSONField(name = "xCode")
    private int code;
    @JSONField(name = "xMessage")
    private String message;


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
}
