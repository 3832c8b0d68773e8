/*
 * Builds the parameter map for a finance confirm request from a token, an fpId and a team ID,
 * keyed by the constants in RequestData.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

public class FinanceConfirmReceiveModel extends BaseSimpleModel {

    public static class RequestData {
        public final static String KEY_TOKEN = "token";
        public final static String KEY_FPID = "fpId";
        public final static String KEY_TEAMID = "teamId";

        public String mToken;
        public String mFpId;
        public String mTeamId;
    }

    /**
     * Values are put unchanged, so a null field becomes a null map value.
     */
    public static HashMap<String, String> formatRequestParms(RequestData request) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(RequestData.KEY_TOKEN, request.mToken);
        params.put(RequestData.KEY_FPID, request.mFpId);
        params.put(RequestData.KEY_TEAMID, request.mTeamId);
        return params;
    }
}
