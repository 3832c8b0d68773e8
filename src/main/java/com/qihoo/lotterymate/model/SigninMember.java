/*
 * Represents one checked-in player that can appear both in a recycler list and in an image wheel.
 * fastjson fills the identity and assignment fields, while checked and drawable hold local UI
 * state. getText chooses the label and prefers the team nickname. The drawable is transient, so a
 * serialized copy comes back with it null and it has to be set again.
 */
package com.qihoo.lotterymate.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;
import com.qihoo.lotterymate.view.widget.WheelImageItem;

import java.io.Serializable;

/**
 * 签到球员
 */
public class SigninMember implements Serializable, BaseRecyclerItem, WheelImageItem {

	private static final long serialVersionUID = 1L;

	@JSONField(name = "qid")
	private String qid;
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "nickInTeam")
	private String nickInTeam;
	@JSONField(name = "imageUrl")
	private String imageUrl;
	/**
	 * The assigned number and position are strings as received; nothing here validates them.
	 */
	@JSONField(name = "assignedNumber")
	private String assignedNumber;
	@JSONField(name = "assignedPosition")
	private String assignedPosition;

	/**
	 * checked carries no JSONField annotation and defaults to false until setChecked is called.
	 */
	private boolean checked;
	/**
	 * transient keeps the Drawable out of Java serialization, so it is lost on every serialize and
	 * deserialize round trip.
	 */
	private transient Drawable drawable;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickInTeam() {
		return nickInTeam;
	}

	public void setNickInTeam(String nickInTeam) {
		this.nickInTeam = nickInTeam;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int getDataType() {
		// Every instance reports data type 0, so a recycler that switches on getDataType treats
		// all members as one kind of row.
		return 0;
	}

	@Override
	public String getText() {
		// TextUtils.isEmpty treats null and "" alike, so a nickInTeam of "" falls back to
		// userName; if both are empty the result is userName as it is, which may be null.
		return TextUtils.isEmpty(nickInTeam) ? userName : nickInTeam;
	}

	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	@Override
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
