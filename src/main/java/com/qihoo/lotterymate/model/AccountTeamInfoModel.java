/*
 * Holds one account's profile as it belongs to a team, filled from a JSON reply whose keys
 * fastjson maps onto the fields through their @JSONField names. Besides the xCode and xMessage
 * status pair, it carries identity (user name, image, sex, qid), the in-team nickname, and body
 * and playing details kept as strings. Every accessor reads or writes its field directly except
 * getBirthday.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class AccountTeamInfoModel implements IModel {
    /**
     * Defaults to 0, so a reply without xCode reads as code 0.
     */
    @JSONField(name = "xCode")
    private int code = 0;
    @JSONField(name = "xMessage")
    private String message;
    @JSONField(name = "userName")
    private String mUsername;
    @JSONField(name = "imageUrl")
    private String mImageUrl;
    @JSONField(name = "sex")
    private String mSex;
    @JSONField(name = "qid")
    private String mQid;
    /**
     * Kept as the raw integer from the nFlag key; no accessor here interprets its values.
     */
    @JSONField(name = "nFlag")
    private int mNflag;
    @JSONField(name = "nickInTeam")
    private String mNickInTeam;
    @JSONField(name = "feature")
    private String mFeature;
    /**
     * ChangePositionModel.formatRequestParams sends updates under this same specialPositions key.
     */
    @JSONField(name = "specialPositions")
    private String mSpecialPositions;
    /**
     * Height, weight and birthday stay as the server's strings; no unit or format is parsed here.
     */
    @JSONField(name = "height")
    private String mHeight;
    @JSONField(name = "weight")
    private String mWeight;
    @JSONField(name = "birthday")
    private String mBirthday;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String mSex) {
        this.mSex = mSex;
    }

    public String getQid() {
        return mQid;
    }

    public void setQid(String mQid) {
        this.mQid = mQid;
    }

    public int getNflag() {
        return mNflag;
    }

    public void setNflag(int mNflag) {
        this.mNflag = mNflag;
    }

    public String getNickInTeam() {
        return mNickInTeam;
    }

    public void setNickInTeam(String mNickInTeam) {
        this.mNickInTeam = mNickInTeam;
    }

    public String getFeature() {
        return mFeature;
    }

    public void setFeature(String mFeature) {
        this.mFeature = mFeature;
    }

    public String getSpecialPositions() {
        return mSpecialPositions;
    }

    public void setSpecialPositions(String mSpecialPositions) {
        this.mSpecialPositions = mSpecialPositions;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String mHeight) {
        this.mHeight = mHeight;
    }

    public String getWeight() {
        return mWeight;
    }

    public void setWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    /**
     * Turns both null and empty into "", so callers can show or compare the value without a null
     * check; any non-empty value comes back unchanged.
     */
    public String getBirthday() {
        return TextUtils.isEmpty(mBirthday) ? "" : mBirthday;
    }

    public void setBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }
}
