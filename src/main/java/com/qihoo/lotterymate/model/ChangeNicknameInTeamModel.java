/*
 * Builds the one-entry request map that sends a new team nickname under "nickInTeam"; the rest
 * comes from BaseSimpleModel.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

public class ChangeNicknameInTeamModel extends BaseSimpleModel
{
    public static HashMap<String, String> formatRequestParams(String nickname)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("nickInTeam", nickname);
        return map;
    }
}
