/*
 * The value part of a login reply, holding qid, username, imageUrl, password, status, solt,
 * regtime and zqt values plus a nested BindModel under the bind key. fastjson fills each field
 * from its annotated key, and imageUrl, username and password land in fields named imgUrl,
 * userName and passWord, so the Java names do not match the JSON. No field is read or checked
 * here.
 */
package com.qihoo.lotterymate.model.account;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户登录结果
 */
public class ValueOfLogin {
    @JSONField(name = "bind")
    private BindModel bind;

    @JSONField(name = "imageUrl")
    private String imgUrl;

    @JSONField(name = "qid")
    private String qid;

    @JSONField(name = "username")
    private String userName;

    @JSONField(name = "password")
    private String passWord;

    /**
     * An int, so an absent key reads as 0.
     */
    @JSONField(name = "status")
    private int status;

    /**
     * Filled only from the key spelled solt exactly; changing the annotation value would stop the
     * field being filled.
     */
    @JSONField(name = "solt")
    private String solt;

    @JSONField(name = "regtime")
    private String regtime;

    @JSONField(name = "zqt")
    private String zqt;

    public BindModel getBind() {
        return bind;
    }

    public void setBind(BindModel bind) {
        this.bind = bind;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSolt() {
        return solt;
    }

    public void setSolt(String solt) {
        this.solt = solt;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getZqt() {
        return zqt;
    }

    public void setZqt(String zqt) {
        this.zqt = zqt;
    }

}
