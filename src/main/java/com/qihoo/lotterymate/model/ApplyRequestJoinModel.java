/*
 * Builds the request parameters for accepting or ignoring a join request; the response itself is
 * read through BaseSimpleModel.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 同意或忽略入队申请
 */
public class ApplyRequestJoinModel extends BaseSimpleModel {

    public static HashMap<String, String> formatRequestParams(String msgId, int msgCode, boolean isPass) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msgId", msgId);
        // msgCode becomes text by string concatenation, for example 7 becomes "7".
        params.put("msgCode", "" + msgCode);
        // isPass is sent as the string "1" for true and "0" for false.
        params.put("isPass", isPass ? "1" : "0");
        return params;
    }
}
