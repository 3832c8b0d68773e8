/*
 * One finance record as a recycler list item, filled by fastjson and marked Serializable. Every
 * string field starts as an empty string and every int as zero, so a key absent from the JSON
 * reads as "" rather than null. getDataType reports a single view type, 0, for all records.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;

public class FinanceDetailModel implements BaseRecyclerItem, Serializable {
    
    @JSONField(name = "ftId")
    private String ftId = "";
    
    @JSONField(name = "teamId")
    private String mTeamId = "";
    
    @JSONField(name = "type")
    private int mType = 0;
    
    @JSONField(name = "inType")
    private int mInType = 0;

    /**
     * The memo key is stored as the record's title, and genTime as its date.
     */
    @JSONField(name = "memo")
    private String mFinanceTittle = "";

    @JSONField(name = "genTime")
    private String mFinanceDate = "";

    /**
     * Amounts are kept as the server's text; they are not parsed into numbers here.
     */
    @JSONField(name = "amount")
    private String mFinanceSumString = "";
    
    @JSONField(name ="unpayAmount")
    private String mUnpayAmount = "";
    
    @JSONField(name = "accountType")
    private String mAccountType = "";

    @JSONField(name = "status")
    private int mStatus;
    
    public String getmAccountType() {
        return mAccountType;
    }

    public void setmAccountType(String mAccountType) {
        this.mAccountType = mAccountType;
    }

    public String getFtId() {
        return ftId;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public void setFtId(String ftId) {
        this.ftId = ftId;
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

    public int getmInType() {
        return mInType;
    }

    public void setmInType(int mInType) {
        this.mInType = mInType;
    }

    public String getmFinanceTittle() {
        return mFinanceTittle;
    }

    public void setmFinanceTittle(String mFinanceTittle) {
        this.mFinanceTittle = mFinanceTittle;
    }

    public String getmFinanceDate() {
        return mFinanceDate;
    }

    public void setmFinanceDate(String mFinanceDate) {
        this.mFinanceDate = mFinanceDate;
    }

    public String getmFinanceSumString() {
        return mFinanceSumString;
    }

    public void setmFinanceSumString(String mFinanceSumString) {
        this.mFinanceSumString = mFinanceSumString;
    }

    public String getmUnpayAmount() {
        return mUnpayAmount;
    }

    public void setmUnpayAmount(String mUnpayAmount) {
        this.mUnpayAmount = mUnpayAmount;
    }

    /**
     * Always 0, so every record uses the same list layout.
     */
    @Override
    public int getDataType() {
        return 0;
    }
}
