/*
 * Describes one binding of the account through srctype and nickname strings mapped by fastjson,
 * and ValueOfLogin carries it under its bind key.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户绑定信息
 */
public class BindModel {

    @JSONField(name = "srctype")
    private String srctype;

    @JSONField(name = "nickname")
    private String nickname;

    public String getSrctype() {
        return srctype;
    }

    public void setSrctype(String srctype) {
        this.srctype = srctype;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
