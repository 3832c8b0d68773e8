/*
 * Parses a JSON array of European odds updates into mOddsChangeRecordList, clearing it first so a
 * repeated parse replaces the contents. It then marks how the odds3, odds1 and odds0 prices moved
 * relative to the next record. Returns this, or null on any exception.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EuropeOddsChangeModel extends OddsChangeModel {

	private static final String ODDS_3 = "Odds3";
	private static final String ODDS_1 = "Odds1";
	private static final String ODDS_0 = "Odds0";
	private static final String ODDS = "Odds";
	private static final String UPDATE_TIME = "UpdateTime";

	@Override
	public IModel parse(String json) {
		EuropeOddsChangeModel model = this;

		JSONArray jsonArray;
		JSONObject jsonObject;
		try {
			Log.d(EuropeOddsChangeModel.class, json);
			jsonArray = new JSONArray(json);
			mOddsChangeRecordList.clear();
			OddsChangeRecord record;
			for (int i = 0; i < jsonArray.length(); ++i) {
				jsonObject = jsonArray.getJSONObject(i);
				record = new OddsChangeRecord();
				record.odds3 = JsonUtils.getJsonDouble(jsonObject, ODDS_3);
				record.odds1 = JsonUtils.getJsonDouble(jsonObject, ODDS_1);
				record.odds0 = JsonUtils.getJsonDouble(jsonObject, ODDS_0);

				// 欧赔时代表返还率
				record.returnRate = JsonUtils.getJsonDouble(jsonObject, ODDS) * 100;
				record.updateTime = verifyDateString(JsonUtils.getJsonString(jsonObject, UPDATE_TIME));

				mOddsChangeRecordList.add(record);
			}
			// 设置赔率趋势
			for (int i = 0; i < mOddsChangeRecordList.size() - 1; ++i) {
				// Unlike the Asian model, odds1 also gets a trend here; every record but the last
				// is compared with the one after it.
				OddsChangeRecord aOdds = mOddsChangeRecordList.get(i);
				OddsChangeRecord bOdds = mOddsChangeRecordList.get(i + 1);
				aOdds.odds3Trend = getTrend(bOdds.odds3, aOdds.odds3);
				aOdds.odds1Trend = getTrend(bOdds.odds1, aOdds.odds1);
				aOdds.odds0Trend = getTrend(bOdds.odds0, aOdds.odds0);
			}
		} catch (final Exception e) {
			Log.d(getClass(), e);
			model = null;
		}
		return model;
	}

}
