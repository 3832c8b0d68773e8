/*
 * Turns the JSON payload of an information push into an InformationMessage, copying the
 * description, time, title and url as strings and the type as an int. Any exception while building
 * it yields null instead of a message.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.InformationMessage;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class InformationProvider extends MessageProvider {
    
    private static final String SIMPLE_DES = "simpleDes";
    private static final String TIME = "time";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String TYPE = "type";

    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        InformationMessage message = null;
        try {
            message = new InformationMessage(msgId);
            message.setSimpleDes(JsonUtils.getJsonString(jsonObjectMessage, SIMPLE_DES));
            message.setTime(JsonUtils.getJsonString(jsonObjectMessage, TIME));
            message.setTitle(JsonUtils.getJsonString(jsonObjectMessage, TITLE));
            message.setUrl(JsonUtils.getJsonString(jsonObjectMessage, URL));
            message.setType(JsonUtils.getJsonInt(jsonObjectMessage, TYPE));
        } catch (Exception e) {
            message = null;
        }
        return message;
    }
}
