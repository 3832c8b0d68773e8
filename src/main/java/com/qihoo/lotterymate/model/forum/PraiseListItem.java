/*
 * One user entry in a praise list, filled by fastjson from qid, imageUrl, userName and
 * teamNickName. It implements BaseRecyclerItem so it can sit in a recycler list. Its data type is
 * fixed.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

public class PraiseListItem implements BaseRecyclerItem{


    /**
     * qid : 123456
     * imageUrl :
     * userName : user1
     * teamNickName : user1
     */

    @JSONField(name = "qid")
    private String qid;
    /**
     * The sample in the field comment shows imageUrl empty, so display code should expect an empty
     * string.
     */
    @JSONField(name = "imageUrl")
    private String imageUrl;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "teamNickName")
    private String teamNickName;

    /**
     * Returns the constant 0, so every instance reports the same data type.
     */
    @Override
    public int getDataType() {
        return 0;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTeamNickName() {
        return teamNickName;
    }

    public void setTeamNickName(String teamNickName) {
        this.teamNickName = teamNickName;
    }
}
