/*
 * Holds the finance summary figures (balance, income and outlay) as strings read from JSON.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class FinanceHeaderModel implements IModel {

    @JSONField(name = "balance")
    private String mBalance;
    
    @JSONField(name = "income")
    private String mIncome;

    @JSONField(name = "outlay")
    private String mExpense;

    public String getmBalance() {
        return mBalance;
    }

    public void setmBalance(String mBalance) {
        this.mBalance = mBalance;
    }

    public String getmIncome() {
        return mIncome;
    }

    public void setmIncome(String mIncome) {
        this.mIncome = mIncome;
    }

    /**
     * Strips every minus sign and stores the result back, so "-120.50" becomes "120.50" on the
     * first read and stays that way on later reads. A null or empty value is returned unchanged.
     */
    public String getmExpense() {
        if (!TextUtils.isEmpty(mExpense)) {
            mExpense = mExpense.replace("-", "");
        }
        return mExpense;
    }

    public void setmExpense(String mExpense) {
        this.mExpense = mExpense;
    }

}
