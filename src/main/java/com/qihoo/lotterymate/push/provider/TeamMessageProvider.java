/*
 * Turns team pushes into TeamMessage objects for allowed types only. It copies the message id,
 * mode, qid, team and match ids, title and content as strings, and the time as a long. The allow
 * list starts empty and is changed through addFilteredType and removeFilteredType, so a type must
 * be added before its messages are built. Any exception is printed and gives null.
 */
package com.qihoo.lotterymate.push.provider;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.push.message.TeamMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashSet;

import org.json.JSONObject;

public class TeamMessageProvider extends MessageProvider {


    /**
     * As a HashSet, the list holds each type at most once, so one removeFilteredType call disables
     * a type however often it was added.
     */
    private HashSet<Integer> filteredTypes = new HashSet<Integer>();

    @Override
    public NotificationMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        TeamMessage message = null;
        try {
            int type = JsonUtils.getJsonInt(jsonObjectMessage, "type");
            // A payload whose type is missing from the set returns null before any other field is
            // read.
            if (!filteredTypes.contains(type)) {
                return null;
            }
            message = new TeamMessage(msgId);
            message.setType(type);
            message.setMsgId(JsonUtils.getJsonString(jsonObjectMessage, "msgId"));
            message.setMsgMode(JsonUtils.getJsonString(jsonObjectMessage, "msgMode"));
            message.setQid(JsonUtils.getJsonString(jsonObjectMessage, "qid"));
            message.setTeamId(JsonUtils.getJsonString(jsonObjectMessage, "teamId"));
            message.setMatchId(JsonUtils.getJsonString(jsonObjectMessage, "matchId"));
            message.setMsgTitle(JsonUtils.getJsonString(jsonObjectMessage, "msgTitle"));
            message.setMsgContent(JsonUtils.getJsonString(jsonObjectMessage, "msgContent"));
            // The time is scaled by 1000 from seconds to milliseconds, so a msgTime of 90 is
            // stored as 90000.
            message.setMsgTime(JsonUtils.getJsonLong(jsonObjectMessage, "msgTime") * 1000);

        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    public void addFilteredType(int type) {
        Log.d(TeamMessageProvider.class, "addFilteredType : " + type);
        filteredTypes.add(type);
    }

    public void removeFilteredType(int type) {
        Log.d(TeamMessageProvider.class, "removeFilteredType : " + type);
        filteredTypes.remove(type);
    }
}
