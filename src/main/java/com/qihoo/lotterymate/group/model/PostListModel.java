/*
 * Holds a page of posts parsed from JSON: a nonius value, total count, page number, page size and
 * the post items. getTotalPage derives the number of pages from total and pageSize. Two static
 * builders turn a PostsListRequestBody into request maps, one keyed by gid with start, count,
 * order and an optional nonius, and one keyed by qid with start and count. Both builders return
 * null for a null body.
 */
package com.qihoo.lotterymate.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PostListModel implements IModel,Serializable{

	private static final long serialVersionUID = 1L;

    /**
     * Starts at 0 when the JSON has no nonius.
     */
    @JSONField(name = "nonius")
    private long nonius = 0L;

    @JSONField(name = "total")
    private int total;
    
    @JSONField(name = "page")
    private int curPage;
    
    @JSONField(name = "pageSize")
    private int pageSize;

	@JSONField(name = "list")
    private List<PostListItem> postListItems;
    
    /***************************** logic methods ************************************/
    /**
     * 总页数
     */
    public int getTotalPage() {
    	// A zero total or zero page size returns 0, which also keeps the division and modulo below
    	// from dividing by zero.
    	if (getTotal() == 0 || getPageSize() == 0)
			return 0;
		// Ceiling division: total 45 with pageSize 20 gives 2 full pages plus 1 for the remaining
		// 5, so 3, while total 40 gives exactly 2.
		int pages = getTotal()/getPageSize() + (getTotal()%getPageSize() != 0?1:0);
		return pages;
	}
    
    private static final String GID = "gid";
    private static final String START = "start";
    private static final String COUNT = "count";
    private static final String ORDER = "order";
	private static final String NONIUS = "nonius";
    private static final String Q_ID = "qid";

    public static HashMap<String, String> formatRequestParms(PostsListRequestBody postsListRequestBody) {
        HashMap<String, String> map = null;
        if (postsListRequestBody == null) {
            return null;
        }
        map = new HashMap<String,String>();
        map.put(GID, String.valueOf(postsListRequestBody.getGid()));
        map.put(START, String.valueOf(postsListRequestBody.getStart()));
        map.put(COUNT, String.valueOf(postsListRequestBody.getCount()));
        map.put(ORDER, String.valueOf(postsListRequestBody.getOrder()));
		// nonius is sent only when it is 0 or more; for example -1 leaves the key out, so only
		// gid, start, count and order go out.
		if (postsListRequestBody.getNonius() >= 0) {
			map.put(NONIUS, String.valueOf(postsListRequestBody.getNonius()));
		}
        return map;
    }

    public static HashMap<String, String> formatRequestParms4personal(PostsListRequestBody postsListRequestBody) {
        HashMap<String, String> map = null;
        if(postsListRequestBody == null) {
            return null;
        }
        map = new HashMap<String,String>();
        map.put(START, String.valueOf(postsListRequestBody.getStart()));
        map.put(COUNT, String.valueOf(postsListRequestBody.getCount()));
        // Unlike the other fields, qid is put without String.valueOf, and this map carries no gid,
        // order or nonius.
        map.put(Q_ID, postsListRequestBody.getQid());
        return map;
    }
    
    /*************************** getters & setters **********************************/
    public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

    public void setNonius(long nonius){
        this.nonius = nonius;
    }

    public long getNonius(){
        return this.nonius;
    }

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public List<PostListItem> getPostListItems() {
        return postListItems;
    }

    public void setPostListItems(List<PostListItem> postListItems) {
        this.postListItems = postListItems;
    }
}
