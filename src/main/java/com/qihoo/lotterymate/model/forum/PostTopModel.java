/*
 * Builds the signed parameters for a request that pins or unpins a post, and holds the xCode and
 * xMessage reply. formatRequestParms puts teamId, pid and the flag into a map. getMap4Wallet then
 * adds the current time, signs the map with the inherited addSignParams, and packs it into a
 * single "parad" entry with StringUtil.getParard.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

public class PostTopModel  extends WalletBaseModel implements IModel{

    private static final String TEAM_ID = "teamId";
    private static final String PID = "pid";
    private static final String FLAG = "flag";
    /**
     * The int flag is sent as its decimal string, e.g. 1 becomes "1". Any other value is passed
     * through unchecked.
     */
    public HashMap<String, String> formatRequestParms(String teamID, String pid, int flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TEAM_ID, teamID);// 团id
        map.put(PID, pid);
        map.put(FLAG, flag + "");// 是否置顶 0：取消置顶  1：置顶

        return getMap4Wallet(map);
    }

    /**
     * Adds to mapInput and returns a fresh map holding only "parad". If signing or packing throws,
     * the exception is printed and the returned map may be empty.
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
     * Response fields taken from the JSON keys xCode and xMessage.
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
