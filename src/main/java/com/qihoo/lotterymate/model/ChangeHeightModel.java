/*
 * Builds the one-entry height parameter map for a profile update; the reply holds only inherited
 * status.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 个人资料之身高修改接口model
 */
public class ChangeHeightModel extends BaseSimpleModel {
    public static HashMap<String, String> formatRequestParams(String height) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("height", height);
        return map;
    }
}
