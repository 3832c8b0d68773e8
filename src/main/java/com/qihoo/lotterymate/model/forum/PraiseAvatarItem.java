/*
 * Holds a liker's qid, avatar address and name, plus a dataType that lets the same list also hold
 * the ellipsis entry.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 贴子详情中点赞人的头像
 */
public class PraiseAvatarItem implements BaseRecyclerItem {

    @JSONField(name = "qid")
    private String qid;
    /**
     * The JSON key is imageUrl while the field and its accessors use imgUrl; the annotation is
     * what binds them.
     */
    @JSONField(name = "imageUrl")
    private String imgUrl;
    @JSONField(name = "userName")
    private String userName;
    // 1：省略号
    private int dataType;

    @Override
    public int getDataType() {
        // Returns the stored dataType, which is 0 by default, so parsed avatars count as ordinary
        // rows until something sets the value to 1.
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
