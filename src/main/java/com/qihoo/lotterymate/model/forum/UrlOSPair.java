/*
 * Fastjson maps JSON key "o" to urlO and "s" to urlS. The fields are package-private, so code in
 * this package can also read or write them directly without the accessors.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * <br>功能简述:用来描述一对图片的原图和缩略图的地址
 */
public class UrlOSPair {

    @JSONField(name = "o")
    String urlO;
    @JSONField(name = "s")
    String urlS;

    public String getUrlO() {
        return urlO;
    }

    public void setUrlO(String uO) {
        urlO = uO;
    }

    public String getUrlS() {
        return urlS;
    }

    public void setUrlS(String str) {
        urlS = str;
    }
}
