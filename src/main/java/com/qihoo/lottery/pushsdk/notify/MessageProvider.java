/*
 * Base for factories that turn a push message's JSON data and id into a NotificationMessage, with
 * a settable message type.
 */
package com.qihoo.lottery.pushsdk.notify;

import org.json.JSONObject;

public abstract class MessageProvider {
    protected int messageType;

    public void setMessageType(int type) {
        messageType = type;
    }

    public abstract NotificationMessage providerMessage(JSONObject data, String msgId);
}
