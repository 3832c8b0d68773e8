/*
 * Parses an over/under odds history array into OddsChangeRecord entries, clearing the shared list
 * first, then sets trends by comparing each record with the one after it. It returns this on
 * success and null on any exception.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverUnderOddsChangeModel extends OddsChangeModel {

    private static final String LARGE_ODDS = "LargeOdds";
    private static final String SMALL_ODDS = "SmallOdds";
    private static final String HANDICAP = "Handicap";
    private static final String UPDATE_TIME = "UpdateTime";

    @Override
    public IModel parse(String jsonString) {
        try {
            Log.d(OverUnderOddsChangeModel.class, jsonString);
            JSONArray oddsJsonArray = new JSONArray(jsonString);
            mOddsChangeRecordList.clear();

            for (int i = 0; i < oddsJsonArray.length(); i++) {
                JSONObject oddsJsonObject = oddsJsonArray.getJSONObject(i);
                OddsChangeRecord odds = new OddsChangeRecord();
                // Large and small odds go into odds3 and odds0 and the handicap into odds1, so
                // only odds3 and odds0 get trends below.
                odds.odds3 = JsonUtils.getJsonDouble(oddsJsonObject, LARGE_ODDS);
                odds.odds0 = JsonUtils.getJsonDouble(oddsJsonObject, SMALL_ODDS);
                odds.odds1 = JsonUtils.getJsonDouble(oddsJsonObject, HANDICAP);
                odds.updateTime = verifyDateString(JsonUtils.getJsonString(oddsJsonObject, UPDATE_TIME));
                mOddsChangeRecordList.add(odds);
            }

            OddsChangeRecord odds, bOdds;
            // The next record is passed as the before value, e.g. 1.95 at index 0 and 1.90 at
            // index 1 give odds3Trend 1; the last record has no next one and keeps trend 0.
            for (int i = 0; i < mOddsChangeRecordList.size() - 1; i++) {
                odds = mOddsChangeRecordList.get(i);
                bOdds = mOddsChangeRecordList.get(i + 1);
                odds.odds3Trend = getTrend(bOdds.odds3, odds.odds3);
                odds.odds0Trend = getTrend(bOdds.odds0, odds.odds0);
            }

        } catch (Exception e) {
            Log.d(getClass(), e);
            return null;
        }
        return this;
    }

}
