package com.qihoo.lotterymate.chat.api.unit;

import org.json.JSONObject;

/**
 * 管理员的文字直播: {"type":"live", "minute" (比赛分钟, 可为空), "content", "time",
 * "from_client_id", "from_client_name", "from_client_icon"}, 其余同收到的发言。
 */
public class LiveUnit extends MessageUnit {

    LiveUnit(JSONObject json) {
        super(json);
    }

    public String getMinute() {
        return getString("minute");
    }
}
