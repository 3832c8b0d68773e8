/*
 * Extends the page fields with auth and one page of PostListItem rows; the getTotalPage it
 * inherits from PageModel uses the total and pageSize mapped there.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 球队动态列表的一页, 以及当前用户在球队中的角色
 */
public class PostListModel extends PageModel {

    /**
     * auth is a raw int that defaults to 0; this class gives its values no meaning.
     */
    @JSONField(name = "auth")
    private int auth;
    @JSONField(name = "list")
    private List<PostListItem> list;

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public List<PostListItem> getList() {
        return list;
    }

    public void setList(List<PostListItem> list) {
        this.list = list;
    }
}
