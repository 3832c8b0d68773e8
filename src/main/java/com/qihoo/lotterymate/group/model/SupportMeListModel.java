/*
 * Parses one page of likes on the user's posts: the page number, the overall total and the list of
 * entries. Several JSON keys are renamed in Java: userName to name, imageUrl to userIconUrl, gid
 * to groupId, pid to postId and img to imgUrl.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.ArrayList;

/**
 * 赞我的: 别人对我的贴子 (频道贴子与球队动态) 的点赞, 按页返回
 */
public class SupportMeListModel implements IModel {

	/** 每页条数 */
	public static final int PAGESIZE = 20;

	/**
	 * With PAGESIZE 20, a total of 45 spans three pages, the last holding 5 entries. The page
	 * count itself is not computed here.
	 */
	@JSONField(name = "page")
	private int curPage;
	@JSONField(name = "total")
	private int totalCount;
	@JSONField(name = "list")
	private ArrayList<SupportMeItem> list;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Null when the answer has no list key.
	 */
	public ArrayList<SupportMeItem> getList() {
		return list;
	}

	public void setList(ArrayList<SupportMeItem> list) {
		this.list = list;
	}

	/**
	 * 一次点赞: 点赞人与被赞的贴子
	 */
	public static class SupportMeItem {
		/**
		 * qid, name, sex and userIconUrl describe the liker; the fields from groupId on describe
		 * the liked post.
		 */
		@JSONField(name = "qid")
		private String qid;
		@JSONField(name = "userName")
		private String name;
		@JSONField(name = "sex")
		private String sex;
		@JSONField(name = "imageUrl")
		private String userIconUrl;
		/**
		 * Kept as the server's string; it is not parsed here.
		 */
		@JSONField(name = "time")
		private String time;
		@JSONField(name = "gid")
		private String groupId;
		@JSONField(name = "teamId")
		private String teamId;
		@JSONField(name = "pid")
		private String postId;
		/** 贴子内容 */
		@JSONField(name = "content")
		private String content;
		/** 贴子第一张图 */
		@JSONField(name = "img")
		private String imgUrl;

		public String getQid() {
			return qid;
		}

		public void setQid(String qid) {
			this.qid = qid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getUserIconUrl() {
			return userIconUrl;
		}

		public void setUserIconUrl(String userIconUrl) {
			this.userIconUrl = userIconUrl;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public String getTeamId() {
			return teamId;
		}

		public void setTeamId(String teamId) {
			this.teamId = teamId;
		}

		public String getPostId() {
			return postId;
		}

		public void setPostId(String postId) {
			this.postId = postId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
	}
}
