/*
 * Adds only a helper that puts matchId and teamId into a new map of request parameters for
 * deleting a match.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 删除赛事接口model
 */
public class DeleteMatchModel extends BaseSimpleModel {

    public static HashMap<String, String> formatRequestParms(String matchId, String teamId) {
        HashMap<String, String> parms = new HashMap<String, String>();
        // HashMap accepts null values, so a null id is stored as a null entry.
        parms.put("matchId", matchId);
        parms.put("teamId", teamId);
        return parms;
    }
}
