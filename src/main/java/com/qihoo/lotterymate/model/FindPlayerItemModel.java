/*
 * Holds one player entry from a player search, filled by fastjson from a JSON object whose keys
 * are the names in the @JSONField annotations, not the Java field names. The getters and setters
 * only read and write those fields. getDataType gives every instance the same recycler view type,
 * 0.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

public class FindPlayerItemModel implements BaseRecyclerItem{

   /**
    * fastjson binds each field by the annotated key, so renaming a Java field leaves the JSON
    * mapping intact. The accessor names keep the m prefix, as in getmQid, and callers depend on
    * those exact names.
    */
   @JSONField(name = "qid")
    String mQid;
    @JSONField(name = "userName")
    String mUserName;//球员名字
    @JSONField(name = "nickInTeam")
    String mTeamNickName;//球队里名字
    @JSONField(name = "imageUrl")
    String mImageUrl;//头像
    @JSONField(name = "assignedPosition")
    String mTeamPosition;//球员位置
    @JSONField(name = "teamLogo")
    String mTeamLogImage;//球队logo
    @JSONField(name ="sex" )
    String sex;//球员性别
    @JSONField(name = "teamId")
    String mTeamId;//球队id
    @JSONField(name = "teamName")
    String mTeamName;//球队名字

    public String getmTeamName() {
        return mTeamName;
    }

    public void setmTeamName(String mTeamName) {
        this.mTeamName = mTeamName;
    }

    public String getmTeamId() {
        return mTeamId;
    }

    public void setmTeamId(String mTeamId) {
        this.mTeamId = mTeamId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getmTeamLogImage() {
        return mTeamLogImage;
    }

    public void setmTeamLogImage(String mTeamLogImage) {
        this.mTeamLogImage = mTeamLogImage;
    }

    public String getmQid() {
        return mQid;
    }

    public void setmQid(String mQid) {
        this.mQid = mQid;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmTeamNickName() {
        return mTeamNickName;
    }

    public void setmTeamNickName(String mTeamNickName) {
        this.mTeamNickName = mTeamNickName;
    }

    public String getmTeamPosition() {
        return mTeamPosition;
    }

    public void setmTeamPosition(String mTeamPosition) {
        this.mTeamPosition = mTeamPosition;
    }

    @Override
    public int getDataType() {
        // The type is constant for all items, so an adapter that switches on getDataType shows
        // every player with one layout.
        return 0;
    }
}
