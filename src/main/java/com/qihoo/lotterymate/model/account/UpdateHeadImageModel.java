/*
 * Reads the upload result as an xValue object whose imageUrl fills HeadImage; getValue is null
 * when xValue is absent, so check it before reading the address.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.AppCommenModel;

/**
 * 上传头像的返回: 新头像地址
 */
public class UpdateHeadImageModel extends AppCommenModel {

    @JSONField(name = "xValue")
    private HeadImage value;

    public HeadImage getValue() {
        return value;
    }

    public void setValue(HeadImage value) {
        this.value = value;
    }

    /**
     * HeadImage is static, so fastjson can create it without an enclosing UpdateHeadImageModel
     * instance.
     */
    public static class HeadImage {

        @JSONField(name = "imageUrl")
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
