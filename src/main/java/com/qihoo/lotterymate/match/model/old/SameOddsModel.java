/*
 * Parses a JSON response about matches with the same odds into several parts: a company name, the
 * current league id, and one win/draw/lose odds set. It also builds two statistics blocks ("stat"
 * and "curStat") and two match lists ("allTpList" and "curTpList"). parse fills the fields of this
 * object in order and returns it, or logs and returns null on the first exception. The two helper
 * parsers turn single JSON objects into SameOddsStatistics and SameOddsMatch. Each of these
 * helpers returns null instead of throwing.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SameOddsModel implements IModel, ImodelManualParse {

    /**
     * Public names for request parameters, exposed for callers that build the request.
     */
    public static final String PARAM_MATCH_ID = "match";
    public static final String PARAM_ODDS = "odds";
    public static final String PARAM_COMPANY_ID = "gcid";
    public static final String PARAM_TYPE = "otype";
    public static final String PARAM_REVERSE_FLAG = "rv";
    public static final String PARAM_LEAGUE_ID = "curLeagueId";
	
	protected String mCompanyName;
	protected int mCurrentLeagueId;

	
	protected final WinDrawLose mOdds = new WinDrawLose();
	
	/**
	 * The lists are created once and only appended to, so calling parse a second time adds the new
	 * matches after the old ones.
	 */
	protected final List<SameOddsMatch> mAllMatchList = new ArrayList<SameOddsModel.SameOddsMatch>();
	protected final List<SameOddsMatch> mCurrentMatchList = new ArrayList<SameOddsModel.SameOddsMatch>();
	
	protected SameOddsStatistics mAllStatistics,mCurrentStatistics;
	@Override
	public IModel parse(String jsonString) {
		
		Log.d(this.getClass(), jsonString);
		
		// Stays this unless an exception is caught, in which case null is returned. Fields set
		// before the failure keep their new values.
		SameOddsModel model = this;
		
		try {
			JSONObject j = new JSONObject(jsonString); 
			
			JSONArray ja;
			JSONObject json;
			
			mCurrentLeagueId = JsonUtils.getJsonInt(j, "curLeagueId");
			mCompanyName = JsonUtils.getJsonString(j, "gcName");
			
			json = JsonUtils.getJsonObject(j, "odds");
			// The suffixes map 3 to win, 1 to draw and 0 to lose. The same coding is used by the
			// per-match odds and by mResult.
			mOdds.setWin(JsonUtils.getJsonString(json, "odds3"));
			mOdds.setDraw(JsonUtils.getJsonString(json, "odds1"));
			mOdds.setLose(JsonUtils.getJsonString(json, "odds0"));
			
			json = JsonUtils.getJsonObject(j, "stat");
			// Either statistics block can be null if its helper caught an exception.
			mAllStatistics = parseSameOddsStatistics(json);
			
			json = JsonUtils.getJsonObject(j, "curStat");
			mCurrentStatistics = parseSameOddsStatistics(json);
			
			ja = JsonUtils.getJsonArray(j, "allTpList");
			
			// A missing list is skipped, leaving its list empty. A list element that is not a JSON
			// object throws and ends the whole parse with null.
			if (ja != null){
				int size = ja.length();
				for (int i=0; i<size; i++){
					json = ja.getJSONObject(i);
					// parseSameOddsMatch returns null on failure, and that null is still added to
					// the list.
					mAllMatchList.add(parseSameOddsMatch(json));
				}
			}
			
			ja = JsonUtils.getJsonArray(j, "curTpList");
			
			if (ja != null){
				int size = ja.length();
				for (int i=0; i<size; i++){
					json = ja.getJSONObject(i);
					mCurrentMatchList.add(parseSameOddsMatch(json));
				}
			}
		}catch(Exception e){
			Log.d(this.getClass(), e);
			model = null;
		}
		
		return model;
	}
	
	public int getCurrentLeagueId(){
		return mCurrentLeagueId;
	}
	
	public String getCompanyName(){
		return mCompanyName;
	}
	
	public WinDrawLose getOdds(){
		return mOdds;
	}
	
	public SameOddsStatistics getAllStatistics(){
		return mAllStatistics;
	}
	
	public SameOddsStatistics getCurrentStatistics(){
		return mCurrentStatistics;
	}
	
	public List<SameOddsMatch> getAllMatchList(){
		return mAllMatchList;
	}
	
	public List<SameOddsMatch> getCurrentMatchList(){
		return mCurrentMatchList;
	}
	
	/**
	 * Copies the total count ("times") and the per-outcome counts ("s", "p" and "f") into count3,
	 * count1 and count0. Any exception inside is logged and turns the result into null.
	 */
	protected SameOddsStatistics parseSameOddsStatistics(JSONObject json){
		SameOddsStatistics s = new SameOddsStatistics();
		
		try{
			s.mCount = JsonUtils.getJsonInt(json, "times");
			s.mCount3 = JsonUtils.getJsonInt(json, "s");
			s.mCount1 = JsonUtils.getJsonInt(json, "p");
			s.mCount0 = JsonUtils.getJsonInt(json, "f");
		}catch(Exception e){
			Log.d(this.getClass(), e);
			s = null;
		}
		
		return s;
	}
	
	/**
	 * Reads the league, time, team names, result code and full-time goals, then fills both odds
	 * sets using the same 3/1/0 key suffixes as the top-level odds. Any exception is logged and
	 * makes the result null.
	 */
	protected SameOddsMatch parseSameOddsMatch(JSONObject json){
		SameOddsMatch s = new SameOddsMatch();
		
		try{
			s.mLeagueId = JsonUtils.getJsonInt(json, "LeagueID");
			s.mLeagueName = JsonUtils.getJsonString(json, "LeagueName");
			s.mMatchTime = JsonUtils.getJsonString(json, "MatchTime");
			s.mHomeName = JsonUtils.getJsonString(json, "HomeName");
			s.mAwayName = JsonUtils.getJsonString(json, "AwayName");
			s.mResult = JsonUtils.getJsonInt(json, "Result");
			s.mHomeWholeGoals = JsonUtils.getJsonInt(json, "HomeWholeGoals");
			s.mAwayWholeGoals = JsonUtils.getJsonInt(json, "AwayWholeGoals");
			
			s.mFirstOdds.setWin(JsonUtils.getJsonString(json, "FirstOdds3"));
			s.mFirstOdds.setDraw(JsonUtils.getJsonString(json, "FirstOdds1"));
			s.mFirstOdds.setLose(JsonUtils.getJsonString(json, "FirstOdds0"));
			
			s.mLastOdds.setWin(JsonUtils.getJsonString(json, "LastOdds3"));
			s.mLastOdds.setDraw(JsonUtils.getJsonString(json, "LastOdds1"));
			s.mLastOdds.setLose(JsonUtils.getJsonString(json, "LastOdds0"));
			
		}catch(Exception e){
			Log.d(this.getClass(), e);
			s = null;
		}
		
		return s;
		
	}
	
	
	/**
	 * Package-private fields are written directly by parseSameOddsStatistics; outside this package
	 * the class exposes only getters.
	 */
	public static class SameOddsStatistics{
		int mCount;
		int mCount3;
		int mCount1;
		int mCount0;
		
		public int getCount(){
			return mCount;
		}
		
		public int getCount3(){
			return mCount3;
		}
		
		public int getCount1(){
			return mCount1;
		}
		
		public int getCount0(){
			return mCount0;
		}
	}
	
	/**
	 * Fields are written directly by parseSameOddsMatch; the two odds objects are created with the
	 * match and filled in place.
	 */
	public static class SameOddsMatch{
		
		String mMatchTime;
		int mLeagueId;
		String mLeagueName;
		String mHomeName;
		String mAwayName;
		
		int mResult; //3主胜0客胜1平
		
		int mHomeWholeGoals;
		int mAwayWholeGoals;
		
		final WinDrawLose mFirstOdds = new WinDrawLose();
		final WinDrawLose mLastOdds = new WinDrawLose();
		
		public int getLeagueID(){
			return mLeagueId;
		}
		
		public String getLeagueName(){
			return mLeagueName;
		}
		
		public String getMatchTime(){
			return mMatchTime;
		}

		public String getHomeName(){
			return mHomeName;
		}

		
		public String getAwayName(){
			return mAwayName;
		}
		
		public int getResult(){
			return mResult;
		}
		
		public int getHomeWholeGoals(){
			return mHomeWholeGoals;
		}
		
		public int getAwayWholeGoals(){
			return mAwayWholeGoals;
		}
		
		public WinDrawLose getFirstOdds(){
			return mFirstOdds;
		}
		
		public WinDrawLose getLastOdds(){
			return mLastOdds;
		}
		
	}
}
