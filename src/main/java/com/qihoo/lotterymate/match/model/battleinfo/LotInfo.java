/*
 * Carries one lottery entry attached to a match, mapped by fastjson from the lotId, issue,
 * lotLose, itemId and vsr keys.
 */
package com.qihoo.lotterymate.match.model.battleinfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LotInfo implements Serializable{
    /**
     * Fixed serialization id; BattleInfoItem serializes its LotInfo lists, so changing this breaks
     * reading previously stored items.
     */
    private static final long serialVersionUID = 131360869087437777L;
    /** 彩种类型 */
    @JSONField(name = "lotId")
    String           lotid;
    
    
    /** 当前期号 */
    @JSONField(name = "issue")
    String           issue;
    /**
     * lotLose is kept as raw text; nothing here parses it.
     */
    @JSONField(name = "lotLose")
    String           lotLose;
    
    /** 排序ID */
    @JSONField(name = "itemId")
    int              itemID;
    
    /** 主客队是否相反 */
    @JSONField(name = "vsr")
    String               vsr;
    
    
    
    public String getLotid() {
        return lotid;
    }
    public void setLotid(String lotid) {
        this.lotid = lotid;
    }
    public String getIssue() {
        return issue;
    }
    public void setIssue(String issue) {
        this.issue = issue;
    }
    public String getLotLose() {
        return lotLose;
    }
    public void setLotLose(String lotLose) {
        this.lotLose = lotLose;
    }
    /**
     * itemID stays 0 when the JSON has no itemId key.
     */
    public int getItemID() {
        return itemID;
    }
    public void setItemID(int itemID) {
        this.itemID = itemID;
    }
    /**
     * vsr is a String here, while the similar vsReverseFlag in BattleInfoItem is an int.
     */
    public String getVsr() {
        return vsr;
    }
    public void setVsr(String vsr) {
        this.vsr = vsr;
    }
    
}
