/*
 * Reads a list of rank rows from xValue and builds the teamId and type parameters that request
 * them.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 球队排行榜（射手、助攻、出勤）
 */
public class RankListModel implements IModel {

    @JSONField(name = "xValue")
    private List<RankItemModel> list;

    public static HashMap<String, String> formatParms(String teamId, String type) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("teamId", teamId);
        // type is passed on as given; this method does not check it against the kinds of ranking.
        parms.put("type", type);
        return parms;
    }

    public List<RankItemModel> getList() {
        return list;
    }

    public void setList(List<RankItemModel> list) {
        this.list = list;
    }
}
