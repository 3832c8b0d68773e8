/*
 * One finance entry in a recycler list, mapped from the JSON keys ftId, teamId, type, amount,
 * genTime, memo and status. getDataType always returns 0, so every entry shares one view type.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

public class FinancePlayerItemModel implements BaseRecyclerItem {
    
    @JSONField(name = "ftId")
    private String mFtId;
    
    @JSONField(name = "teamId")
    private String mTeamId;
    
    @JSONField(name = "type")
    private int mType;
    
    /**
     * Unlike FinanceDetailModel, these fields have no defaults, so absent keys read as null for
     * strings and 0 for ints.
     */
    @JSONField(name ="amount")
    private String mAmount;
    
    @JSONField(name = "genTime")
    private String mDate;

    /**
     * The memo key is exposed as the title, and genTime as the date.
     */
    @JSONField(name = "memo")
    private String mTittle;
    
    @JSONField(name = "status")
    private int mStatus;

    public String getmFtId() {
        return mFtId;
    }

    public void setmFtId(String mFtId) {
        this.mFtId = mFtId;
    }

    public String getmTeamId() {
        return mTeamId;
    }

    public void setmTeamId(String mTeamId) {
        this.mTeamId = mTeamId;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmAmount() {
        return mAmount;
    }

    public void setmAmount(String mAmount) {
        this.mAmount = mAmount;
    }

    public String getmDate() {
        return mDate;
    }

    public void setmDate(String mDate) {
        this.mDate = mDate;
    }

    public String getmTittle() {
        return mTittle;
    }

    public void setmTittle(String mTittle) {
        this.mTittle = mTittle;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    @Override
    public int getDataType() {
        return 0;
    }
    
}
