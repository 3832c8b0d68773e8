/*
 * Holds a user's share-order profile, which fastjson fills from the JSON names given on each
 * field: follow, post, fan and share counts, winning-order count, money totals as strings, and
 * profile details. Two values are derived rather than read directly. The average win ratio comes
 * from the winning-order count divided by the share count. The boolean follow flag is kept in step
 * with the int Attention value by setAttention.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

public class ShareOrderUserInfoModel implements IModel {
	@JSONField(name = "Qid")
	private String qid;
	@JSONField(name = "level")
	private String shareOrderLevel;// 等级
	@JSONField(name = "AtteNum")
	private int attentionNum;
	@JSONField(name = "PostsNum")
	private int postsNum;
	@JSONField(name = "FansNum")
	private int fansNum;
	@JSONField(name = "ShareNum")
	private int shareOrderNum;
	@JSONField(name = "WinShareNum")
	private int prizeNum;// 中奖单数
	/**
	 * Starts at 0 and is overwritten by getAveragePrizeRatio whenever the share count is nonzero,
	 * so a value given through setAveragePrizeRatio only survives while that count is 0.
	 */
	@JSONField(name = "")
	private float averagePrizeRatio = 0;// 平均中奖率
	@JSONField(name = "WinSumMoney")
	private String prizeSumMoney;// 累计中奖
	@JSONField(name = "CopyNum")
	private String copyOrderNum;// 跟单数量
	@JSONField(name = "CopyMoney")
	private String copyOrderMoney;// 跟单金额
	@JSONField(name = "userName")
	private String userName;
	@JSONField(name = "imageUrl")
	private String headImageUrl;
	@JSONField(name = "sex")
	private String gender;
	@JSONField(name = "Attention")
	private int attention;
	@JSONField(name = "join")
	private int joinDays = 0;//距离注册天数
	@JSONField(name = "support")
	private int praiseNum = 0;
	
	/**
	 * Has no JSONField mapping; it changes only through setAttention or setAttentioned.
	 */
	private boolean isAttentioned;
	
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


	/**
	 * Computes prizeNum divided by shareOrderNum in floating point and caches it in the field; for
	 * example, 3 winning orders out of 8 shares gives 0.375. With zero shares the division is
	 * skipped and the stored value is returned, which is 0 unless it was set.
	 */
	public float getAveragePrizeRatio() {
		if (getShareOrderNum() != 0) {
			// Adding 0.00 turns the numerator into a double before the float cast, so the division
			// is never integer division; 3 / 8 would otherwise give 0.
			averagePrizeRatio = (float) (0.00 + getPrizeNum()) / (float) getShareOrderNum();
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

	/**
	 * Any nonzero value, negatives included, marks the user as followed, and 0 clears the flag. A
	 * later direct call to setAttentioned can leave the flag and attention disagreeing.
	 */
	public void setAttention(int attention) {
		this.attention = attention;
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
	
	
}
