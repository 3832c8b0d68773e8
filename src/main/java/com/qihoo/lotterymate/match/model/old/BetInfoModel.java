/*
 * Picks one lottery and play pair's win, draw and lose counts out of a JSON array of statistics,
 * and builds the request parameters for fetching it. The constructor fixes which LotID and PlayID
 * parse looks for. parse returns this, or null on any exception.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BetInfoModel implements IModel, ImodelManualParse {

	private static final String PARAMS_MATCH_ID = "match";
	private static final String PARAMS_LOT_ID = "lotIds";
	private static final String PARAMS_PLAY_ID = "playIds";

	private static final String LOT_ID = "LotID";
	private static final String PLAY_ID = "PlayID";
	private static final String STATS_ARRAY = "StatVal";

	private static final String WIN = "code3";
	private static final String DRAW = "code1";
	private static final String LOSE = "code0";

	/**
	 * Target ids set by the constructor; parse declares locals with the same names and compares
	 * through this.
	 */
	private int lotId;
	private int playId;
	/**
	 * Stays null until a matching entry with a non-empty StatVal array is parsed, and is not reset
	 * at the start of parse.
	 */
	private BetCount betCount;

	public BetCount getBetCount() {
		return betCount;
	}

	public BetInfoModel(int lotId, int playId) {
		this.lotId = lotId;
		this.playId = playId;
	}

	@Override
	public IModel parse(String json) {
		BetInfoModel model = this;
		try {
			Log.d(BetInfoModel.class, json);
			JSONArray jsonArray = new JSONArray(json);
			JSONArray statsArray;
			JSONObject jsonObject;
			int lotId, playId;
			// Scans every entry; if several match, the last one that has stats wins. Only the
			// first element of StatVal is read.
			for (int i = 0; i < jsonArray.length(); ++i) {
				jsonObject = jsonArray.getJSONObject(i);
				lotId = JsonUtils.getJsonInt(jsonObject, LOT_ID);
				playId = JsonUtils.getJsonInt(jsonObject, PLAY_ID);
				if (lotId == this.lotId && playId == this.playId) {
					statsArray = JsonUtils.getJsonArray(jsonObject, STATS_ARRAY);
					if (statsArray != null && statsArray.length() > 0) {
						betCount = new BetCount();
						jsonObject = statsArray.getJSONObject(0);
						betCount.win = JsonUtils.getJsonInt(jsonObject, WIN);
						betCount.draw = JsonUtils.getJsonInt(jsonObject, DRAW);
						betCount.lose = JsonUtils.getJsonInt(jsonObject, LOSE);
					}
				}
			}
		} catch (final Exception e) {
			Log.d(getClass(), e);
			model = null;
		}
		return model;
	}

	/**
	 * Example: buildParams(123, 4, 5) yields match=123, lotIds=4 and playIds=5, each as a string.
	 */
	public static HashMap<String, String> buildParams(final int matchId, final int lotId, final int playId) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put(PARAMS_MATCH_ID, String.valueOf(matchId));
		params.put(PARAMS_LOT_ID, String.valueOf(lotId));
		params.put(PARAMS_PLAY_ID, String.valueOf(playId));

		return params;
	}

	public static final class BetCount {
		private int win;
		private int draw;
		private int lose;

		public int getLose() {
			return lose;
		}

		public int getDraw() {
			return draw;
		}

		public int getWin() {
			return win;
		}

	}
}
