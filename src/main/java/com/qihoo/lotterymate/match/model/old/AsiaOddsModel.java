/*
 * Parses a JSON array of per-company Asian handicap odds into mOddsCompanyList, clearing it first
 * so a repeated parse replaces rather than appends. Each entry holds first and last home odds,
 * handicap and away odds, return rates, trends, and probability and Kelly values for the home and
 * away sides. Returns this, or null on any exception, with any companies added before the failure
 * left in the list.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsiaOddsModel extends OddsModel implements ImodelManualParse {
	@Override
	public IModel parse(String json) {
		AsiaOddsModel model = this;
		JSONArray jsonArray;
		JSONObject jsonObject;
		OddsCompany company;
		try {
			Log.d(getClass(), json);
			jsonArray = new JSONArray(json);

			mOddsCompanyList.clear();

			int length = jsonArray.length();

			for (int i = 0; i < length; ++i) {
				jsonObject = jsonArray.getJSONObject(i);
				company = new OddsCompany();
				company.id = JsonUtils.getJsonInt(jsonObject, "gcId");
				company.name = JsonUtils.getJsonString(jsonObject, "name");
				company.firstOdds3 = JsonUtils.getJsonDouble(jsonObject, "firstHomeOdds");
				// The handicap goes in the middle odds1 slot, between home odds3 and away odds0.
				company.firstOdds1 = JsonUtils.getJsonDouble(jsonObject, "firstHandicap");
				company.firstOdds0 = JsonUtils.getJsonDouble(jsonObject, "firstAwayOdds");
				company.firstReturnRate = JsonUtils.getJsonDouble(jsonObject, "fOdds");
				company.lastOdds3 = JsonUtils.getJsonDouble(jsonObject, "lastHomeOdds");
				company.lastOdds1 = JsonUtils.getJsonDouble(jsonObject, "lastHandicap");
				company.lastOdds0 = JsonUtils.getJsonDouble(jsonObject, "lastAwayOdds");
				company.lastReturnRate = JsonUtils.getJsonDouble(jsonObject, "lOdds");
				// Trends are taken ready-made from the response here rather than computed from the
				// odds.
				company.odds3Trend = JsonUtils.getJsonInt(jsonObject, "homeOddsTrend");
				company.odds0Trend = JsonUtils.getJsonInt(jsonObject, "awayOddsTrend");
				company.firstProbability3 = JsonUtils.getJsonDouble(jsonObject, "fpanlu3");
				company.firstProbability0 = JsonUtils.getJsonDouble(jsonObject, "fpanlu0");
				company.lastProbability3 = JsonUtils.getJsonDouble(jsonObject, "lpanlu3");
				// A last probability or Kelly value of exactly zero is treated as absent and falls
				// back to the first value; e.g. lpanlu3 0 with fpanlu3 0.45 gives lastProbability3
				// 0.45, so a real zero is never kept.
				company.lastProbability3 = company.lastProbability3 == 0 ? company.firstProbability3 : company.lastProbability3;
				company.lastProbability0 = JsonUtils.getJsonDouble(jsonObject, "lpanlu0");
				company.lastProbability0 = company.lastProbability0 == 0 ? company.firstProbability0 : company.lastProbability0;
				company.firstKelly3 = JsonUtils.getJsonDouble(jsonObject, "fkelly3");
				company.firstKelly0 = JsonUtils.getJsonDouble(jsonObject, "fkelly0");
				company.lastKelly3 = JsonUtils.getJsonDouble(jsonObject, "lkelly3");
				company.lastKelly3 = company.lastKelly3 == 0 ? company.firstKelly3 : company.lastKelly3;
				company.lastKelly0 = JsonUtils.getJsonDouble(jsonObject, "lkelly0");
				company.lastKelly0 = company.lastKelly0 == 0 ? company.firstKelly0 : company.lastKelly0;

				mOddsCompanyList.add(company);
			}
		} catch (final Exception e) {
			Log.d(getClass(), e);
			model = null;
		}
		return model;
	}

}
