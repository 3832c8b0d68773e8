/*
 * Holds one page of team search results parsed by fastjson: the current page, the page count, the
 * total and the list of TeamInfoModel records. The accessors map directly onto the annotated
 * fields. The three counters start at 0, so a response without those keys leaves them at 0. The
 * record list stays null until it is set.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;
import java.util.List;

public class FootballSearchList implements IModel,Serializable{

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getPages() {
        return mPages;
    }

    public void setPages(int pages) {
        this.mPages = pages;
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        this.mCurPage = curPage;
    }

    public List<TeamInfoModel> getRecord() {
        return record;
    }

    public void setRecord(List<TeamInfoModel> record) {
        this.record = record;
    }

    @JSONField(name = "curPage")
    private int mCurPage = 0;
    @JSONField(name = "pages")
    private int mPages=0;
    @JSONField(name = "total")
    private int mTotal = 0;

    @JSONField(name = "record")
    private List<TeamInfoModel> record;
}
