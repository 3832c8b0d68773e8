/*
 * Outgoing report unit: created with type report, its setters add the room, the reason index and
 * the reported message id to its JSON.
 */
package com.qihoo.lotterymate.chat.api.unit;

/**
 * 举报: {"type":"report", "room_id", "content" (举报原因的序号), "comments_on" (被举报消息的id)}。
 */
public class ReportUnit extends ChatUnit {

    public ReportUnit() {
        super(TYPE_REPORT);
    }

    public void setRoomId(int roomId) {
        put("room_id", roomId);
    }

    public void setContent(String content) {
        put("content", content);
    }

    /**
     * The message id goes out as a string, although received message ids are read as long.
     */
    public void setCommentsOn(String commentsOn) {
        put("comments_on", commentsOn);
    }
}
