/*
 * Parses a JSON array of news modules, each giving a block id, an index, a name and a flag for
 * whether it has a slider. getItemType returns a fresh empty NewsModule on each call. NewsModule
 * offers checks for the banner flag and for block id 1.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.BaseArrayModel;

import java.io.Serializable;

public class NewsModuleListModel extends BaseArrayModel<NewsModuleListModel.NewsModule> {

	@Override
	public NewsModule getItemType() {
		return new NewsModule();
	}

	
	public static class NewsModule implements Serializable {

		private static final int BLOCK_ID_TOUTIAO = 1;
		private static final long serialVersionUID = 8455586142930375821L;
		@JSONField(name="blockID")
		private int blockID;// 模块id
		@JSONField(name="blockIndex")
		private int blockIndex;// 模块下标
		@JSONField(name="blockName")
		private String blockName;// 模块名称
		@JSONField(name="sliderFlag")
		private String sliderFlag;// 是否存在幻灯，1存在

		public int getBlockID() {
			return blockID;
		}

		public void setBlockID(int blockID) {
			this.blockID = blockID;
		}

		public int getBlockIndex() {
			return blockIndex;
		}

		public void setBlockIndex(int blockIndex) {
			this.blockIndex = blockIndex;
		}

		public String getBlockName() {
			return blockName;
		}

		public void setBlockName(String blockName) {
			this.blockName = blockName;
		}

		/**
		 * Returns the raw sliderFlag string; hasBanner interprets it.
		 */
		public String getBannerFlag() {
			return sliderFlag;
		}

		public void setSliderFlag(String sliderFlag) {
			this.sliderFlag = sliderFlag;
		}
		
		/**
		 * True only for the exact string 1; null, empty, 0 or 01 all give false.
		 */
		public boolean hasBanner(){
			return TextUtils.isEmpty(sliderFlag) ? false : sliderFlag.equals("1") ;
		}
		/**
		 * Compares against the block id constant, which is 1.
		 */
		public boolean isTouTiao(){
			return blockID == BLOCK_ID_TOUTIAO;
		}

	}
}
