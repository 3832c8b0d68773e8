/*
 * Builds the teamId and qid request parameters for removing a member from a team; each call
 * returns a new, mutable HashMap.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 开除队员
 */
public class FireMemberModel extends BaseSimpleModel {

    public static HashMap<String, String> formatRequestParms(String teamId, String qid) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("teamId", teamId);
        parms.put("qid", qid);
        return parms;
    }
}
