/*
 * Holds one page of replies parsed from JSON: page number, page size, total record count and the
 * reply items. getPageCount derives the number of pages from these. The nested RequestData carries
 * page, page size and an optional user id. formatRequestParms maps them to the start, count and
 * userid request keys.
 */
package com.qihoo.lotterymate.group.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PostsReplayModel implements IModel,Serializable {

    private static final long serialVersionUID = 1L;
    
    @JSONField(name = "page")
    private int curPage;

    @JSONField(name = "pageSize")
	private int pageSize;
    
    @JSONField(name = "total")
    private int recordCount;
    
    @JSONField(name = "list")
    private List<PostsReplayItem> postsReplayItems;
    
    /********************************** logic methods *******************************/
	// 返回总页数
	public int getPageCount() {
		int pages = 0;
		// A zero page size leaves pages at 0 instead of dividing by zero; otherwise 25 records at
		// 10 per page give 2 plus 1 for the remainder, so 3.
		if (getPageSize() != 0)
			pages = getRecordCount()/getPageSize() + (getRecordCount()%getPageSize() == 0 ? 0 : 1);
		return pages;
	}
    
	/********************************** 请求字段 *******************************/
	private static final String KEY_PAGE = "start";
	/**
	 * Together with KEY_PAGE above, the page number goes out under start and the size under count,
	 * and start carries the page number as is, not an item offset.
	 */
	private static final String KEY_PAGE_SIZE = "count";
	private static final String KEY_QID = "userid";
	
    public static class RequestData{
		/**
		 * Defaults when nothing is set: page 1, 10 items per page and no user id.
		 */
		private int page = 1;
		private int pageSize = 10;
		private String qid;
		
		public void setQid(String qid) {
			this.qid = qid;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public String getQid() {
			return qid;
		}
		public int getPage() {
			return page;
		}
		public int getPageSize() {
			return pageSize;
		}
    }
    
	public static HashMap<String, String> formatRequestParms(RequestData requestData){
		HashMap<String, String> map = new HashMap<String, String>();
		// userid is omitted when qid is null or empty, so a default RequestData yields {start=1,
		// count=10}.
		if (!TextUtils.isEmpty(requestData.getQid()))
			map.put(KEY_QID, requestData.getQid());
		map.put(KEY_PAGE, requestData.getPage() + "");
		map.put(KEY_PAGE_SIZE, requestData.getPageSize() + "");
		return map;
	}    
    
    /********************************** getters & setters **********************************/    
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

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<PostsReplayItem> getPostsReplayItems() {
        return postsReplayItems;
    }

    public void setPostsReplayItems(List<PostsReplayItem> postsReplayItems) {
        this.postsReplayItems = postsReplayItems;
    }
}
