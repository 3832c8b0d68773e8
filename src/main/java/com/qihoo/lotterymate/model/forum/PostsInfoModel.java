/*
 * Wraps one post detail read from xValue on top of the inherited code and message; value is null
 * when the key is absent.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 球队贴子详情
 */
public class PostsInfoModel extends AppCommenModel {

    @JSONField(name = "xValue")
    private PostsInfoValue value;

    public PostsInfoValue getValue() {
        return value;
    }

    public void setValue(PostsInfoValue value) {
        this.value = value;
    }
}
