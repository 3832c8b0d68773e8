/*
 * Holds one user entry of a follow list parsed from JSON: name, avatar URL, user ids, sex and a
 * numeric attention code. setAttentionCode also derives the isAttention flag. Code and flag stay
 * in step unless setAttention is called directly afterwards.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AttentionUserItem {

	@JSONField(name = "name")
	private String userName;

	@JSONField(name = "imgurl")
	private String headIamgeUrl = ""; // 用户头像图片

	@JSONField(name = "UserID")
	private String qid; // 用户米米号

	@JSONField(name = "ID")
	private int id;
	
	@JSONField(name = "FocusUserID")
	private String focusUserId;

	@JSONField(name = "Attention")
	private int attentionCode;

	@JSONField(name = "sex")
	private String sex;

	// 是否关注
	private boolean isAttention;

	/********************************* getter & setter ***********************************/

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadIamgeUrl() {
		return headIamgeUrl;
	}

	public void setHeadIamgeUrl(String headIamgeUrl) {
		this.headIamgeUrl = headIamgeUrl;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFocusUserId() {
		return focusUserId;
	}

	public void setFocusUserId(String focusUserId) {
		this.focusUserId = focusUserId;
	}

	public int getAttentionCode() {
		return attentionCode;
	}

	public void setAttentionCode(int attentionCode) {
		this.attentionCode = attentionCode;
		// Any nonzero code, e.g. 1 or 2, sets the flag to true; only 0 clears it.
		if(attentionCode == 0){
			setAttention(false);
		}else{
			setAttention(true);
		}
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}
}
