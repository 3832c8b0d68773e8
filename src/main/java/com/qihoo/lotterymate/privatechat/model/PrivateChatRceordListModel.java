/*
 * Holds one page of private chat history decoded from JSON, together with paging and unread
 * counts, and prepares each record for display. After parsing, extraParse fills every record's
 * display time string. It also decides which records show a time divider by comparing each
 * record's creation time with the next record in the list. getParams builds the request parameters
 * for fetching such a page.
 */
package com.qihoo.lotterymate.privatechat.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.chat.ChatConfig;
import com.qihoo.lotterymate.match.GameLiveHelper;
import com.qihoo.lotterymate.server.model.ImodelExtraParse;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天记录列表Model
 */
public class PrivateChatRceordListModel implements ImodelExtraParse {
    /** 当两条消息的时间间隔（秒），超过这个值时，显示时间区域 */
    public static final long TIME_DELTA = 120;
    @JSONField(name = "xCode")
    private int code = 0;
    /** 消息数据列表 */
    @JSONField(name = "record")
    private List<PrivateChatRecord> record;
    /** 当前页返回 */
    @JSONField(name = "pages")
    private int pages;
    /** 当前拉取到的第几页 */
    @JSONField(name = "curPage")
    private int curPage;

    /** 未读消息数量 */
    @JSONField(name = "unread")
    private int unread;

    @JSONField(name = "xMessage")
    private int message;

    @JSONField(name = "total")
    private int total;

    public int getUnread() {
        return unread;
    }
    public void setUnread(int unread) {
        this.unread = unread;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public int getMessage() {
        return message;
    }
    public void setMessage(int message) {
        this.message = message;
    }
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public int getPages() {
        return pages;
    }
    public void setPages(int pages) {
        this.pages = pages;
    }
    public int getCurPage() {
        return curPage;
    }
    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }
    public List<PrivateChatRecord> getRecord() {
        return record;
    }
    public void setRecord(List<PrivateChatRecord> record) {
        this.record = record;
    }

    /**
     * Values become strings by concatenation: unix 1500 and page 2 give time "1500" and page "2",
     * and targetQid is stored as given.
     */
    public static HashMap<String, String> getParams(String targetQid, long unix, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", unix + "");
        params.put("qid", targetQid);
        params.put("page", page + "");
        return params;
    }

    @Override
    public void extraParse() {
        // Null or empty lists are skipped; otherwise every record must have a non-null createTime,
        // because both the label and the divider read it.
        if (record != null && record.size() > 0) {
            // Year and day of year are taken once from the app's current time, so every record is
            // labelled against the same day.
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(GameLiveHelper.getCurrentTime());
            int currentYear = current.get(Calendar.YEAR);
            int currentDayOfYear = current.get(Calendar.DAY_OF_YEAR);

            for (int i = 0; i < record.size(); i++) {
                record.get(i).setStrTime(ChatConfig.time4View(currentYear, currentDayOfYear, record.get(i).getCreateTime()));
                // Each record except the last is compared with its successor; the last record
                // always gets viewTime true.
                if (i < record.size() - 1) {
                    record.get(i).setViewTime(isTimeDivider(record.get(i).getCreateTime().getTimeInMillis(), record.get(i + 1).getCreateTime().getTimeInMillis()));
                } else {
                    record.get(i).setViewTime(true);
                }
            }
        }
    }

    /**
     * 判断时间是否需要画区域
     * @param left time in millis
     * @param right time in millis
     * @return flag
     */
    private boolean isTimeDivider(long left, long right) {
        // The millisecond gap is made absolute, so either order works, and then truncated to whole
        // seconds. A gap of 120999 ms gives 120, which is not above TIME_DELTA; a gap of 121000 ms
        // gives 121 and draws a divider.
        return (Math.abs(left - right) / 1000) > TIME_DELTA;
    }
}
