/*
 * Maps a paged reply whose xValue holds paging counters, a page of
 * TeamFinanceDetailModel.FinanceDetailItem records, and a public account summary.
 * FinanceSelMemberValue and FinancePubAccount are plain fastjson holders with no logic, so each
 * field simply mirrors its JSON key.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FinanceSelMemberModel extends BaseSimpleModel {

    @JSONField(name = "xValue")
    private FinanceSelMemberValue mXValue;

    public FinanceSelMemberValue getXValue() {
        return mXValue;
    }

    public void setXValue(FinanceSelMemberValue mXValue) {
        this.mXValue = mXValue;
    }

    public static class FinanceSelMemberValue {
        @JSONField(name = "total")
        private int mTotal;
        
        @JSONField(name = "pages")
        private int mPages;
        
        @JSONField(name = "curPage")
        private int mCurPage;
        
        /**
         * The records reuse the item type from TeamFinanceDetailModel rather than defining one of
         * their own.
         */
        @JSONField(name = "record")
        private List<TeamFinanceDetailModel.FinanceDetailItem> mRecord;
        
        /**
         * A nested object that stays null when the reply has no pubAccount key.
         */
        @JSONField(name = "pubAccount")
        private FinancePubAccount mPubAccount;

        public int getTotal() {
            return mTotal;
        }

        public void setTotal(int mTotal) {
            this.mTotal = mTotal;
        }

        public int getCurPage() {
            return mCurPage;
        }

        public int getPages() {
            return mPages;
        }

        public void setPages(int mPages) {
            this.mPages = mPages;
        }

        public void setCurPage(int mCurPage) {
            this.mCurPage = mCurPage;
        }

        public List<TeamFinanceDetailModel.FinanceDetailItem> getRecord() {
            return mRecord;
        }

        public void setRecord(List<TeamFinanceDetailModel.FinanceDetailItem> mRecord) {
            this.mRecord = mRecord;
        }

        public FinancePubAccount getPubAccount() {
            return mPubAccount;
        }

        public void setPubAccount(FinancePubAccount mPubAccount) {
            this.mPubAccount = mPubAccount;
        }
        
    }
    
    public static class FinancePubAccount{
        /**
         * Unlike the string amounts in the other finance models, these amounts are doubles. A
         * value of 0.0 can mean either a zero amount or a missing key.
         */
        @JSONField(name = "pubAmount")
        private double mPubAmount;
        
        @JSONField(name = "pubBalance")
        private double mPubBalance;
        
        @JSONField(name = "pubLogo")
        private String mPubLogo;

        @JSONField(name = "pubName")
        private String mPubName;

        public String getPubLogo() {
            return mPubLogo;
        }

        public void setPubLogo(String mPubLogo) {
            this.mPubLogo = mPubLogo;
        }

        public String getPubName() {
            return mPubName;
        }

        public void setPubName(String mPubName) {
            this.mPubName = mPubName;
        }

        public double getPubBalance() {
            return mPubBalance;
        }

        public void setPubBalance(double mPubBalance) {
            this.mPubBalance = mPubBalance;
        }

        public double getPubAmount() {
            return mPubAmount;
        }

        public void setPubAmount(double mPubAmount) {
            this.mPubAmount = mPubAmount;
        }
        
    }

}
