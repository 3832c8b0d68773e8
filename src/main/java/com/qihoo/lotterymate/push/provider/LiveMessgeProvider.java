/*
 * Turns live match pushes into LiveMessage objects, but only for types the app has enabled.
 * filteredTypes acts as an allow list: addFilteredType and removeFilteredType change it, and
 * providerMessage drops any payload whose type is not in it. Match id, team ids and goals are read
 * as ints, while team names and the message text are read as strings.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.LiveMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashSet;

import org.json.JSONObject;

public class LiveMessgeProvider extends MessageProvider {
    
    private static final String TYPE = "type";
    private static final String MATCH_ID = "mid";
    private static final String HOME_ID = "hid";
    private static final String HOME_NAME = "hn";
    private static final String AWAY_ID = "aid";
    private static final String AWAY_NAME = "an";
    private static final String HOME_GOALS = "hg";
    private static final String AWAY_GOALS = "ag";
    private static final String MESSAGE = "msg";
    private static final String LEAGUE_NAME = "leagueName";
    
    /**
     * Starts empty, so every live message is dropped until addFilteredType is called; adding the
     * same type twice has no extra effect.
     */
    private HashSet<Integer> filteredTypes = new HashSet<Integer>();

    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgid) {
        LiveMessage message = null;
        try {
            int type = JsonUtils.getJsonInt(jsonObjectMessage, TYPE);
            // Returning null here skips building the message entirely, for example for type 3 when
            // only types 1 and 2 were added.
            if(!filteredTypes.contains(type)){
                return null;
            }
            message = new LiveMessage(msgid);
            message.setType(type);
            message.setMatchId(JsonUtils.getJsonInt(jsonObjectMessage, MATCH_ID));
            message.setHomeName(JsonUtils.getJsonString(jsonObjectMessage, HOME_NAME));
            message.setAwayName(JsonUtils.getJsonString(jsonObjectMessage, AWAY_NAME));
            message.setHomeId(JsonUtils.getJsonInt(jsonObjectMessage, HOME_ID));
            message.setAwayId(JsonUtils.getJsonInt(jsonObjectMessage, AWAY_ID));
            message.setHomeGoals(JsonUtils.getJsonInt(jsonObjectMessage, HOME_GOALS));
            message.setAwayGoals(JsonUtils.getJsonInt(jsonObjectMessage, AWAY_GOALS));
            message.setMsg(JsonUtils.getJsonString(jsonObjectMessage, MESSAGE));
        } catch (Exception e) {
            Log.d(getClass(), e);
            message = null;
        }
        return message;
    }

    public void addFilteredType(int type) {
        Log.d(LiveMessgeProvider.class, "addFilteredType : "+type);
        filteredTypes.add(type);
    }

    public void removeFilteredType(int type) {
        Log.d(LiveMessgeProvider.class, "removeFilteredType : "+type);
        filteredTypes.remove(type);
    }
}
