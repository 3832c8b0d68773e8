/*
 * Reuses MemberListModel's field mapping and hides its request helper with one keyed by matchId.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 报名及签到球员列表
 */
public class SignUpMembersModel extends MemberListModel {

    public static HashMap<String, String> formatRequestParms(String matchId) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("matchId", matchId);
        return parms;
    }
}
