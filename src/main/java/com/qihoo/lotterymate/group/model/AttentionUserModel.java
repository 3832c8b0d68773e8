/*
 * Represents one page of a followed-users list parsed from JSON: page count, total records,
 * current page and the item list. It also keeps the raw JSON text handed in through
 * setOriginString. The nested RequestData carries the page, the page size and an optional user id.
 * The static formatRequestParms turns a RequestData into the string parameter map sent with the
 * request.
 */
package com.qihoo.lotterymate.group.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModelWithOrigin;

import java.util.ArrayList;
import java.util.HashMap;

public class AttentionUserModel implements IModelWithOrigin {

	/**
	 * Raw JSON text of the response, stored by setOriginString and returned unchanged by
	 * getOriginString.
	 */
	private String originJson;

	@JSONField(name = "pages")
	private int pageCount;

	@JSONField(name = "total")
	private int recordCount;

	@JSONField(name = "curPage")
	private int curPage;

	@JSONField(name = "record")
	private ArrayList<AttentionUserItem> attentionUserList;

	// 请求数据
	public static class RequestData {
		private static final String KEY_PAGE = "page";
		private static final String KEY_PAGE_SIZE = "pageSize";
		private static final String KEY_USER_ID = "userid";

		/**
		 * Defaults when nothing is set: first page, 20 items per page and no user id.
		 */
		private int page = 1;
		private int pageSize = 20;
		private String qid = null;

		public void setPage(int page) {
			this.page = page;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPage() {
			return page;
		}

		public int getPageSize() {
			return pageSize;
		}

		public String getUserId() {
			return qid;
		}

		public void setUserId(String qid) {
			this.qid = qid;
		}
	}

	/** 设置原始Json **/
	@Override
	public void setOriginString(String jsonString) {
		originJson = jsonString;
	}

	/** 获得原始Json **/
	public String getOriginString() {
		return originJson;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public ArrayList<AttentionUserItem> getAttentionUserList() {
		return attentionUserList;
	}

	public void setAttentionUserList(
			ArrayList<AttentionUserItem> attentionUserList) {
		this.attentionUserList = attentionUserList;
	}

	public static HashMap<String, String> formatRequestParms(RequestData reqData) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(RequestData.KEY_PAGE, "" + reqData.getPage());
		map.put(RequestData.KEY_PAGE_SIZE, "" + reqData.getPageSize());
		// The userid key is left out entirely when qid is null or empty, so a default RequestData
		// yields only {page=1, pageSize=20}.
		if (!TextUtils.isEmpty(reqData.qid))
			map.put(RequestData.KEY_USER_ID, reqData.getUserId());
		return map;
	}
}
