/*
 * Builds the request parameters for the praise toggle call; the response fields come from
 * AppCommenModel.
 */
package com.qihoo.lotterymate.model.forum;

import com.qihoo.lotterymate.model.AppCommenModel;

import java.util.HashMap;

/**
 * 球队贴子点赞/取消点赞, 成功时xMessage为"add"或"del"
 */
public class PraiseModel extends AppCommenModel {
    private static final String TEAM_ID = "teamId";
    private static final String PID = "pid";

    /**
     * Returns a new map on each call with both keys set; a null teamId or pid is stored as a null
     * value, since HashMap accepts nulls.
     */
    public HashMap<String, String> formatRequestParms(String teamId, String pid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TEAM_ID, teamId);
        map.put(PID, pid);
        return map;
    }
}
