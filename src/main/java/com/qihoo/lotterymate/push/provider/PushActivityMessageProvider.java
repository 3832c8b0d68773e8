/*
 * Parses an activity push into a PushActivityMessage. It covers version and channel targeting
 * strings, notification title and text, page title, url, button text, a code, and the name of the
 * activity to open. The activity name may embed extra parameters after a "$"; these are split off,
 * HTML-unescaped, parsed as JSON and passed on as a string map. Errors in those parameters are
 * only logged, while errors elsewhere make the result null.
 */
package com.qihoo.lotterymate.push.provider;

import android.text.Html;
import android.text.TextUtils;

import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lotterymate.push.message.PushActivityMessage;
import com.qihoo.lotterymate.server.utils.JsonUtils;
import com.qihoo.lotterymate.server.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class PushActivityMessageProvider extends MessageProvider {

    public static String KEY_VERSIONS = "versions";
    public static String KEY_CHANNELS = "channels";
    public static String KEY_NOTIFY_TITLE_ = "notify_title";
    public static String KEY_NOTIFY_CONTENT = "notify_content";
    public static String KEY_TITLE = "title";
    public static String KEY_URL = "url";
    public static String KEY_BUTTON_TEXT = "btn_text";
    public static String KEY_ACTIVITY_NAME = "activity_name";
    public static String KEY_CODE = "code";
    public static String KEY_CODE_PARAMS = "code_params";
    /**
     * Only the first occurrence splits the name; any later "$" characters stay in the params text.
     */
    public static String KEY_SPLITE_CHAR = "$";

    @Override
    public PushActivityMessage providerMessage(JSONObject jsonObjectMessage, String msgId) {
        PushActivityMessage message;
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String versions = JsonUtils.getJsonString(jsonObjectMessage, KEY_VERSIONS);
            String channels = JsonUtils.getJsonString(jsonObjectMessage, KEY_CHANNELS);
            String notifyTitle = JsonUtils.getJsonString(jsonObjectMessage, KEY_NOTIFY_TITLE_);
            String notifyContent = JsonUtils.getJsonString(jsonObjectMessage, KEY_NOTIFY_CONTENT);
            String title = JsonUtils.getJsonString(jsonObjectMessage, KEY_TITLE);
            String url = JsonUtils.getJsonString(jsonObjectMessage, KEY_URL);
            String buttonText = JsonUtils.getJsonString(jsonObjectMessage, KEY_BUTTON_TEXT);
            int code = JsonUtils.getJsonInt(jsonObjectMessage, KEY_CODE);
            String activityName = JsonUtils.getJsonString(jsonObjectMessage, KEY_ACTIVITY_NAME);

            // the activity name may carry JSON params after the split char
            if (!TextUtils.isEmpty(activityName) && activityName.contains(KEY_SPLITE_CHAR)) {
                // For "Detail${...}", splitIndex is 6, leaving activityName as "Detail" and
                // paramsJson as "{...}".
                int splitIndex = activityName.indexOf(KEY_SPLITE_CHAR);
                String paramsJson = activityName.substring(splitIndex + KEY_SPLITE_CHAR.length());
                activityName = activityName.substring(0, splitIndex);

                try {
                    // Html.fromHtml undoes entity escaping, so "{&quot;id&quot;:&quot;7&quot;}"
                    // becomes {"id":"7"} before it is parsed.
                    paramsJson = Html.fromHtml(paramsJson).toString();
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    Iterator<?> iterator = jsonObject.keys();
                    // Every value is stored in its string form; for example, {"id":7} gives the
                    // entry id mapped to "7".
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = jsonObject.getString(key);
                        params.put(key, value);
                    }
                } catch (Exception e) {
                    Log.d(getClass(), e);
                }
            }

            message = new PushActivityMessage(msgId);
            // If url is null, trim() throws and the outer catch returns null for the whole
            // message.
            message.setData(msgId, versions, channels, code, notifyTitle, notifyContent, title, url.trim(), buttonText, activityName, params);
        } catch (Exception e) {
            Log.d(getClass(), e.getCause());
            message = null;
        }
        return message;
    }
}
