/*
 * Builds the profile position update parameters and sends the value under the key specialPositions
 * rather than position.
 */
package com.qihoo.lotterymate.model;

import java.util.HashMap;

/**
 * 个人资料之位置修改接口model
 *
 */
public class ChangePositionModel extends BaseSimpleModel {
    public static HashMap<String, String> formatRequestParams(String position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("specialPositions", position);
        return map;
    }
}
