/*
 * Builds request parameters for assigning a team member's number and position; the reply itself
 * carries only the xCode and xMessage status.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

public class AssignNumberPositionModel extends BaseSimpleModel {
    public static HashMap<String, String> formatRequestParms(String teamId,String qid,String assignedNumber,String assignedPosition) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("teamId", teamId);
        map.put("qid", qid);
        map.put("assignedNumber", assignedNumber);
        map.put("assignedPosition", assignedPosition);
        return map;
    }
}
