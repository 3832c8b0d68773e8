/*
 * Reads a team-standings response whose "table" object holds one "home" entry and one "away"
 * entry, and turns each into a CreditsExpandItem. parse drives the work and delegates each entry
 * to parseLeaguesStat. parseLeaguesStat reads the same key set from both entries, so each item
 * holds home-venue and away-venue splits, combined totals and derived goal differences. Any
 * exception makes parse return null.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.match.model.old.adapteritem.CreditsExpandItem;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class TeamCreditsModel implements IModel , ImodelManualParse {
	
	private static final String KEY_TABLE 			= "table";
	
	private static final String KEY_HOME 			= "home";
	private static final String KEY_AWAY 			= "away";
	
	private static final String KEY_RANK			= "Rank";
	private static final String KEY_SCORE_ADJUST 	= "ScoreAdjust";
	
	private static final String KEY_HOME_TIMES 		= "HomeTimes";
	private static final String KEY_HOME_RANK 		= "HomeRank";
	private static final String KEY_HOME_WIN 		= "HomeWin";
	private static final String KEY_HOME_DRAW 		= "HomeDraw";
	private static final String KEY_HOME_LOSE 		= "HomeLose";
	private static final String KEY_HOME_GOALS 		= "HomeGoals";
	private static final String KEY_HOME_LOSSES 	= "HomeLosses";
	private static final String KEY_HOME_SCORE 		= "HomeScore";
	
	private static final String KEY_AWAY_TIMES 		= "AwayTimes";
	private static final String KEY_AWAY_RANK 		= "AwayRank";
	private static final String KEY_AWAY_WIN 		= "AwayWin";
	private static final String KEY_AWAY_DRAW 		= "AwayDraw";
	private static final String KEY_AWAY_LOSE 		= "AwayLose";
	private static final String KEY_AWAY_GOALS 		= "AwayGoals";
	private static final String KEY_AWAY_LOSSES 	= "AwayLosses";
	private static final String KEY_AWAY_SCORE 		= "AwayScore";
	
	
	
	//主队积分排名（主）
	private CreditsExpandItem homeCredits;
	
	//客队积分排名（客）
	private CreditsExpandItem awayCredits;
	
	
	/**
	 * 返回主队的积分排名
	 * @return
	 */
	public CreditsExpandItem getHomeCredits()
	{
		return homeCredits;
	}
	
	/**
	 * 返回客队的积分排名
	 * @return
	 */
	public CreditsExpandItem getAwayCredits()
	{
		return awayCredits;
	}


	
	
	
	/**
	 * If reading the away entry throws, homeCredits stays set from this call while the method
	 * still returns null.
	 */
	@Override
	public IModel parse(String jsonString)
	{
		try 
		{
			Log.d(this.getClass(), jsonString);
			// 获得球队积分排名
			JSONObject jsonObjectRoot = new JSONObject(jsonString);
			
			JSONObject tableObject = JsonUtils.getJsonObject(jsonObjectRoot, KEY_TABLE);
			
			JSONObject leagueHomeObject =  JsonUtils.getJsonObject(tableObject, KEY_HOME);	// 主队的积分排名（主）
			homeCredits = parseLeaguesStat(leagueHomeObject);
			
			JSONObject leagueAwayObject =  JsonUtils.getJsonObject(tableObject, KEY_AWAY);	// 客队的积分排名（客）
			awayCredits = parseLeaguesStat(leagueAwayObject);
		}
		catch (Exception ex) {
			return null;
		}

		return this;
	}
	
	
	/**
	 * 解析积分表
	 * 
	 * @param leagueStatsObject
	 * @return
	 * @throws Exception 
	 */
	private CreditsExpandItem parseLeaguesStat(JSONObject leagueStatsObject) throws Exception
	{
		// Stays null for a null or empty object, so the caller can tell that there is no standings
		// row.
		CreditsExpandItem stats = null;
		
		
		if (leagueStatsObject != null && leagueStatsObject.length() > 0)
		{
			
			stats = new CreditsExpandItem();
			
			stats.setHomeCount(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_TIMES));
			stats.setHomeRank(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_RANK));
			stats.setHomeWin(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_WIN));
			stats.setHomeDraw(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_DRAW));
			stats.setHomeLose(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_LOSE));
			stats.setHomeGoals(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_GOALS));
			stats.setHomeConcedeGoals(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_LOSSES));
			// Goal difference is derived instead of read from JSON; for example, 20 goals scored
			// and 12 conceded gives 8.
			stats.setHomeRetainedGoals(stats.getHomeGoals() - stats.getHomeConcedeGoals());
			stats.setHomeCredits(JsonUtils.getJsonInt(leagueStatsObject, KEY_HOME_SCORE));
			
			stats.setAwayCount(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_TIMES));
			stats.setAwayRank(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_RANK));
			stats.setAwayWin(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_WIN));
			stats.setAwayDraw(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_DRAW));
			stats.setAwayLose(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_LOSE));
			stats.setAwayGoals(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_GOALS));
			stats.setAwayConcedeGoals(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_LOSSES));
			stats.setAwayRetainedGoals(stats.getAwayGoals() - stats.getAwayConcedeGoals());
			stats.setAwayCredits(JsonUtils.getJsonInt(leagueStatsObject, KEY_AWAY_SCORE));
			
			// Overall rank is read directly and is not derived from the two venue ranks.
			stats.setRank(JsonUtils.getJsonInt(leagueStatsObject, KEY_RANK));
			
			// Totals are sums of the two venue splits and are computed after both splits are read,
			// because they read back the values set above.
			stats.setCount(stats.getHomeCount()+stats.getAwayCount());
			stats.setWin(stats.getHomeWin()+stats.getAwayWin());
			stats.setDraw(stats.getHomeDraw()+stats.getAwayDraw());
			stats.setLose(stats.getHomeLose()+stats.getAwayLose());
			stats.setGoals(stats.getHomeGoals()+stats.getAwayGoals());
			stats.setConcedeGoals(stats.getHomeConcedeGoals()+stats.getAwayConcedeGoals());
			stats.setRetainedGoals(stats.getGoals()-stats.getConcedeGoals());
			// Points are home points plus away points plus the "ScoreAdjust" value; for example,
			// 30 + 18 + (-3) gives 45.
			stats.setCredits(stats.getHomeCredits()+stats.getAwayCredits()+JsonUtils.getJsonInt(leagueStatsObject, KEY_SCORE_ADJUST));
		}
		
		return stats;
	}
	
	
}
