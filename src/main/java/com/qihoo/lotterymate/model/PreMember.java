/*
 * Holds one member entry read from JSON: identity, team role and nickname, assigned number and
 * position, feature, and sign-up and ask-off values kept as strings. Two flags not tied to JSON
 * keys, isTitle and isEnd, both start false and are changed only by their setters. Unlike
 * MemberItemModel, it implements no interfaces, so it is neither an IModel nor Serializable.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;

public class PreMember {
	
	@JSONField(name = "qid")
	private  String qid;
	
	/**
	 * Field names differ from the JSON keys here: userName fills username and imageUrl fills
	 * imgUrl.
	 */
	@JSONField(name = "userName")
	private  String username;
	
	@JSONField(name = "imageUrl")
	private  String imgUrl;
	
	@JSONField(name = "sex")
	private  String sex;
	
	/**
	 * Role is an int and stays 0 when the JSON omits it.
	 */
	@JSONField(name = "role")
	private  int role;
	
	
	@JSONField(name = "nickInTeam")
	private  String nickInTeam;
	
	@JSONField(name = "assignedNumber")
	private  String assignedNumber;
	
	@JSONField(name = "assignedPosition")
	private  String assignedPosition;
	
	@JSONField(name = "feature")
	private  String feature;
	
	/**
	 * signUp and askOff are kept as raw strings, and nothing here interprets their values.
	 */
	@JSONField(name = "signUp")
	private  String signUp;
	
	@JSONField(name = "askOff")
	private  String askOff;
	
	private boolean isTitle = false;
	private boolean isEnd = false;
	
	
	
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	public boolean isEnd() {
		return isEnd;
	}
	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}


	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getNickInTeam() {
		return nickInTeam;
	}
	public void setNickInTeam(String nickInTeam) {
		this.nickInTeam = nickInTeam;
	}
	public String getAssignedNumber() {
		return assignedNumber;
	}
	public void setAssignedNumber(String assignedNumber) {
		this.assignedNumber = assignedNumber;
	}
	public String getAssignedPosition() {
		return assignedPosition;
	}
	public void setAssignedPosition(String assignedPosition) {
		this.assignedPosition = assignedPosition;
	}
	public String getFeature() {
		return feature;
	}
	public void setFeature(String feature) {
		this.feature = feature;
	}
	
	
	public String getSignUp() {
		return signUp;
	}
	public void setSignUp(String signUp) {
		this.signUp = signUp;
	}
	public String getAskOff() {
		return askOff;
	}
	public void setAskOff(String askOff) {
		this.askOff = askOff;
	}
	
	

}
