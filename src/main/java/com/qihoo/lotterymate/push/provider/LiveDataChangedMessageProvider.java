/*
 * Parses a live data change push into a RefreshMessage, reading only the int under the key "ifchg"
 * and storing it as the lot id. Any exception is logged and null is returned.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.RefreshMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import org.json.JSONObject;

public class LiveDataChangedMessageProvider extends MessageProvider {
    
    /**
     * The JSON key is "ifchg", although the value it yields is stored through setLotId.
     */
    private static final String LOT_ID = "ifchg";

    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        RefreshMessage message = null;
        try {
            message = new RefreshMessage(msgId);
            message.setLotId(JsonUtils.getJsonInt(jsonObjectMessage, LOT_ID));
            Log.d("啦啦啦啦啦s");
        } catch (Exception e) {
            Log.d(getClass(), e);
            message = null;
        }
        return message;
    }

}
