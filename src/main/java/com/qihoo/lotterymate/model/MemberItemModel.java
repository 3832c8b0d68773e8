/*
 * Holds one team member's profile and match figures as parsed from JSON, plus two fields kept on
 * the client. Each annotated field is filled from the JSON key named in its JSONField annotation,
 * so renaming a Java field keeps working while changing a key name does not. The checked flag
 * holds selection state, and dataType is the item type that getDataType hands to whatever consumes
 * BaseRecyclerItem. Because the class is Serializable, the whole object, including checked and
 * dataType, can pass through Java serialization.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;

/**
 * 球员信息实体
 */
public class MemberItemModel implements IModel, BaseRecyclerItem, Serializable {

    /**
     * Fixed serial version; changing it makes previously serialized instances fail to deserialize
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    @JSONField(name = "signIn")
    private String signIn;
    @JSONField(name = "signUp")
    private String signUp;
    @JSONField(name = "qid")
    private String mQid;
    @JSONField(name = "userName")
    private String mUserName;
    @JSONField(name = "imageUrl")
    private String mImageUrl;
    @JSONField(name = "sex")
    private String mSex;
    @JSONField(name = "role")
    private int mRole;
    @JSONField(name = "nickInTeam")
    private String mNickInTeam;
    @JSONField(name = "feature")
    private String mFeature;
    @JSONField(name = "assignedNumber")
    private String mAssignedNumber;
    @JSONField(name = "assignedPosition")
    private String mAssignedPosition;
    /**
     * On-pitch and pigeon counts arrive as strings, while goals and assists are ints, so callers
     * must parse these two before doing arithmetic.
     */
    @JSONField(name = "onPitchTimes")
    private String mOnPitchTimes;
    @JSONField(name = "pigeonTimes")
    private String mPigeonTimes;
    @JSONField(name = "goals")
    private int mGoals;
    @JSONField(name = "assists")
    private int mAssists;
    @JSONField(name = "generalPoints")
    private String mGeneralPoints;

    /**
     * Has no JSONField annotation and starts false on each new instance; setChecked changes it for
     * selection.
     */
    private boolean checked = false;
    /**
     * Stays 0 when the no-argument constructor builds the object; only the one-argument
     * constructor sets another value, and no setter exists.
     */
    private int dataType = 0;

    /**
     * Builds an empty item tagged with a given item type. For example, new MemberItemModel(1)
     * makes getDataType return 1 while every profile field stays null or 0.
     */
    public MemberItemModel(int dataType) {
        this.dataType = dataType;
    }

    public MemberItemModel() {
    }

    public String getSignUp() {
        return signUp;
    }

    public void setSignUp(String signUp) {
        this.signUp = signUp;
    }

    public String getSignIn() {
        return signIn;
    }

    public void setSignIn(String signIn) {
        this.signIn = signIn;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getQid() {
        return mQid;
    }

    public void setQid(String qid) {
        mQid = qid;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getNickInTeam() {
        return mNickInTeam;
    }

    public void setNickInTeam(String nickInTeam) {
        mNickInTeam = nickInTeam;
    }

    public String getFeature() {
        return mFeature;
    }

    public void setFeature(String feature) {
        mFeature = feature;
    }

    public String getAssignedNumber() {
        return mAssignedNumber;
    }

    public void setAssignedNumber(String assignedNumber) {
        mAssignedNumber = assignedNumber;
    }

    public String getAssignedPosition() {
        return mAssignedPosition;
    }

    public void setAssignedPosition(String assignedPosition) {
        mAssignedPosition = assignedPosition;
    }

    public String getOnPitchTimes() {
        return mOnPitchTimes;
    }

    public void setOnPitchTimes(String onPitchTimes) {
        mOnPitchTimes = onPitchTimes;
    }

    public String getPigeonTimes() {
        return mPigeonTimes;
    }

    public void setPigeonTimes(String pigeonTimes) {
        mPigeonTimes = pigeonTimes;
    }

    public int getGoals() {
        return mGoals;
    }

    public void setGoals(int goals) {
        mGoals = goals;
    }

    public int getAssists() {
        return mAssists;
    }

    public void setAssists(int assists) {
        mAssists = assists;
    }

    public String getGeneralPoints() {
        return mGeneralPoints;
    }

    public void setGeneralPoints(String generalPoints) {
        mGeneralPoints = generalPoints;
    }

    /**
     * Returns the type fixed at construction, which lets one list mix member rows with rows of
     * other types.
     */
    @Override
    public int getDataType() {
        return dataType;
    }

}
