/*
 * Outgoing chat message. The constructor fills in the type, the recipient all, the current local
 * time and a vt from nextVt, and setters then add the content. All vt values come from one static
 * counter, so each new SayUnit gets a larger vt than the one before.
 */
package com.qihoo.lotterymate.chat.api.unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 发言: {"type":"say", "to_client_id", "content", "time", "vt"}。
 * 新建时发给 "all" (整个房间), time 为当前时间, vt 为本机唯一的时间戳, 服务器回显的消息带回同一个 vt。
 */
public class SayUnit extends ChatUnit {

    /**
     * Last vt handed out, shared by all instances across threads.
     */
    private static final AtomicLong sLastVt = new AtomicLong();

    private Object tag;

    public SayUnit() {
        super(TYPE_SAY);
        setToClientId("all");
        // Formatted in the device's default time zone.
        setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        setVt(String.valueOf(nextVt()));
    }

    /**
     * Returns the current millisecond time, or last+1 if that is not larger, so values strictly
     * increase. For example, two calls at 1000 ms give 1000 and 1001, and a clock that steps back
     * still yields last+1. The compare-and-set retries if another thread took a value in between.
     */
    private static long nextVt() {
        long now = System.currentTimeMillis();
        while (true) {
            long last = sLastVt.get();
            long vt = now > last ? now : last + 1;
            if (sLastVt.compareAndSet(last, vt)) {
                return vt;
            }
        }
    }

    public void setToClientId(String toClientId) {
        put("to_client_id", toClientId);
    }

    public void setContent(String content) {
        put("content", content);
    }

    public String getContent() {
        return getString("content");
    }

    public void setTime(String time) {
        put("time", time);
    }

    public String getTime() {
        return getString("time");
    }

    public void setVt(String vt) {
        put("vt", vt);
    }

    public String getVt() {
        return getString("vt");
    }

    /**
     * 本地附带的对象, 不发送。
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
