/*
 * Parses one match's record response into header fields, each team's recent and future fixture
 * lists and a head-to-head list, and keeps a cache of record lists keyed by RecordKey. parse fills
 * this instance in place and returns it, or null on any exception. The header section is read
 * first because the home and away ids and names feed every list built after it. cache and the
 * getCurrent* methods share the two current keys, so the latest cache call for a side decides what
 * getCurrentHomeRecord or getCurrentAwayRecord returns.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRecordModel implements IModel, Serializable, ImodelManualParse {
	/** serialVersionUID */
	private static final long serialVersionUID = 2799385492586150394L;

	public static final String PARAMS_COUNT = "cnt";
	public static final String PARAMS_MATCH_ID = "match";

	// input
	public static final int FLAG_PLACE_ALL = 0x00000000;
	public static final int FLAG_PLACE_HOME = 0x00000001;
	public static final int FLAG_PLACE_AWAY = 0x00000002;
	public static final int FLAG_LEAGUE_ALL = 0x00000000;
	public static final int FLAG_LEAGUE_CURRENT = 0x00000001;

	// output
	private static final String MATCH_INFO = "match";
	private static final String HOME = "home";
	private static final String AWAY = "away";
	private static final String VS = "vs";
	private static final String FUTURE_LIST = "future";
	private static final String MATCH_LIST = "team";

	private static final String MATCH_ID = "matchId";
	private static final String LEAGUE_ID = "leagueId";
	private static final String HOME_ID = "homeId";
	private static final String HOME_NAME = "homeName";
	private static final String AWAY_ID = "awayId";
	private static final String AWAY_NAME = "awayName";
	private static final String LEAGUE_NAME = "leagueName";
	private static final String MATCH_TIME = "matchTime";

	private int mMatchId;
	private int mHomeId;
	private int mAwayId;
	private int mLeagueId;

	private String mHome;
	private String mAway;
	private String mLeague;
	private String mMatchTime;

	/**
	 * Head-to-head list, built with the home team's name and id, so it is read from the home side.
	 */
	private RecordArray mVsHistoryRecord;

	private RecordArray mHomeFutureRecord;
	private RecordArray mAwayFutureRecord;

	/**
	 * 最有一次读取主队战绩的key
	 */
	private RecordKey mCurrentHomeKey;

	/**
	 * 最后一次读取客队战绩的key
	 */
	private RecordKey mCurrentAwayKey;

	/**
	 * 战绩缓存 KEY多为球队id
	 */
	private HashMap<RecordKey, RecordArray> mCache = new HashMap<RecordKey, RecordArray>();

	public int getMatchId() {
		return mMatchId;
	}

	public int getHomeId() {
		return mHomeId;
	}

	public int getAwayId() {
		return mAwayId;
	}

	public int getLeagueId() {
		return mLeagueId;
	}

	public String getHome() {
		return mHome;
	}

	public String getAway() {
		return mAway;
	}

	public String getLeague() {
		return mLeague;
	}

	public String getMatchTime() {
		return mMatchTime;
	}

	public RecordArray getVsHistoryRecord() {
		return mVsHistoryRecord;
	}

	public RecordArray getHomeFutureRecord() {
		return mHomeFutureRecord;
	}

	public RecordArray getAwayFutureRecord() {
		return mAwayFutureRecord;
	}

	public RecordKey getCurrentHomeKey() {
		return mCurrentHomeKey;
	}

	/**
	 * Looks up the cache with the last home key; HashMap finds an entry only when RecordKey's
	 * equals and hashCode match the stored key, otherwise this returns null.
	 */
	public RecordArray getCurrentHomeRecord() {
		return mCurrentHomeKey != null ? mCache.get(mCurrentHomeKey) : null;
	}

	public RecordKey getCurrentAwayKey() {
		return mCurrentAwayKey;
	}

	public RecordArray getCurrentAwayRecord() {
		return mCurrentAwayKey != null ? mCache.get(mCurrentAwayKey) : null;
	}

	/**
	 * Stores the list and makes its key current for one side: a key whose team id equals mHomeId
	 * becomes the home key, any other id becomes the away key. Example: with mHomeId 10, a key for
	 * team 20 replaces mCurrentAwayKey even if 20 is not mAwayId. Putting an equal key again
	 * replaces the earlier list.
	 */
	public void cache(RecordKey key, RecordArray record) {
		mCache.put(key, record);
		if (key.getTeamId() == mHomeId) {
			mCurrentHomeKey = key;
		} else {
			mCurrentAwayKey = key;
		}
	}

	public RecordArray getRecord(RecordKey key) {
		return mCache.get(key);
	}

	@Override
	public IModel parse(String json) {
		Log.d(json);

		// parse writes into this object; on failure it returns null, but fields set before the
		// exception keep their new values.
		AllRecordModel model = this;

		JSONObject jsonObject;
		JSONArray jsonRecordArray;
		JSONArray jsonFutureArray;
		JSONObject recordContentSet;
		RecordArray tmpRecordArray;
		try {
			jsonObject = new JSONObject(json);

			// 基础信息
			recordContentSet = JsonUtils.getJsonObject(jsonObject, MATCH_INFO);
			// Ids and names must be set here before the team sections, which use them to build
			// keys and lists.
			mMatchId = JsonUtils.getJsonInt(recordContentSet, MATCH_ID);

			mHomeId = JsonUtils.getJsonInt(recordContentSet, HOME_ID);
			mAwayId = JsonUtils.getJsonInt(recordContentSet, AWAY_ID);
			mLeagueId = JsonUtils.getJsonInt(recordContentSet, LEAGUE_ID);

			mHome = JsonUtils.getJsonString(recordContentSet, HOME_NAME);
			mAway = JsonUtils.getJsonString(recordContentSet, AWAY_NAME);
			mLeague = JsonUtils.getJsonString(recordContentSet, LEAGUE_NAME);
			mMatchTime = JsonUtils.getJsonString(recordContentSet, MATCH_TIME);

			// 主队
			recordContentSet = JsonUtils.getJsonObject(jsonObject, HOME);
			jsonRecordArray = JsonUtils.getJsonArray(recordContentSet,
					MATCH_LIST);

			// The past list is cached under the team id with zero for the other two key parts, and
			// that key becomes current, so a later cache call with another key for this team can
			// switch the current home list.
			mCurrentHomeKey = new RecordKey(mHomeId, 0, 0);
			tmpRecordArray = new RecordArray(mHome);
			tmpRecordArray.parse(jsonRecordArray, mHomeId, 6);
			tmpRecordArray.sort(false);
			mCache.put(mCurrentHomeKey, tmpRecordArray);

			jsonFutureArray = JsonUtils.getJsonArray(recordContentSet,
					FUTURE_LIST);
			// Future fixtures live in their own field, not the cache; they are sorted with true,
			// unlike the past lists, and then cut to three entries.
			mHomeFutureRecord = new RecordArray(mHome);
			mHomeFutureRecord
					.parse(jsonFutureArray, mHomeId, 11);
			mHomeFutureRecord.sort(true);
			// 将未来的赛事设置为3场
			mHomeFutureRecord.limit(3);

			// 客队
			recordContentSet = JsonUtils.getJsonObject(jsonObject, AWAY);
			jsonRecordArray = JsonUtils.getJsonArray(recordContentSet,
					MATCH_LIST);

			// Mirrors the home section with the away id and name, setting the current away key and
			// the away future list.
			mCurrentAwayKey = new RecordKey(mAwayId, 0, 0);
			tmpRecordArray = new RecordArray(mAway);
			tmpRecordArray.parse(jsonRecordArray, mAwayId, 6);
			tmpRecordArray.sort(false);
			mCache.put(mCurrentAwayKey, tmpRecordArray);

			jsonFutureArray = JsonUtils.getJsonArray(recordContentSet,
					FUTURE_LIST);
			mAwayFutureRecord = new RecordArray(mAway);
			mAwayFutureRecord
					.parse(jsonFutureArray, mAwayId, 11);
			mAwayFutureRecord.sort(true);
			// 将未来的赛事设置为3场
			mAwayFutureRecord.limit(3);

			// 交战历史
			recordContentSet = JsonUtils.getJsonObject(jsonObject, VS);
			jsonRecordArray = JsonUtils.getJsonArray(recordContentSet,
					MATCH_LIST);

			mVsHistoryRecord = new RecordArray(mHome);
			mVsHistoryRecord.parse(jsonRecordArray, mHomeId, 4);
			mVsHistoryRecord.sort(false);
		} catch (Exception e) {
			// Any JSON or parsing exception ends up here and is only logged before null is
			// returned.
			Log.d(getClass(), e);
			model = null;
		}
		return model;
	}
}
