package com.qihoo.lotterymate.chat.api.unit;

import org.json.JSONObject;

/**
 * 服务器的指令: {"type":"command", "command" ("delete": 删除一条消息), "message_id"}。
 */
public class CommandUnit extends ChatUnit {

    public static enum Command {
        DELETE
    }

    CommandUnit(JSONObject json) {
        super(json);
    }

    /**
     * null for a command this client does not know.
     */
    public Command getCommand() {
        if ("delete".equals(getString("command"))) {
            return Command.DELETE;
        }
        return null;
    }

    public long getMessageId() {
        return getLong("message_id");
    }
}
