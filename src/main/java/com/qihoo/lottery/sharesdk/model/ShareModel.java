package com.qihoo.lottery.sharesdk.model;

/**
 * 分享内容基类, 各渠道共用的描述文字
 */
public abstract class ShareModel {

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
