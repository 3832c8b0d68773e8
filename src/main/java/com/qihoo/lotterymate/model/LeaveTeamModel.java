/*
 * Builds the request parameters for a team-leave call, putting the given team id under key teamId.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

public class LeaveTeamModel extends BaseSimpleModel {

    public static HashMap<String, String> formatRequestParms(String teamId) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("teamId", teamId);
        return parms;
    }
}
