/*
 * Builds the one-entry weight parameter map for a profile update; the reply holds only inherited
 * status.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 个人资料之体重修改接口model
 *
 */
public class ChangeWeightModel extends BaseSimpleModel {
    public static HashMap<String, String> formatRequestParams(String weight) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weight", weight);
        return map;
    }
}
