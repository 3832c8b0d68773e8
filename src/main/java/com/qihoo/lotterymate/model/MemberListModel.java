/*
 * Maps a team's member list from xValue and the message from xMessage, with no code field.
 * formatRequestParms builds the request's only parameter, teamId.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;
import java.util.List;

/**
 * 球队全部成员列表
 */
public class MemberListModel implements IModel {

    @JSONField(name = "xMessage")
    private String message;
    @JSONField(name = "xValue")
    private List<MemberItemModel> items;

    /**
     * SignUpMembersModel declares a static method with the same signature that puts matchId
     * instead. Static methods are hidden, not overridden, so the class named in the call decides
     * which key is sent.
     */
    public static HashMap<String, String> formatRequestParms(String teamId) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("teamId", teamId);
        return parms;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<MemberItemModel> getItems() {
        return items;
    }

    public void setItems(List<MemberItemModel> items) {
        this.items = items;
    }
}
