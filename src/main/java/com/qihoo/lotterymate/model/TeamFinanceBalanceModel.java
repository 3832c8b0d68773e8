/*
 * Models a team finance balance reply. The JSON xValue object becomes a FinanceBalance holding
 * paging data, a list of per-member balances read from the record key, and a pubAccount summary.
 * Parsing fills the nested static classes through their JSONField names, giving the tree
 * TeamFinanceBalanceModel, then FinanceBalance, then a List of BalanceList plus one
 * PubAccountBalance. Every amount and paging number is kept as a String, so any comparison or sum
 * needs parsing by the caller. BalanceList rows implement BaseRecyclerItem with a settable type
 * value.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.List;

/**
 * 球队财务余额数据
 */

public class TeamFinanceBalanceModel extends BaseSimpleModel {

    /**
     * Named mFinanceBalance in Java but bound to the xValue key. It is null when the reply carries
     * no xValue.
     */
    @JSONField(name = "xValue")
    private FinanceBalance mFinanceBalance;

    public FinanceBalance getmFinanceBalance() {
        return mFinanceBalance;
    }

    public void setmFinanceBalance(FinanceBalance mFinanceBalance) {
        this.mFinanceBalance = mFinanceBalance;
    }

    public static class FinanceBalance {
        /**
         * Paging values are Strings here, unlike the int paging fields of TeamFinanceRecordModel,
         * so a numeric check such as comparing curPage with pages needs parsing first.
         */
        @JSONField(name = "total")
        private String total;

        @JSONField(name = "pages")
        private String pages;

        @JSONField(name = "curPage")
        private String curPage;

        /**
         * The JSON key is record, not balanceList; changing the annotation name would leave this
         * list null.
         */
        @JSONField(name = "record")
        private List<BalanceList> balanceList;

        /**
         * A single pubAccount object, held apart from the member list and null when the key is
         * absent.
         */
        @JSONField(name = "pubAccount")
        private PubAccountBalance pubAccountBalance;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getPages() {
            return pages;
        }

        public void setPages(String pages) {
            this.pages = pages;
        }

        public String getCurPage() {
            return curPage;
        }

        public void setCurPage(String curPage) {
            this.curPage = curPage;
        }

        public List<BalanceList> getBalanceList() {
            return balanceList;
        }

        public void setBalanceList(List<BalanceList> balanceList) {
            this.balanceList = balanceList;
        }

        public PubAccountBalance getPubAccountBalance() {
            return pubAccountBalance;
        }

        public void setPubAccountBalance(PubAccountBalance pubAccountBalance) {
            this.pubAccountBalance = pubAccountBalance;
        }
    }

    /**
     * Holds the pubLogo, pubBalance and pubName strings of the pubAccount JSON object with no
     * conversion; pubBalance stays text.
     */
    public static class PubAccountBalance {
        @JSONField(name = "pubLogo")
        private String pubLogo;

        @JSONField(name = "pubBalance")
        private String pubBalance;

        @JSONField(name = "pubName")
        private String pubName;

        public String getPubLogo() {
            return pubLogo;
        }

        public void setPubLogo(String pubLogo) {
            this.pubLogo = pubLogo;
        }

        public String getPubBalance() {
            return pubBalance;
        }

        public void setPubBalance(String pubBalance) {
            this.pubBalance = pubBalance;
        }

        public String getPubName() {
            return pubName;
        }

        public void setPubName(String pubName) {
            this.pubName = pubName;
        }
    }

    /**
     * 列表
     */
    public static class BalanceList implements BaseRecyclerItem {

        @JSONField(name = "qid")
        private String qid;

        @JSONField(name = "vpId")
        private String vpId;

        @JSONField(name = "teamId")
        private String teamId;

        @JSONField(name = "nickInTeam")
        private String nickInTeam;

        /**
         * Balance is a String, so its sign and decimal places are whatever the JSON sends, and
         * summing rows requires parsing each one.
         */
        @JSONField(name = "balance")
        private String balance;

        @JSONField(name = "imageUrl")
        private String imageUrl;

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public String getVpId() {
            return vpId;
        }

        public void setVpId(String vpId) {
            this.vpId = vpId;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getNickInTeam() {
            return nickInTeam;
        }

        public void setNickInTeam(String nickInTeam) {
            this.nickInTeam = nickInTeam;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Every BalanceList starts with the value 2, which getDataType returns until setDataType
         * replaces it.
         */
        private int dataType = 2;

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        @Override
        public int getDataType() {
            return dataType;
        }
    }

}
