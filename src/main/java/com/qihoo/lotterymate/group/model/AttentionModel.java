/*
 * Holds the result code and message parsed from a follow-type response, and builds that request's
 * parameters. formatRequestParms puts the target user id under fuid, and getMap4Wallet adds a
 * timestamp in seconds and signs that map in place. The signed map is then packed into a single
 * parad entry of a fresh map, which is what gets returned.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.WalletBaseModel;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.StringUtil;

import java.util.HashMap;

public class AttentionModel extends WalletBaseModel implements IModel{

    @JSONField(name = "xCode")
    private int code;

    @JSONField(name = "xMessage")
    private String message;

	 private static final String FUID = "fuid";

    /***************************** logic methods ************************************/

    public HashMap<String, String> formatRequestParms(String qId){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(FUID, qId);
        return  getMap4Wallet(map);
    }

    private HashMap<String, String> getMap4Wallet(HashMap<String, String> mapInput){
    	HashMap<String, String> map = new HashMap<String, String>();
    	try { 
    		// The timestamp is seconds since the epoch cast to int, and it goes into the input map
    		// before addSignParams runs, so it is present when signing.
    		mapInput.put("time", (int) (System.currentTimeMillis()/1000) + "");
    		addSignParams(mapInput, "SIGN_KEY_PLACEHOLDER");
    		map.put("parad", StringUtil.getParard(mapInput, "PARAD_KEY_PLACEHOLDER"));
			}catch (Exception e){
				e.printStackTrace();
			}
    		return map;
    	}
    
    /*************************** getters & setters **********************************/
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
