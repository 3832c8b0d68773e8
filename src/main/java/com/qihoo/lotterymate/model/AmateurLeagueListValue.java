/*
 * Holds one page of a league list as fastjson reads it from the curPage, pages and record keys.
 * The getters and setters only read and write the fields, so the two counts stay 0 and record
 * stays null when the response leaves out their keys.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

/**
 * 民间联赛列表: one page of leagues.
 */
public class AmateurLeagueListValue implements IModel {

    @JSONField(name = "curPage")
    private int mCurPage;
    @JSONField(name = "pages")
    private int mPages;
    /**
     * record is null, not an empty list, when the key is absent, so callers must check it before
     * iterating.
     */
    @JSONField(name = "record")
    private List<AmateurLeague> mRecord;

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(int curPage) {
        this.mCurPage = curPage;
    }

    public int getPages() {
        return mPages;
    }

    public void setPages(int pages) {
        this.mPages = pages;
    }

    public List<AmateurLeague> getRecord() {
        return mRecord;
    }

    public void setRecord(List<AmateurLeague> record) {
        this.mRecord = record;
    }
}
