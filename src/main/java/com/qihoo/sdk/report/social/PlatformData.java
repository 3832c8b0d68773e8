package com.qihoo.sdk.report.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A social action on a platform (for example a share to WeChat) by the platform's user.
 */
public class PlatformData {

    private final String platform;
    private final String action;
    private final String userId;

    public PlatformData(String platform, String action, String userId) {
        this.platform = platform;
        this.action = action;
        this.userId = userId;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platform", platform);
        jsonObject.put("action", action);
        jsonObject.put("uid", userId);
        jsonObject.put("ct", System.currentTimeMillis());
        return jsonObject;
    }
}
