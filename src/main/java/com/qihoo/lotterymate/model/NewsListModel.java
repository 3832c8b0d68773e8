/*
 * Models one page of a news list and the request that fetches it. getParams builds the paging
 * parameters for a block, and the parsed response fills the totals, the current page, a server
 * time string and the NewsInfo records. NewsInfo holds one news entry and adds helpers that read
 * its flags and turn missing text into empty strings.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListModel implements IModel {

	
	/**
	 * Page size is fixed at 10 and both numbers become strings, so block 2, page 1 yields
	 * blockId=2, curPage=1, pageSize=10.
	 */
	public static HashMap<String, String> getParams(int blockID,int page){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("blockId", "" + blockID);
		params.put("curPage", "" + page);
		params.put("pageSize", "10");
		return params;
	}

	@JSONField(name="total")
	private int totalCount;// 列表总数
	@JSONField(name="pages")
	private int totalPages;// 总共页数
	@JSONField(name="curPage")
	private int curPageNo;// 当前页
	/**
	 * The JSON key now is kept as an unparsed string.
	 */
	@JSONField(name="now")
	private String severTime;
	/**
	 * Starts null and nothing here creates a list, so callers must check it before iterating.
	 */
	@JSONField(name = "record")
	private ArrayList<NewsInfo> newsInfoList;

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getCurPageNo() {
		return curPageNo;
	}

	public void setCurPageNo(int curPageNo) {
		this.curPageNo = curPageNo;
	}

	public String getSeverTime() {
		return severTime;
	}

	public void setSeverTime(String severTime) {
		this.severTime = severTime;
	}

	public ArrayList<NewsInfo> getNewsInfoList() {
		return newsInfoList;
	}

	public void setNewsInfoList(ArrayList<NewsInfo> newsInfoList) {
		this.newsInfoList = newsInfoList;
	}

	
	
	/**
	 * 热闻item模型
	 */
	public static class NewsInfo {

		/**
		 * Values that newsType takes: 1 plain news, 2 image group, 3 video. Nothing in this class
		 * checks newsType against them.
		 */
		public static final int NEWS_TYPE_NORMAL = 1;// 1资讯
		public static final int NEWS_TYPE_MULTI_IMAGES = 2;// 2组图
		public static final int NEWS_TYPE_VIDEO = 3;// 3积分视频

		@JSONField(name="newsID")
		private int newsID;// 资讯id
		@JSONField(name="newsType")
		private int newsType;// 1资讯、2组图、3积分视频
		@JSONField(name="topFlag")
		private int topFlag;// 0不是置顶，1是置顶
		@JSONField(name="linkType")
		private int linkType; // 链接类型
		/**
		 * totalPv and totalCommentNum are read as ints and stay 0 when absent.
		 */
		@JSONField(name="totalPv")
		private int totalPv;
		@JSONField(name="totalCommentNum")
		private int commentNum;
		@JSONField(name="title")
		private String title;// 标题
		@JSONField(name="brief")
		private String brief;// 简介
		@JSONField(name="titlePicture")
		private String titlePicture;// 图url
		@JSONField(name="titlePicTwo")
		private String titlePicTwo;// 图2 url
		@JSONField(name="titlePicThree")
		private String titlePicThree;// 图3 url
		/**
		 * The JSON key srcId fills the field named from.
		 */
		@JSONField(name="srcId")
		private String from;// 来源
		@JSONField(name="deployTime")
		private String deployTime;// 发布时间
		@JSONField(name="headTag")
		private String headTag;// 头条
		@JSONField(name="newsLink")
		private String newsLink;// 触发事件地址
		/**
		 * Has no annotation and starts false; callers set the read state through setEverRead.
		 */
		private boolean isEverRead = false;// 是否阅读过
		@JSONField(name="favoriteId")
		private int favoriteId; // 收藏id
		@JSONField(name="favoriteTime")
		private String favoriteTime; // 收藏时间
		/**
		 * Stays 0 when absent, which isHeadLineTop treats as not pinned.
		 */
		@JSONField(name="headlineFlag")
		private int headlineFlag;// 2=头条置顶

		public int getNewsID() {
			return newsID;
		}

		public void setNewsID(int newsID) {
			this.newsID = newsID;
		}

		public int getNewsType() {
			return newsType;
		}

		public void setNewsType(int newsType) {
			this.newsType = newsType;
		}

		public int getTopFlag() {
			return topFlag;
		}

		/**
		 * True only when topFlag is exactly 1; 0 or any other value counts as not pinned.
		 */
		public boolean isTop(){
			return getTopFlag() == 1;
		}
		
		/**
		 * Reads a different flag from isTop and is true only when headlineFlag equals 2, so an
		 * item can be top by one flag and not by the other.
		 */
		public boolean isHeadLineTop(){
			return getHeadlineFlag() == 2;
		}
		
		public void setTopFlag(int topFlag) {
			this.topFlag = topFlag;
		}

		public int getLinkType() {
			return linkType;
		}

		public void setLinkType(int linkType) {
			this.linkType = linkType;
		}

		public int getTotalPv() {
			return totalPv;
		}

		public void setTotalPv(int totalPv) {
			this.totalPv = totalPv;
		}

		public int getCommentNum() {
			return commentNum;
		}

		public void setCommentNum(int commentNum) {
			this.commentNum = commentNum;
		}

		/**
		 * Returns an empty string for a null or empty title, so callers can show it without a null
		 * check. getBrief and getFrom do the same, while the picture, time and link getters can
		 * return null.
		 */
		public String getTitle() {
			return TextUtils.isEmpty(title) ? "" : title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBrief() {
			return TextUtils.isEmpty(brief) ? "" : brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}

		public String getTitlePicture() {
			return titlePicture;
		}

		public void setTitlePicture(String titlePicture) {
			this.titlePicture = titlePicture;
		}

		public String getTitlePicTwo() {
			return titlePicTwo;
		}

		public void setTitlePicTwo(String titlePicTwo) {
			this.titlePicTwo = titlePicTwo;
		}

		public String getTitlePicThree() {
			return titlePicThree;
		}

		public void setTitlePicThree(String titlePicThree) {
			this.titlePicThree = titlePicThree;
		}

		public String getFrom() {
			return TextUtils.isEmpty(from) ? "" : from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getDeployTime() {
			return deployTime;
		}

		public void setDeployTime(String deployTime) {
			this.deployTime = deployTime;
		}

		public String getHeadTag() {
			return headTag;
		}

		public void setHeadTag(String headTag) {
			this.headTag = headTag;
		}

		public String getNewsLink() {
			return newsLink;
		}

		public void setNewsLink(String newsLink) {
			this.newsLink = newsLink;
		}

		public boolean isEverRead() {
			return isEverRead;
		}

		public void setEverRead(boolean isEverRead) {
			this.isEverRead = isEverRead;
		}

		public int getFavoriteId() {
			return favoriteId;
		}

		public void setFavoriteId(int favoriteId) {
			this.favoriteId = favoriteId;
		}

		public String getFavoriteTime() {
			return favoriteTime;
		}

		public void setFavoriteTime(String favoriteTime) {
			this.favoriteTime = favoriteTime;
		}

		public int getHeadlineFlag() {
			return headlineFlag;
		}

		public void setHeadlineFlag(int headlineFlag) {
			this.headlineFlag = headlineFlag;
		}

	}
}
