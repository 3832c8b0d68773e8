/*
 * Holds one page of honours together with the viewer's role, read from the curPage, pages, record
 * and role keys; unlike AmateurLeagueListValue it does not implement IModel and is parsed only as
 * a nested value.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 荣誉列表的一页, role 为当前用户在球队中的角色
 */
public class HonorListValue {

    @JSONField(name = "curPage")
    private int curPage;
    @JSONField(name = "pages")
    private int pages;
    /**
     * record is null, not empty, when the key is absent.
     */
    @JSONField(name = "record")
    private List<Honor> record;
    /**
     * role is kept as a raw int that defaults to 0; this class gives its values no meaning.
     */
    @JSONField(name = "role")
    private int role;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<Honor> getRecord() {
        return record;
    }

    public void setRecord(List<Honor> record) {
        this.record = record;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
