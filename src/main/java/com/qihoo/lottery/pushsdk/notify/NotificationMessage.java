/*
 * Base for a parsed push notification: it keeps the message id and type, and subclasses define
 * what handleMessage does with an Android Context.
 */
package com.qihoo.lottery.pushsdk.notify;

import android.content.Context;

public abstract class NotificationMessage {
    protected String messageId;
    protected int messageType;

    public NotificationMessage(String msgId) {
        messageId = msgId;
    }

    public void setMessageType(int type) {
        this.messageType = type;
    }

    public abstract void handleMessage(Context context);
}
