/*
 * Holds one page of praise entries: fastjson fills the list from the response key "list", while
 * the paging fields come from PageModel.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 贴子点赞列表的一页
 */
public class PraiseListModel extends PageModel {

    @JSONField(name = "list")
    private List<PraiseListItem> list;

    public List<PraiseListItem> getList() {
        return list;
    }

    public void setList(List<PraiseListItem> list) {
        this.list = list;
    }
}
