/*
 * Wraps the comment list response: fastjson reads the "xValue" object into a ReplayListValue, next
 * to the common fields of AppCommenModel.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 球队贴子评论列表
 */
public class ReplayListModel extends AppCommenModel {

    /**
     * The field is named value but is bound to the JSON key "xValue".
     */
    @JSONField(name = "xValue")
    private ReplayListValue value;

    public ReplayListValue getValue() {
        return value;
    }

    public void setValue(ReplayListValue value) {
        this.value = value;
    }
}
