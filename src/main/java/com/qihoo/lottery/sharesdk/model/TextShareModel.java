package com.qihoo.lottery.sharesdk.model;

/**
 * 文本分享
 */
public class TextShareModel extends ShareModel {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
