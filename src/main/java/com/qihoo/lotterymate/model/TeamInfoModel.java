/*
 * Holds one team's profile as parsed from JSON: identity, logo, dates, location, several flags,
 * counters, admin, role and membership state codes, invite texts and an honour list. Each
 * @JSONField names the JSON key for its field, so the m-prefixed fields still bind to plain keys
 * such as teamName. Nothing here validates or converts, and the getters return exactly what was
 * parsed or set. The class also acts as a list item through getDataType, and instances can go
 * through Java serialization.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;
import java.util.List;

/**
 * 获取球队信息实体
 */
public class TeamInfoModel implements IModel, Serializable, BaseRecyclerItem {

    private int dataType = 1;

    @JSONField(name = "teamId")
    private String mTeamId;

    @JSONField(name = "teamName")
    private String mTeamName;

    @JSONField(name = "teamLogo")
    private String mTeamLogo;

    /**
     * teamBirth and createTime are kept as unparsed strings, and no date parsing or format check
     * happens in this class.
     */
    @JSONField(name = "teamBirth")
    private String mTeamBirth; //俱乐部成立日期

    @JSONField(name = "createTime")
    private String mCreateTime;

    @JSONField(name = "location")
    private String mLocation;

    @JSONField(name = "verifyFlag")
    private String mVerifyFlag;

    @JSONField(name = "teamSlogan")
    private String mTeamSlogan;

    /**
     * Player count is a String, while totalMatches, totalHonour and totalComment are ints, so
     * callers must parse it before any arithmetic.
     */
    @JSONField(name = "totalPlayers")
    private String mTotalPlayers;

    @JSONField(name = "virtualFlag")
    private String mVirtualFlag;

    @JSONField(name = "teamLeader")
    private String mTeamLeader;

    @JSONField(name = "auditFlag")
    private String mAuditFlag;

    /**
     * Int counters stay 0 when their key is missing, so a real 0 cannot be told apart from an
     * absent value.
     */
    @JSONField(name = "totalMatches")
    private int totalMatches;

    @JSONField(name = "totalHonour")
    private int totalHonour;

    @JSONField(name = "totalComment")
    private int totalComment;

    @JSONField(name = "familyPhoto")
    private String familyPhoto;   //合影照

    @JSONField(name = "admin")
    private int admin;
    /* 主页队名下面显示的角色职务：
     * 11 球队创建者， 12 球队管理员
     * 21 球队球队长   22 副队长 23 领队 24 教练
     * 31 后卫 32 中场 33 前锋
     * 40 门将 43 后卫门将 44 中场门将 45 前锋门将
     * 50 无职务
     */
    @JSONField(name = "role")
    private int role;

    /* 我的球队列表的状态,
     * 0 申请中, 1 正式队员, 2 拒绝成为队员
     */
    @JSONField(name = "state")
    private int state;

    @JSONField(name = "mainTitle")
    private String mainTitle;   //邀请更多 - 主标题

    @JSONField(name = "subTitle")
    private String subTitle;   //邀请更多 - 副标题

    @JSONField(name = "teamUrl")
    private String teamUrl;   //邀请更多 - url

    @JSONField(name = "inviteMainTitle")
    private String inviteMainTitle;   //分享邀请 - 主标题

    @JSONField(name = "inviteSubTitle")
    private String inviteSubTitle;   //分享邀请 - 副标题

    public String getFamilyPhoto() {
        return familyPhoto;
    }

    public void setFamilyPhoto(String familyPhoto) {
        this.familyPhoto = familyPhoto;
    }

    public int getTotalHonour() {
        return totalHonour;
    }

    public void setTotalHonour(int totalHonour) {
        this.totalHonour = totalHonour;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    /**
     * The annotation is separated by a blank line but still applies to the next declaration, so
     * key honour fills honors.
     */
    @JSONField(name = "honour")

    private List<Honor> honors;

    public List<Honor> getHonors() {
        return honors;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getHonors. Java serialization of this model writes the list too, so its elements must be
     * serializable as well.
     */
    public void setHonors(List<Honor> honors) {
        this.honors = honors;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public String getTeamLogo() {
        return mTeamLogo;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getVerifyFlag() {
        return mVerifyFlag;
    }

    public String getTeamSlogan() {
        return mTeamSlogan;
    }

    public String getTotalPlayers() {
        return mTotalPlayers;
    }

    public String getVirtualFlag() {
        return mVirtualFlag;
    }

    public String getTeamLeader() {
        return mTeamLeader;
    }

    public String getAuditFlag() {
        return mAuditFlag;
    }


    public void setTeamId(String teamId) {
        mTeamId = teamId;
    }

    public void setTeamName(String teamName) {
        mTeamName = teamName;
    }

    public void setTeamLogo(String teamLogo) {
        mTeamLogo = teamLogo;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setVerifyFlag(String verifyFlag) {
        mVerifyFlag = verifyFlag;
    }

    public void setTeamSlogan(String teamSlogan) {
        mTeamSlogan = teamSlogan;
    }

    public void setTotalPlayers(String totalPlayers) {
        mTotalPlayers = totalPlayers;
    }

    public void setVirtualFlag(String virtualFlag) {
        mVirtualFlag = virtualFlag;
    }

    public void setTeamLeader(String teamLeader) {
        mTeamLeader = teamLeader;
    }

    public void setAuditFlag(String auditFlag) {
        mAuditFlag = auditFlag;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        this.totalMatches = totalMatches;
    }

    /**
     * Returns the raw role code with no mapping. A code outside the table above passes through
     * unchanged, and an absent key gives 0.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the raw state code. An absent key also yields 0, the same value as the applying
     * state.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTeamBirth() {
        return mTeamBirth;
    }

    public void setTeamBirth(String teamBirth) {
        mTeamBirth = teamBirth;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTeamUrl() {
        return teamUrl;
    }

    public void setTeamUrl(String teamUrl) {
        this.teamUrl = teamUrl;
    }

    public String getInviteMainTitle() {
        return inviteMainTitle;
    }

    public void setInviteMainTitle(String inviteMainTitle) {
        this.inviteMainTitle = inviteMainTitle;
    }

    public String getInviteSubTitle() {
        return inviteSubTitle;
    }

    public void setInviteSubTitle(String inviteSubTitle) {
        this.inviteSubTitle = inviteSubTitle;
    }

    /**
     * Returns admin as parsed, 0 when absent, and this class gives the value no meaning.
     */
    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    /**
     * Returns the stored type, 1 unless setDataType changed it.
     */
    @Override
    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
