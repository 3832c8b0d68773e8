/*
 * Builds the one-entry parameter map for changing the profile birthday; the reply holds only the
 * inherited status.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 个人资料之出生年月修改接口model
 */
public class ChangeBirthdayModel extends BaseSimpleModel {
    public static HashMap<String, String> formatRequestParams(String birthday) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("birthday", birthday);
        return map;
    }
}
