/*
 * One page of finance records with its paging counters, parsed from JSON, plus a helper that
 * builds the query for a given page.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;
import java.util.List;

public class FinanceListModel implements IModel {

    @JSONField(name = "total")
    private int total;
    @JSONField(name = "pages")
    private int mPages;

    @JSONField(name = "curPage")
    private int mCurPage;

    /**
     * The record key holds this page's entries. The list stays null if the key is absent.
     */
    @JSONField(name = "record")
    private List<FinanceDetailModel> mFinanceDetial;

    public List<FinanceDetailModel> getmFinanceDetial() {
        return mFinanceDetial;
    }

    public void setmFinanceDetial(List<FinanceDetailModel> mFinanceDetial) {
        this.mFinanceDetial = mFinanceDetial;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getmPages() {
        return mPages;
    }

    public void setmPages(int mPages) {
        this.mPages = mPages;
    }

    public int getmCurPage() {
        return mCurPage;
    }

    public void setmCurPage(int mCurPage) {
        this.mCurPage = mCurPage;
    }

    /**
     * Both values are passed through as strings, so the caller must format the page number itself,
     * for example "2". A null keyword is put as a null value.
     */
    public static HashMap<String, String> formatParms(String keyword, String requestPage) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", keyword);
        params.put("curPage", requestPage);
        return params;
    }

}
