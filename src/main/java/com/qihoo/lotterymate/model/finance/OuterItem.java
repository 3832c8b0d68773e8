/*
 * Fastjson fills this plain holder from JSON keys of the same names. The amount, nickInTeam and
 * vpId values are all kept as strings, so a caller that needs a number must parse the amount
 * itself.
 */
package com.qihoo.lotterymate.model.finance;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 独立的账户
 * */
public class OuterItem {

    @JSONField(name = "amount")
    private String amount;
    // 账户昵称
    @JSONField(name = "nickInTeam")
    private String nickInTeam;
    @JSONField(name = "vpId")
    private String vpId;


    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNickInTeam() {
        return nickInTeam;
    }

    public void setNickInTeam(String nickInTeam) {
        this.nickInTeam = nickInTeam;
    }

    public String getVpId() {
        return vpId;
    }

    public void setVpId(String vpId) {
        this.vpId = vpId;
    }
}
