/*
 * Holds one honour record (id, qid, time and title) that fastjson reads from keys spelled honour*.
 * It also acts as a recycler item whose view type is fixed when the object is built. getHonorTitle
 * returns the stored title passed through StringUtil.formatHtmlString, not the raw value.
 */
package com.qihoo.lotterymate.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.utils.StringUtil;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.io.Serializable;

/**
 * 荣誉
 */
public class Honor implements Serializable, BaseRecyclerItem  {
	@JSONField(name = "honourId")
	private String honorId;
	@JSONField(name = "qid")
	private String qid;
	@JSONField(name = "honourTime")
	private String honorTime;
	@JSONField(name = "honourTitle")
	private String honorTitle;


	/**
	 * Not annotated, so JSON never sets it. Only a constructor does, and the no-argument
	 * constructor sets it to 0.
	 */
	private int viewType;

	public Honor(int viewType) {
		this.viewType = viewType;
	}
	public Honor(){
		viewType = 0;
	}

	public String getHonorId() {
		return honorId;
	}
	public void setHonorId(String honorId) {
		this.honorId = honorId;
	}
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getHonorTime() {
		return honorTime;
	}
	public void setHonorTime(String honorTime) {
		this.honorTime = honorTime;
	}
	public String getHonorTitle() {
		return StringUtil.formatHtmlString(honorTitle);
	}
	public void setHonorTitle(String honorTitle) {
		this.honorTitle = honorTitle;
	}

	@Override
	public int getDataType() {
		return viewType;
	}
}
