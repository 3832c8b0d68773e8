/*
 * Parses a JSON array of Asian handicap odds updates into mOddsChangeRecordList, clearing it first
 * so a repeated parse replaces the contents. It then marks how each record's home and away odds
 * moved relative to the next record. Returns this, or null on any exception.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsiaOddsChangeModel extends OddsChangeModel implements ImodelManualParse {

	private static final String HOME_ODDS = "HomeOdds";
	private static final String AWAY_ODDS = "AwayOdds";
	private static final String HANDICAP = "Handicap";
	private static final String UPDATE_TIME = "UpdateTime";

	@Override
	public IModel parse(String json) {
		AsiaOddsChangeModel model = this;
		JSONArray jsonArray;
		JSONObject jsonObject;
		try {
			Log.d(AsiaOddsChangeModel.class, json);
			jsonArray = new JSONArray(json);
			mOddsChangeRecordList.clear();
			OddsChangeRecord record;
			for (int i = 0; i < jsonArray.length(); ++i) {
				jsonObject = jsonArray.getJSONObject(i);
				record = new OddsChangeRecord();
				// Home odds go in the odds3 slot, away odds in odds0 and the handicap in odds1, so
				// odds1 holds a line rather than a price.
				record.odds3 = JsonUtils.getJsonDouble(jsonObject, HOME_ODDS);
				record.odds0 = JsonUtils.getJsonDouble(jsonObject, AWAY_ODDS);

				// 亚盘时代表盘口
				record.odds1 = JsonUtils.getJsonDouble(jsonObject, HANDICAP);
				record.updateTime = verifyDateString(JsonUtils.getJsonString(jsonObject, UPDATE_TIME));
				mOddsChangeRecordList.add(record);
			}
			// 设置赔率趋势
			for (int i = 0; i < mOddsChangeRecordList.size() - 1; ++i) {
				// Every record except the last gets a trend by comparing the next record's value
				// with its own; the last record is not assigned a trend, and the handicap never
				// gets one.
				OddsChangeRecord aOdds = mOddsChangeRecordList.get(i);
				OddsChangeRecord bOdds = mOddsChangeRecordList.get(i + 1);
				aOdds.odds3Trend = getTrend(bOdds.odds3, aOdds.odds3);
				aOdds.odds0Trend = getTrend(bOdds.odds0, aOdds.odds0);
			}
		} catch (final Exception e) {
			Log.d(getClass(), e);
			model = null;
		}
		return model;
	}

}
