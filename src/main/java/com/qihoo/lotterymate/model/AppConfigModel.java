/*
 * Carries the online configuration that fastjson builds from three JSON objects: quizConf, adConf
 * and popConf, each mapped onto its own nested class. Each nested object is null when its key is
 * missing, so readers must check it before calling isShow. PopConf declares no fields of its own
 * and takes show, img, linkType and link from BootAdConf, so the same keys fill both kinds of ad.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

/**
 * 在线参数配置: 开机广告, 弹窗, 竞猜入口
 */
public class AppConfigModel implements IModel {

    @JSONField(name = "quizConf")
    private QuizConf quizConf;
    @JSONField(name = "adConf")
    private BootAdConf adConf;
    /**
     * popConf is declared as PopConf, a subclass of BootAdConf, so getPopConf returns the subclass
     * type even though the fields are the same.
     */
    @JSONField(name = "popConf")
    private PopConf popConf;

    public QuizConf getQuizConf() {
        return quizConf;
    }

    public void setQuizConf(QuizConf quizConf) {
        this.quizConf = quizConf;
    }

    public BootAdConf getAdConf() {
        return adConf;
    }

    public void setAdConf(BootAdConf adConf) {
        this.adConf = adConf;
    }

    public PopConf getPopConf() {
        return popConf;
    }

    public void setPopConf(PopConf popConf) {
        this.popConf = popConf;
    }

    /**
     * 竞猜彩池入口
     */
    public static class QuizConf {
        /**
         * show defaults to false, so a QuizConf whose key is missing reads as not shown.
         */
        @JSONField(name = "show")
        private boolean show;
        @JSONField(name = "url")
        private String url;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * 开机广告
     */
    public static class BootAdConf {
        @JSONField(name = "show")
        private boolean show;
        @JSONField(name = "img")
        private String img;
        /**
         * linkType is kept as a raw int that defaults to 0; this class gives its values no
         * meaning, and link is stored beside it without any check.
         */
        @JSONField(name = "linkType")
        private int linkType;
        @JSONField(name = "link")
        private String link;

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getLinkType() {
            return linkType;
        }

        public void setLinkType(int linkType) {
            this.linkType = linkType;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * 弹窗广告, 与开机广告字段相同
     */
    public static class PopConf extends BootAdConf {
    }
}
