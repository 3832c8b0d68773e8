/*
 * Turns social group pushes into SocialGroupMessage objects holding the type, user, time and the
 * "pushqid" value as owner, but only for types on the allow list. Types are enabled and disabled
 * at runtime through addFilteredType and removeFilteredType. Any other type, or any parse error,
 * yields null.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.SocialGroupMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashSet;

import org.json.JSONObject;

public class SocialGroupMessageProvider extends MessageProvider {


    /**
     * Empty at start, so no social message passes until a type is added; removing a type that was
     * never added does nothing.
     */
    private HashSet<Integer> filteredTypes = new HashSet<Integer>();

    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        SocialGroupMessage message = null;
        try {
            int type = JsonUtils.getJsonInt(jsonObjectMessage, "type");
            if (!filteredTypes.contains(type)) {
                return null;
            }
            message = new SocialGroupMessage(msgId);
            message.setType(type);
            message.setUser(JsonUtils.getJsonString(jsonObjectMessage, "user"));
            message.setTime(JsonUtils.getJsonString(jsonObjectMessage, "time"));
            message.setOwner(JsonUtils.getJsonString(jsonObjectMessage, "pushqid"));
        } catch (Exception e) {
            // Errors are logged and mapped to null, the same result as a filtered type.
            Log.d(getClass(), e);
            message = null;
        }
        return message;
    }

    public void addFilteredType(int type) {
        Log.d(LiveMessgeProvider.class, "addFilteredType : " + type);
        filteredTypes.add(type);
    }

    public void removeFilteredType(int type) {
        Log.d(LiveMessgeProvider.class, "removeFilteredType : " + type);
        filteredTypes.remove(type);
    }
}
