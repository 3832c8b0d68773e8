/*
 * Request model for one team's past match record. The constructor fixes the query values and a
 * RecordKey, getParamters turns those values into request parameters, and parse turns the response
 * into a RecordArray that getRecord returns. getRecord is null until parse has run successfully.
 */
package com.qihoo.lotterymate.match.model.old;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordModel implements IModel, ImodelManualParse {

	private final String mTeam;
	private final String mMatchTime;
	
	/**
	 * 球队ID
	 */
	private final int mTeamId;
	
	/**
	 * 联赛ID
	 */
	private final int mLeagueId;
	
	/**
	 * 联赛标识
	 */
	private final int mLeagueFlag;
	
	/**
	 * 主场/客场标识
	 */
	private final int mPlaceFlag;
	
	/**
	 * 最多条数
	 * 
	 */
	private final int mCount;
	
	/**
	 * Built only from team id, league flag and place flag. Two models that differ only in league
	 * id, match time or count get equal keys.
	 */
	private final RecordKey mKey;
	
	/**
	 * 战绩
	 */
	private RecordArray mRecord;
	
	
	public RecordModel(String team,int teamId,int leagueId,int leagueFlag,String matchTime,int placeFlag)
	{
		// Defaults the maximum number of records to 10.
		this(team,teamId,leagueId,leagueFlag,matchTime,placeFlag,10);
	}
	
	
	public RecordModel(String team,int teamId,int leagueId,int leagueFlag,String matchTime,int placeFlag,int count)
	{
		this.mTeam = team;
		this.mTeamId = teamId;
		this.mLeagueId = leagueId;
		this.mLeagueFlag = leagueFlag;
		this.mMatchTime = matchTime;
		this.mPlaceFlag = placeFlag;
		this.mCount = count;
		this.mKey = new RecordKey(teamId,leagueFlag,placeFlag);
	}
	
	
	/**
	 * Each value is converted to text, except match time, which is passed through as given.
	 */
	public HashMap<String, String> getParamters() 
	{
		HashMap<String,String> map = new HashMap<String,String>();
		
		map.put("teamId", String.valueOf(mTeamId));
		map.put("curLeague", String.valueOf(mLeagueId));
		map.put("curLeagueFlag", String.valueOf(mLeagueFlag));
		map.put("matchTime", mMatchTime);
		map.put("homeFlag", String.valueOf(mPlaceFlag));
		map.put("cnt", String.valueOf(mCount));
		
		return map;
	}
	
	public RecordKey getKey()
	{
		return mKey;
	}
	
	
	/**
	 * 返回战绩对象
	 * @return
	 */
	public RecordArray getRecord()
	{
		return mRecord;
	}


	@Override
	public IModel parse(String jsonString) {
		
		// The whole response is logged before parsing.
		Log.d(this.getClass(), jsonString);

		// Empty text or the literal "null" still yields a usable, empty RecordArray instead of a
		// failure.
		if( TextUtils.isEmpty(jsonString) || "null".equalsIgnoreCase(jsonString))
		{ // 无历史战绩数据
			mRecord = new RecordArray(mTeam);
		}
		else
		{
			try {
				JSONObject jsonObjectRoot = new JSONObject(jsonString);
				// The match list is read from the "team" field. mTeamId is passed as the id used
				// for highlighting, and 6 is passed as the item type.
				JSONArray jsonArrayHomeMatchList = JsonUtils.getJsonArray(jsonObjectRoot, "team");
				
				mRecord = new RecordArray(mTeam);
				mRecord.parse(jsonArrayHomeMatchList,mTeamId,6);
				
			} catch (Exception ex) {
				// Any exception returns null instead of this. If the failure happens before the
				// assignment above, mRecord keeps its earlier value.
				return null;
			}
		}

		return this;
	}
	
	
}
