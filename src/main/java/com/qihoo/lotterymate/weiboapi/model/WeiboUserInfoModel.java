/*
 * Data holder for a Weibo user, filled through fastjson. Each field's JSONField annotation maps it
 * to a JSON key, so the id, screen_name, avatar_large and gender values of a user response land in
 * these string fields, with plain getters and setters.
 */
package com.qihoo.lotterymate.weiboapi.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 微博用户信息
 */
public class WeiboUserInfoModel {

    @JSONField(name = "id")
    private String id;

    @JSONField(name = "screen_name")
    private String screenName;

    @JSONField(name = "avatar_large")
    private String avatarLarge;

    @JSONField(name = "gender")
    private String gender;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
