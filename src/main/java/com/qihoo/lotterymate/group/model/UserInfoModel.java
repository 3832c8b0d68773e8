/*
 * Holds a user's profile and statistics as fastjson reads them from keys such as AtteNum, FansNum
 * and WinShareNum. Two values are derived rather than read. averagePrizeRatio is recomputed on
 * every read as prizeNum divided by shareOrderNum, and the result is stored back in the field.
 * isAttentioned is set from the attention number each time setAttention is called. Every other
 * accessor simply reads or writes its field.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.model.UserDataModel;
import com.qihoo.lotterymate.server.model.IModel;

public class UserInfoModel implements IModel {

    @JSONField(name = "imageUrl")
    private String headImageUrl;
    @JSONField(name = "sex")
    private String gender;
    @JSONField(name = "userName")
    private String userName;
    /**
     * Nested UserDataModel.BaseInfo read from the baseinfo key and returned as held.
     */
    @JSONField(name = "baseinfo")
    private UserDataModel.BaseInfo mBaseInfo;

    @JSONField(name = "AtteNum")
    private int attentionNum;
    @JSONField(name = "FansNum")
    private int fansNum;
    /**
     * Unlike the other counts, the copy count and both money amounts are kept as strings exactly
     * as received.
     */
    @JSONField(name = "CopyNum")
    private String copyOrderNum;
    @JSONField(name = "ShareNum")
    private int shareOrderNum;
    @JSONField(name = "WinShareNum")
    private int prizeNum;
    /**
     * Starts at 0, and getAveragePrizeRatio overwrites it whenever shareOrderNum is non-zero,
     * replacing any value set through the setter.
     */
    @JSONField(name = "")
    private float averagePrizeRatio = 0f;
    @JSONField(name = "WinSumMoney")
    private String prizeSumMoney;
    @JSONField(name = "CopyMoney")
    private String copyOrderMoney;
    @JSONField(name = "Qid")
    private String qid;
    @JSONField(name = "level")
    private String shareOrderLevel;
    @JSONField(name = "Attention")
    private int attention;
    /**
     * joinDays and praiseNum stay 0 when the response gives no value for them.
     */
    @JSONField(name = "join")
    private int joinDays = 0;
    @JSONField(name = "PostsNum")
    private int postsNum;
    /**
     * Has no JSON key of its own. setAttention keeps it in step with attention, but setAttentioned
     * can still change it independently.
     */
    private boolean isAttentioned;
    @JSONField(name = "support")
    private int praiseNum = 0;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getPostsNum() {
        return postsNum;
    }

    public void setPostsNum(int postsNum) {
        this.postsNum = postsNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getShareOrderNum() {
        return shareOrderNum;
    }

    public void setShareOrderNum(int shareOrderNum) {
        this.shareOrderNum = shareOrderNum;
    }

    public int getPrizeNum() {
        return prizeNum;
    }

    public void setPrizeNum(int prizeNum) {
        this.prizeNum = prizeNum;
    }

    public float getAveragePrizeRatio() {
        if (getShareOrderNum() != 0) {
            // Adding 0f makes this a float division, so a prizeNum of 3 over a shareOrderNum of 4
            // gives 0.75 rather than integer 0. When shareOrderNum is 0, the stored value is
            // returned unchanged and no division happens.
            averagePrizeRatio = (0f + getPrizeNum()) / getShareOrderNum();
        }
        return averagePrizeRatio;
    }

    public void setAveragePrizeRatio(float averagePrizeRatio) {
        this.averagePrizeRatio = averagePrizeRatio;
    }

    public String getPrizeSumMoney() {
        return prizeSumMoney;
    }

    public void setPrizeSumMoney(String prizeSumMoney) {
        this.prizeSumMoney = prizeSumMoney;
    }

    public String getCopyOrderNum() {
        return copyOrderNum;
    }

    public void setCopyOrderNum(String copyOrderNum) {
        this.copyOrderNum = copyOrderNum;
    }

    public String getCopyOrderMoney() {
        return copyOrderMoney;
    }

    public void setCopyOrderMoney(String copyOrderMoney) {
        this.copyOrderMoney = copyOrderMoney;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getShareOrderLevel() {
        return shareOrderLevel;
    }

    public void setShareOrderLevel(String shareOrderLevel) {
        this.shareOrderLevel = shareOrderLevel;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
        // 0 means not followed. Any other value, including a negative one, sets the flag to true.
        if (attention == 0) {
            setAttentioned(false);
        } else {
            setAttentioned(true);
        }
    }

    public int getJoinDays() {
        return joinDays;
    }

    public void setJoinDays(int joinDays) {
        this.joinDays = joinDays;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isAttentioned() {
        return isAttentioned;
    }

    public void setAttentioned(boolean isAttentioned) {
        this.isAttentioned = isAttentioned;
    }

    public UserDataModel.BaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    public void setBaseInfo(UserDataModel.BaseInfo basicInfo) {
        this.mBaseInfo = basicInfo;
    }
}
