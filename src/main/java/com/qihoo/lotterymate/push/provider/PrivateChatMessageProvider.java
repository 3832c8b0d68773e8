/*
 * Builds a PrivateChatMessage from a private chat push, taking the type, text, time, message id
 * and push id from the JSON. If anything throws, it prints the stack trace and returns null.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.PrivateChatMessage;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class PrivateChatMessageProvider extends MessageProvider {
    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        PrivateChatMessage message = null;
        try {
            // The type is read through the app's utils JsonUtils, while the remaining fields use
            // the server utils version.
            int type = JsonUtils.getJsonInt(jsonObjectMessage, "type");
            message = new PrivateChatMessage(msgId);
            message.setType(type);
            message.setMsgContent(com.qihoo.lotterymate.server.utils.JsonUtils.getJsonString(jsonObjectMessage, "msg"));
            // The time is multiplied by 1000 to turn seconds into milliseconds, so a value of 60
            // becomes 60000.
            message.setMsgTime(com.qihoo.lotterymate.server.utils.JsonUtils.getJsonLong(jsonObjectMessage, "time") * 1000);
            message.setMsgId(com.qihoo.lotterymate.server.utils.JsonUtils.getJsonInt(jsonObjectMessage, "msgId"));
            message.setPushId(com.qihoo.lotterymate.server.utils.JsonUtils.getJsonString(jsonObjectMessage, "pushqid"));
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }
}
