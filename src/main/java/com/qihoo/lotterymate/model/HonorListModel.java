/*
 * Wraps the honour list page that fastjson reads from the xValue key; code and message come from
 * the inherited common fields.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 荣誉列表
 */
public class HonorListModel extends ManageCommenModel {

    @JSONField(name = "xValue")
    private HonorListValue value;

    public HonorListValue getValue() {
        return value;
    }

    public void setValue(HonorListValue value) {
        this.value = value;
    }
}
