/*
 * Models a paged team finance log reply. xValue becomes a FinanceRecordValue with total, pages and
 * curPage as ints and a record list of RecordLog entries, each a creation time and a message text.
 * RecordLog meets BaseRecyclerItem with a fixed type value.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.List;

/**
 * 球队财务记录
 */

public class TeamFinanceRecordModel extends BaseSimpleModel {


    @JSONField(name = "xValue")
    private FinanceRecordValue mXValue;

    public FinanceRecordValue getXValue() {
        return mXValue;
    }

    public void setXValue(FinanceRecordValue XValue) {
        this.mXValue = XValue;
    }

    public static class FinanceRecordValue {

        /**
         * 总数
         */
        @JSONField(name = "total")
        private int mTotal;

        /**
         * Paging numbers are ints here, so absent keys read as 0; TeamFinanceBalanceModel keeps
         * the same keys as Strings.
         */
        @JSONField(name = "pages")
        private int mPages;

        @JSONField(name = "curPage")
        private int mCurPage;

        /**
         * Null when the reply has no record key, so check it before iterating.
         */
        @JSONField(name = "record")
        private List<RecordLog> mRecord;

        public int getTotal() {
            return mTotal;
        }

        public void setTotal(int total) {
            this.mTotal = total;
        }

        public int getCurPage() {
            return mCurPage;
        }

        public int getPages() {
            return mPages;
        }

        public void setPages(int pages) {
            mPages = pages;
        }

        public void setCurPage(int curPage) {
            this.mCurPage = curPage;
        }

        public List<RecordLog> getRecord() {
            return mRecord;
        }

        public void setRecord(List<RecordLog> record) {
            this.mRecord = record;
        }
    }

    public static class RecordLog implements BaseRecyclerItem {

        /**
         * createTime stays the raw String, with no date parsing or ordering done here.
         */
        @JSONField(name = "createTime")
        private String mCreateTime;

        @JSONField(name = "msgContent")
        private String mMsgContent;

        public String getMsgContent() {
            return mMsgContent;
        }

        public void setMsgContent(String msgContent) {
            this.mMsgContent = msgContent;
        }

        public String getCreateTime() {
            return mCreateTime;
        }

        public void setCreateTime(String createTime) {
            this.mCreateTime = createTime;
        }

        /**
         * Every RecordLog reports 0, and no field or setter can change it.
         */
        @Override
        public int getDataType() {
            return 0;
        }
    }
}
