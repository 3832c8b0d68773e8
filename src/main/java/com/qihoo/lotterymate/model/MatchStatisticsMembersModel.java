/*
 * Holds per-player statistics for one match: its own xCode and xMessage mapping, a role, and a
 * list of MemberItemModel rows.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

/**
 * 单场比赛球员统计
 */
public class MatchStatisticsMembersModel implements IModel {

    @JSONField(name = "xCode")
    private int code;
    @JSONField(name = "xMessage")
    private String message;
    /**
     * role is a String here, while HonorListValue and PostListItem keep role as an int, so
     * comparisons must use the matching type.
     */
    @JSONField(name = "role")
    private String role;
    /**
     * statistics is null when the key is absent, not an empty list.
     */
    @JSONField(name = "statistics")
    private List<MemberItemModel> statistics;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public List<MemberItemModel> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<MemberItemModel> statistics) {
        this.statistics = statistics;
    }
}
