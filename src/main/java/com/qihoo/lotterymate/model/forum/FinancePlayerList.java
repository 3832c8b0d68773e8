/*
 * One page of a player list, filled by fastjson from curPage, pages, total and record. The Java
 * field names use an m prefix and differ from these JSON keys, so the JSONField names are what tie
 * the two together. Each record element becomes a FinancePlayerItemModel.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.FinancePlayerItemModel;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.List;

public class FinancePlayerList implements IModel{
    /**
     * curPage : 1
     * record : [{"nick":"user1","isFree":1},{"nick":"user2","isFree":1},{"nick":"user3","isFree":1},{"nick":"user4","isFree":1},{"nick":"user5","isFree":1}]
     * pages : 1
     * total : 5
     */

    @JSONField(name = "curPage")
    private int mCurPage;
    /**
     * Total page count, as opposed to total, which counts records.
     */
    @JSONField(name = "pages")
    private int mPages;
    @JSONField(name = "total")
    private int total;
    /**
     * The JSON key is "record", but the field and its accessors are named mFinancePlayerItemList.
     * The list is null if the key is absent.
     */
    @JSONField(name = "record")
    private List<FinancePlayerItemModel> mFinancePlayerItemList;

    public List<FinancePlayerItemModel> getmFinancePlayerItemList() {
        return mFinancePlayerItemList;
    }

    public void setmFinancePlayerItemList(List<FinancePlayerItemModel> mFinancePlayerItemList) {
        this.mFinancePlayerItemList = mFinancePlayerItemList;
    }

    public int getmCurPage() {
        return mCurPage;
    }

    public void setmCurPage(int mCurPage) {
        this.mCurPage = mCurPage;
    }

    public int getmPages() {
        return mPages;
    }

    public void setmPages(int mPages) {
        this.mPages = mPages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
