/*
 * Describes one page of messages and maps each message's numeric code onto a small set of display
 * types. formatRequestParams builds the query for a page, and the parsed response fills total,
 * pages, curPage and the record list of BaseMessage. Each BaseMessage reports its display type
 * through getDataType, which calls getType. Both getType and getFormatTime compute a value once
 * and cache it in the instance.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.DateUtils;
import com.qihoo.lotterymate.view.model.BaseRecyclerItem;

import java.util.HashMap;
import java.util.List;

public class MessageListModel implements IModel {

    @JSONField(name = "total")
    private int mTotal;
    @JSONField(name = "pages")
    private int mPages;
    @JSONField(name = "curPage")
    private int mCurPage;
    @JSONField(name = "record")
    private List<BaseMessage> mRecord;

    public MessageListModel() {
    }

    public int getTotal() {
        return this.mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }

    public int getPages() {
        return this.mPages;
    }

    public void setPages(int pages) {
        this.mPages = pages;
    }

    public int getCurPage() {
        return this.mCurPage;
    }

    public void setCurPage(int curPage) {
        this.mCurPage = curPage;
    }

    public List<BaseMessage> getRecord() {
        return this.mRecord;
    }

    public void setRecord(List<BaseMessage> record) {
        this.mRecord = record;
    }

    /**
     * Builds the page request: the page number becomes a string and the page size is fixed at 10,
     * so page 3 with cursor c yields curPage=3, pageSize=10, cursor=c. A null cursor is stored as
     * a null value, which HashMap accepts.
     */
    public static HashMap<String, String> formatRequestParams(int page, String cursor) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("curPage", "" + page);
        requestParams.put("pageSize", "10");
        requestParams.put("cursor", cursor);
        return requestParams;
    }

    public static class BaseMessage implements BaseRecyclerItem {

        //球队与个人相关消息
        public final static int MESSAGE_NORMAL = 0;//普通的消息
        public final static int MESSAGE_REQUEST_JOIN_TEAM = 1;//申请入队消息
        public final static int MESSAGE_TEAM_MEMEBER = 2;//队员管理消息
        //成员出赛相关
        public final static int MESSAGE_MATCH_SIGNUP = 3;//成员比赛报名消息
        public final static int MESSAGE_MATCH_STATISTIC = 4;//成员比赛统计消息
        public final static int MESSAGE_MATCH_UNSPECIFY = 5;//未明确赛程
        //消息历史
        public final static int MESSAGE_FINANCE_DETAIL = 6;//费用详情

        /**
         * Equals the number of type constants above, 0 through 6, so adding a type means raising
         * this count too.
         */
        public final static int MESSAGE_VIEWTYPE_COUNT = 7;

        @JSONField(name = "msgId")
        private String mMsgId;
        @JSONField(name = "ftId")
        private String mFtId;
        @JSONField(name = "qid")
        private String mQid;
        @JSONField(name = "msgCode")
        private int mMsgCode;
        @JSONField(name = "msgContent")
        private String mMsgContent;
        @JSONField(name = "msgTime")
        private long mMsgTime;
        @JSONField(name = "teamId")
        private String mTeamId;
        @JSONField(name = "matchId")
        private String mMatchId;
        @JSONField(name = "msgMemo")
        private String mMsgMemo;

        /**
         * Minus one marks the type as not yet computed; getType replaces it with a value from 0 to
         * 6 on its first call.
         */
        private int mMsgType = -1;

        /**
         * Cache for getFormatTime, null until the first call.
         */
        private String mFormatTime = null;

        public BaseMessage() {
        }

        public String getMsgId() {
            return mMsgId;
        }

        public void setMsgId(String msgId) {
            mMsgId = msgId;
        }

        public String getmFtId() {
            return mFtId;
        }

        public void setmFtId(String mFtId) {
            this.mFtId = mFtId;
        }

        public String getQid() {
            return mQid;
        }

        public void setQid(String qid) {
            mQid = qid;
        }

        public int getMsgCode() {
            return mMsgCode;
        }

        public void setMsgCode(int msgCode) {
            mMsgCode = msgCode;
        }

        public String getMsgContent() {
            return this.mMsgContent;
        }

        public void setMsgContent(String msgContent) {
            this.mMsgContent = msgContent;
        }

        public void setMsgTime(long msgTime) {
            mMsgTime = msgTime;
        }

        public long getMsgTime() {
            return mMsgTime;
        }

        public String getTeamId() {
            return mTeamId;
        }

        public void setTeamId(String teamId) {
            mTeamId = teamId;
        }

        public String getMatchId() {
            return mMatchId;
        }

        public void setMatchId(String matchId) {
            mMatchId = matchId;
        }

        public String getMsgMemo() {
            return mMsgMemo;
        }

        public void setMsgMemo(String msgMemo) {
            mMsgMemo = msgMemo;
        }

        /**
         * The list item type is the message type, so each message lands in one of the
         * MESSAGE_VIEWTYPE_COUNT item types.
         */
        @Override
        public int getDataType() {
            return getType();
        }

        /**
         * Formats msgTime once with the pattern MM-dd HH:mm and reuses that string afterwards, so
         * a later setMsgTime does not change what is shown. If the formatter returns an empty
         * string, it runs again on the next call.
         */
        public String getFormatTime() {
            if (TextUtils.isEmpty(mFormatTime)) {
                mFormatTime = DateUtils.formatTimestampString(mMsgTime, "MM-dd HH:mm");
            }
            return mFormatTime;
        }

        /**
         * Maps msgCode to a type on the first call and caches it, so msgCode must be set before
         * getType or getDataType is first used. Later setMsgCode calls leave the cached type
         * unchanged.
         */
        public int getType() {
            if (mMsgType < 0) {
                switch (mMsgCode) {
                    case 8002:
                    case 8003:
                    case 8007:
                    case 8008:
                    case 8036:
                    case 8016://成员出赛
                        mMsgType = MESSAGE_TEAM_MEMEBER;
                        break;

                    case 8021://申请入队
                        mMsgType = MESSAGE_REQUEST_JOIN_TEAM;
                        break;

                    case 8009://报名提醒
                    case 8010://报名完成
                        mMsgType = MESSAGE_MATCH_SIGNUP;
                        break;

                    // Codes 8017 and 8018 both map to MESSAGE_MATCH_UNSPECIFY through separate
                    // cases.
                    case 8017:

                        mMsgType = MESSAGE_MATCH_UNSPECIFY;
                        break;

                    case 8013:
                    case 8012:
                        mMsgType = MESSAGE_MATCH_STATISTIC;
                        break;

                    case 8018://赛程未明确
                        mMsgType = MESSAGE_MATCH_UNSPECIFY;
                        break;

                    case 8038:
                    case 8039://费用明细
                        mMsgType = MESSAGE_FINANCE_DETAIL;
                        break;

                    // Any unlisted code falls back to MESSAGE_NORMAL, including 0 when msgCode is
                    // absent.
                    default:
                        mMsgType = MESSAGE_NORMAL;
                }
            }
            return mMsgType;
        }
    }
}
