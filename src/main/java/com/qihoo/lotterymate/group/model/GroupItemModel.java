/*
 * Holds a group's details parsed from JSON: id, title, description, icon and background image
 * URLs, member and post counts, plus a result code and message. The static formatRequestParms
 * builds a request map that holds only the group id under gid. The two description getters return
 * fixed label text for the counts.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.HashMap;

public class GroupItemModel implements IModel{

    /**
     * The JSON key gid is also the request key held in GID below.
     */
    @JSONField(name = "gid")
    private String id;
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "content")
    private String content; //描述
    @JSONField(name = "icon")
    private String imgUrl; //头像
    @JSONField(name = "img")
    private String imgBgUrl; //背景图
    @JSONField(name = "num")
    private int peopleNo;//成员
    @JSONField(name = "m_num")
    private int postsNo;//帖子

    @JSONField(name = "xCode")
    private int code;
    @JSONField(name = "xMessage")
    private String message;
    
    private static final String GID = "gid";
    
    /***************************** logic methods ************************************/
    public static HashMap<String, String> formatRequestParms(String gId){
    	// A null gId is stored as a null value, since HashMap accepts null values.
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put(GID, gId);
    	return map;
    }
    
    /*************************** getters & setters **********************************/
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

    public String getImgBgUrl() {
        return imgBgUrl;
    }

    public void setImgBgUrl(String imgBgUrl) {
        this.imgBgUrl = imgBgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPeopleNo() {
        return peopleNo;
    }

    public void setPeopleNo(int peopleNo) {
        this.peopleNo = peopleNo;
    }

    public int getPostsNo() {
        return postsNo;
    }

    public void setPostsNo(int postsNo) {
        this.postsNo = postsNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPeopleDes(){
        // Returns fixed label text that does not depend on peopleNo.
        return "人数";
    }
    
    public String getPostsDes(){
        // Returns fixed label text that does not depend on postsNo.
        return "贴子";
    }
}
