package com.qihoo.smart.player.utils;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreementUtil {

    private static final String CLASS_NAME = "AgreementUtil";
    
    private static final String PREFIX = "json://";
    
    public static String generateXSTMJSON(String xstmInfo) {
        QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "xstmInfo = " + xstmInfo);
        String jsonStr = "";
        if (!TextUtils.isEmpty(xstmInfo)) {
            QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "xstmInfo = " + xstmInfo);
            jsonStr = PREFIX + xstmInfo;
            QihooLog.debug(CLASS_NAME, "generateXSTMJSON", "jsonStr = " + jsonStr);
        } else {
            QihooLog.warn(CLASS_NAME, "generateXSTMJSON", "jsonStr = " + jsonStr);
        }
        return jsonStr;
    }
    
    public static String generateJSON(String url, Map<String, String> headers) throws JSONException {
        QihooLog.debug(CLASS_NAME, "generateJSON", "url = " + url);
        String jsonStr = "";
        if (url != null) {
            JSONObject localJson = new JSONObject();
            localJson.put("duration", 0);
            //header
            JSONObject header = generateHeader(headers);
            if (header != null) {
                localJson.put("header", header);
            } else {
                localJson.put("header", "{}");
            }
            //videos 
            JSONArray videos = new JSONArray();
            JSONObject segment = new JSONObject();
            segment.put("duration", 0);
            segment.put("url", url);
            videos.put(segment);
            localJson.put("videos", videos);
            //json 
            jsonStr = PREFIX + localJson.toString();
            QihooLog.debug(CLASS_NAME, "generateJSON", "jsonStr = " + jsonStr);
        } else {
            QihooLog.warn(CLASS_NAME, "generateJSON", "jsonStr = " + jsonStr);
        }
        return jsonStr;
    }
    
    /**
     * Returns null rather than an empty object for a null or empty map, so callers can substitute
     * their fallback; entries are copied in the map's iteration order.
     */
    private static JSONObject generateHeader(Map<String, String> headers) throws JSONException {
        QihooLog.debug(CLASS_NAME, "generateHeader", ".....");
        JSONObject header = null;
        if (headers != null && headers.size() > 0) {
            header = new JSONObject();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                header.put(entry.getKey(), entry.getValue());
            }
        }
        return header;
    }
    
    /**
     * Every url becomes a segment, including those before startIndex; the index is written only
     * when above zero, so a start of 0 leaves the key out. Null urls, or an index outside 0 to
     * length-1, yield an empty string, e.g. three urls with startIndex 3.
     */
    public static String generateSegmentJSON(String[] urls, int startIndex, Map<String, String> headers)
            throws JSONException {
        QihooLog.debug(CLASS_NAME, "generateSegmentJSON", "....");
        String jsonStr = "";
        if (urls != null) {
            if ((urls.length - 1) >= startIndex && startIndex >= 0) {
                JSONObject localJson = new JSONObject();
                localJson.put("duration", 0);
                //header
                JSONObject header = generateHeader(headers);
                if (header != null) {
                    localJson.put("header", header);
                } else {
                    localJson.put("header", "{}");
                }
                //videos 
                JSONArray videos = new JSONArray();
                for (String url : urls) {
                    JSONObject segment = new JSONObject();
                    segment.put("duration", 0);
                    segment.put("url", url);
                    videos.put(segment);
                }
                localJson.put("videos", videos);

                if (startIndex > 0) {
                    localJson.put("startIndex", startIndex);
                }
                //json 
                jsonStr = PREFIX + localJson.toString();
                QihooLog.debug(CLASS_NAME, "generateSegmentJSON", "jsonStr = " + jsonStr);
            }
        } else {
            QihooLog.warn(CLASS_NAME, "generateSegmentJSON", "jsonStr = " + jsonStr);
        }
        return jsonStr;
    }
    
    public static boolean isXSTMUrl(String url) {
        QihooLog.debug(CLASS_NAME, "isXSTMUrl", "url = " + url);
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // A substring match, so the marker may appear anywhere in the url, not only at its
            // start.
            result = url.contains("http://xstm.v.player.example/");
        }
        QihooLog.debug(CLASS_NAME, "isXSTMUrl", "result = " + result);
        return result;
    }

}
