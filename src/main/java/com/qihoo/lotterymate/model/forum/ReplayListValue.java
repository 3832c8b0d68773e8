/*
 * Holds one page of replies: the counts, the msgList items, and a raw msgreplyList string. When
 * fastjson sets that string, setMsgReplyList parses it into a map from comment id to ReplayItem.
 * setCommentsOn then attaches each matching entry to the msgList item whose commentsOn equals that
 * id. This means msgList must already be filled when msgReplyList is set. getTotalPage works out
 * the page count from total and pageSize.
 */
package com.qihoo.lotterymate.model.forum;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;

public class ReplayListValue {

    @JSONField(name = "total")
    private int total;
    @JSONField(name = "page")
    private int page;
    @JSONField(name = "pageSize")
    private int pageSize;
    @JSONField(name = "msgList")
    private List<ReplayItem> msgList;

    /**
     * Kept as a raw JSON string rather than a typed field, and parsed by hand in the setter.
     */
    @JSONField(name = "msgreplyList")
    private String msgReplyList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<ReplayItem> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ReplayItem> msgList) {
        this.msgList = msgList;
    }

    public String getMsgReplyList() {
        return msgReplyList;
    }

    public void setMsgReplyList(String msgReplyList) {
        this.msgReplyList = msgReplyList;
        // Null, an empty string, and an empty JSON array all mean there are no referenced
        // comments. Nothing is parsed and no item is changed.
        if (msgReplyList == null || "".equals(msgReplyList)|| "[]".equals(msgReplyList)) {
            return;
        }
        // Parses the string as a JSON object whose keys are comment ids and whose values are
        // ReplayItem.
        HashMap<String, ReplayItem> commentsOn = JSONObject.parseObject(msgReplyList,
                new TypeReference<HashMap<String, ReplayItem>>() {});
        setCommentsOn(commentsOn);
    }

    /**
     * For each msgList item, looks up its commentsOn id in the map and stores the match as its
     * msgReply. Items with no match are left as they are. msgList must be non-null here, or the
     * loop throws NullPointerException.
     */
    public void setCommentsOn(HashMap<String, ReplayItem> commentsOn) {
        for (ReplayItem replayItem : msgList) {
            if (commentsOn.containsKey(replayItem.getCommentsOn())) {
                replayItem.setMsgReply(commentsOn.get(replayItem.getCommentsOn()));
            }
        }
    }

    /**
     * get total page
     */
    public int getTotalPage() {
        // Ceiling division of total by pageSize. With total 25 and pageSize 10, 25/10 = 2, and the
        // remainder 5 adds 1, giving 3. With total 20 the result is 2. If either value is 0, the
        // result is 0.
        int totalPage = 0;
        if (getPageSize() != 0 && getTotal() != 0) {
            totalPage = getTotal() / getPageSize();
            totalPage += getTotal() % getPageSize() != 0 ? 1 : 0;
        }
        return totalPage;
    }
}
