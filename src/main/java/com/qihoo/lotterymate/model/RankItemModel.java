/*
 * Holds one player's row in a ranking list as read from JSON. It covers identity (qid, name, image
 * URL, sex, role), team details (nickname, assigned number and position), match counts and body
 * data. Each private field is bound to its JSON key by a JSONField annotation and exposed through
 * a getter and setter whose names keep the m prefix, such as getmHeight. The class meets
 * BaseRecyclerItem only through getDataType, which returns a fixed value.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

/**
 * 排行item
 */

public class RankItemModel implements BaseRecyclerItem{


    /**
     * Nothing here checks qid for null or empty, so any lookup by id must handle both cases.
     */
    @JSONField(name = "qid")
    private String mQid;

    @JSONField(name = "userName")
    private String mUserName;

    @JSONField(name = "imageUrl")
    private String mImageUrl;

    @JSONField(name = "sex")
    private String mSex;

    /**
     * Role is an int, so a reply without the role key leaves it at the Java default of 0.
     */
    @JSONField(name = "role")
    private int mRole;

    @JSONField(name = "nickInTeam")
    private String mNickInTeam;

    @JSONField(name = "assignedNumber")
    private String mAssignedNumber;

    @JSONField(name = "assignedPosition")
    private String mAssignedPosition;

    /**
     * onPitchTimes and pigeonTimes stay Strings exactly as delivered, so a caller doing arithmetic
     * must parse them and handle null or non-numeric text.
     */
    @JSONField(name = "onPitchTimes")
    private String mOnPitchTimes;

    @JSONField(name = "pigeonTimes")
    private String mPigeonTimes;

    /**
     * Goals and assists are ints: they default to 0 when the key is absent and need no parsing
     * before sorting or summing.
     */
    @JSONField(name = "goals")
    private int mGoals;

    @JSONField(name = "assists")
    private int mAssists;

    @JSONField(name = "shouldPitch")
    private String mShouldPitch;

    /**
     * shouldPitch and onPitchPer are Strings as well, and no ratio is computed here, so onPitchPer
     * is exactly the text the JSON carries.
     */
    @JSONField(name = "onPitchPer")
    private String mOnPitchPer;

    @JSONField(name = "weight")
    private String mWeight;

    @JSONField(name = "height")
    private String mHeight;

    /**
     * Weight, height and birthday are raw Strings, with no unit or date parsing anywhere in this
     * class.
     */
    @JSONField(name = "birthday")
    private String mBirthday;

    public String getmHeight() {
        return mHeight;
    }

    public void setmHeight(String mHeight) {
        this.mHeight = mHeight;
    }

    public String getmWeight() {
        return mWeight;
    }

    public void setmWeight(String mWeight) {
        this.mWeight = mWeight;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public String getmShouldPitch() {
        return mShouldPitch;
    }

    public void setmShouldPitch(String mShouldPitch) {
        this.mShouldPitch = mShouldPitch;
    }

    public String getmOnPitchPer() {
        return mOnPitchPer;
    }

    public void setmOnPitchPer(String mOnPitchPer) {
        this.mOnPitchPer = mOnPitchPer;
    }

    public String getmQid() {
        return mQid;
    }

    public void setmQid(String mQid) {
        this.mQid = mQid;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmSex() {
        return mSex;
    }

    public void setmSex(String mSex) {
        this.mSex = mSex;
    }

    public int getmRole() {
        return mRole;
    }

    public void setmRole(int mRole) {
        this.mRole = mRole;
    }

    public String getmNickInTeam() {
        return mNickInTeam;
    }

    public void setmNickInTeam(String mNickInTeam) {
        this.mNickInTeam = mNickInTeam;
    }

    public String getmAssignedNumber() {
        return mAssignedNumber;
    }

    public void setmAssignedNumber(String mAssignedNumber) {
        this.mAssignedNumber = mAssignedNumber;
    }

    public String getmAssignedPosition() {
        return mAssignedPosition;
    }

    public void setmAssignedPosition(String mAssignedPosition) {
        this.mAssignedPosition = mAssignedPosition;
    }

    public String getmOnPitchTimes() {
        return mOnPitchTimes;
    }

    public void setmOnPitchTimes(String mOnPitchTimes) {
        this.mOnPitchTimes = mOnPitchTimes;
    }

    public String getmPigeonTimes() {
        return mPigeonTimes;
    }

    public void setmPigeonTimes(String mPigeonTimes) {
        this.mPigeonTimes = mPigeonTimes;
    }

    public int getmGoals() {
        return mGoals;
    }

    public void setmGoals(int mGoals) {
        this.mGoals = mGoals;
    }

    public int getmAssists() {
        return mAssists;
    }

    public void setmAssists(int mAssists) {
        this.mAssists = mAssists;
    }

    /**
     * Always reports 0. There is no field or setter behind it, so every instance shares that
     * value.
     */
    @Override
    public int getDataType() {
        return 0;
    }
}
