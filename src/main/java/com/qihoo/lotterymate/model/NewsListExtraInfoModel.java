/*
 * Carries the extra content shown with a news list: a banner carousel and a list of live items,
 * read from the JSON keys banner and headLive. formatParams builds the request for one block.
 * BannerItem holds each carousel entry's picture, title, link and type data along with two flags
 * kept on the client.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsListExtraInfoModel implements IModel,Serializable{
	/**
	 * Fixed serial version for Java serialization of the model and its banner list.
	 */
	private static final long serialVersionUID = 1154014240981030206L;
	
	/**
	 * Both lists start empty, so an object the parser never fills still returns empty lists; a
	 * setter can replace either one with null.
	 */
	@JSONField(name="banner")
	private ArrayList<BannerItem> banner = new ArrayList<BannerItem>();
	/**
	 * The JSON key headLive fills the field named live.
	 */
	@JSONField(name="headLive")
	private ArrayList<LiveItem> live = new ArrayList<LiveItem>();
	public ArrayList<BannerItem> getBanner() {
		return banner;
	}
	public void setBanner(ArrayList<BannerItem> banner) {
		this.banner = banner;
	}
	public ArrayList<LiveItem> getLive() {
		return live;
	}
	public void setLive(ArrayList<LiveItem> live) {
		this.live = live;
	}
	/**
	 * Turns the block id into the single request parameter; for example, block 4 gives blockId=4.
	 */
	public static HashMap<String, String> formatParams(int blockID){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("blockId", "" + blockID);
		return params;
	}
	
	
	/**
	 * 头条滚动bannerItem
	 */
	public static class BannerItem implements  Serializable{
		private static final long serialVersionUID = 5701222401786830624L;
		@JSONField(name="pictureLink")
		private String pictureLink;// 轮播链接地址
		@JSONField(name="sliderTitle")
		private String sliderTitle;// 轮播标题
		@JSONField(name="link")
		private String link;// 轮播跳转链接
		@JSONField(name="extraParams")
		private String extraParams;// 其他参数
		/**
		 * The three int fields keep 0 when the JSON omits them.
		 */
		@JSONField(name="sliderID")
		private int sliderID = 0;// 轮播唯一标识
		@JSONField(name="sliderType")
		private int sliderType = 0;// 轮播类型
		@JSONField(name="linkType")
		private int linkType = 0;// 链接类型
		/**
		 * These two flags have no JSONField annotation, start false, and are changed only through
		 * their setters in the code here.
		 */
		private boolean isLocalRes = false;// 是否是本地图片
		private boolean isFinish = false;//是否加载完成
		
		public boolean isLocalRes() {
			return isLocalRes;
		}

		public void setLocalRes(boolean isLocalRes) {
			this.isLocalRes = isLocalRes;
		}

		public int getSliderID() {
			return sliderID;
		}

		public void setSliderID(int sliderID) {
			this.sliderID = sliderID;
		}

		public int getSliderType() {
			return sliderType;
		}

		public void setSliderType(int sliderType) {
			this.sliderType = sliderType;
		}

		public int getLinkType() {
			return linkType;
		}

		public void setLinkType(int linkType) {
			this.linkType = linkType;
		}

		public String getPictureLink() {
			return pictureLink;
		}

		public void setPictureLink(String pictureLink) {
			this.pictureLink = pictureLink;
		}

		public String getSliderTitle() {
			return sliderTitle;
		}

		public void setSliderTitle(String sliderTitle) {
			this.sliderTitle = sliderTitle;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getExtraParams() {
			return extraParams;
		}

		public void setExtraParams(String extraParams) {
			this.extraParams = extraParams;
		}

		public boolean isFinish() {
			return isFinish;
		}

		public void setFinish(boolean isFinish) {
			this.isFinish = isFinish;
		}

	}
}
