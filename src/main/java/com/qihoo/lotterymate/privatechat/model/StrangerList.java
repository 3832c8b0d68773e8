/*
 * One page of stranger messages, typed as IModel so that a download job can hand it back directly;
 * record holds the contacts as ContactItem rows.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

/**
 * 陌生人私信列表的一页。
 */
public class StrangerList implements IModel {
    @JSONField(name = "pages")
    private int pages;
    @JSONField(name = "curPage")
    private int curPage;
    /**
     * Null when the response has no "record" key, so callers should check before iterating.
     */
    @JSONField(name = "record")
    private List<ContactItem> record;

    public int getPages() {
        return pages;
    }
    public void setPages(int pages) {
        this.pages = pages;
    }
    public int getCurPage() {
        return curPage;
    }
    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
    public List<ContactItem> getRecord() {
        return record;
    }
    public void setRecord(List<ContactItem> record) {
        this.record = record;
    }
}
