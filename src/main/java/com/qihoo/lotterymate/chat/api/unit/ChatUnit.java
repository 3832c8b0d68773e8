package com.qihoo.lotterymate.chat.api.unit;

import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天长链接上的一条消息: 一个 JSON 对象, "type" 说明其种类。
 * 发出: login, say, report; 收到: say (MessageUnit), live, command, error。
 */
public class ChatUnit {

    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_SAY = "say";
    public static final String TYPE_REPORT = "report";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_ERROR = "error";

    private final JSONObject mJson;

    public ChatUnit(String type) {
        mJson = new JSONObject();
        put("type", type);
    }

    ChatUnit(JSONObject json) {
        mJson = json;
    }

    public void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
        }
    }

    protected String getString(String key) {
        return JsonUtils.getJsonString(mJson, key);
    }

    protected int getInt(String key) {
        return JsonUtils.getJsonInt(mJson, key);
    }

    protected long getLong(String key) {
        return JsonUtils.getJsonLong(mJson, key);
    }

    /**
     * A received unit of a known type, or null for anything else (not JSON, unknown type).
     */
    public static ChatUnit parse(String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
        String type = JsonUtils.getJsonString(json, "type");
        if (TYPE_SAY.equals(type)) {
            return new MessageUnit(json);
        } else if (TYPE_LIVE.equals(type)) {
            return new LiveUnit(json);
        } else if (TYPE_COMMAND.equals(type)) {
            return new CommandUnit(json);
        } else if (TYPE_ERROR.equals(type)) {
            return new ErrorUnit(json);
        }
        return null;
    }

    /**
     * The JSON text sent on the connection.
     */
    @Override
    public String toString() {
        return mJson.toString();
    }
}
