/*
 * Adds page, pageSize and total to the inherited code and message, and derives the page count from
 * the last two.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 分页列表的公共部分: 页码、每页条数、总条数
 */
public class PageModel extends AppCommenModel {

    @JSONField(name = "page")
    private int page;
    @JSONField(name = "pageSize")
    private int pageSize;
    @JSONField(name = "total")
    private int total;

    /**
     * get total page
     */
    public int getTotalPage() {
        // The result is 0 when pageSize or total is 0, and this check also keeps the division from
        // running with a zero divisor.
        int totalPage = 0;
        if (pageSize != 0 && total != 0) {
            // Rounds up: total 25 with pageSize 10 gives 2 + 1 = 3 pages, and total 20 gives
            // exactly 2.
            totalPage = total / pageSize + (total % pageSize != 0 ? 1 : 0);
        }
        return totalPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
