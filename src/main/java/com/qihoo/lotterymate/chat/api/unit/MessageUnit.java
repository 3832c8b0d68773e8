/*
 * Read-only view of a received say unit; each getter looks its key up in the parsed JSON through
 * the ChatUnit helpers, and LiveUnit reuses them all.
 */
package com.qihoo.lotterymate.chat.api.unit;

import org.json.JSONObject;

/**
 * 收到的发言: {"type":"say", "message_id", "from_client_id" (qid), "from_client_name",
 * "from_client_icon", "to_client_id", "content", "time" (yyyy-MM-dd HH:mm:ss), "vt"}。
 */
public class MessageUnit extends ChatUnit {

    MessageUnit(JSONObject json) {
        super(json);
    }

    /**
     * The same id a delete command names in its own message_id.
     */
    public long getMessageId() {
        return getLong("message_id");
    }

    public String getContent() {
        return getString("content");
    }

    public String getTime() {
        return getString("time");
    }

    public String getFromClientId() {
        return getString("from_client_id");
    }

    public String getFromClientName() {
        return getString("from_client_name");
    }

    public String getFromClientIcon() {
        return getString("from_client_icon");
    }

    /**
     * Carries back the vt stamped by the sending SayUnit, so an echo of this device's own message
     * can be matched to it.
     */
    public String getVt() {
        return getString("vt");
    }
}
