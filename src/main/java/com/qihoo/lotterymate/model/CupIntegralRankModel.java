/*
 * Parses a cup's group standings from a JSON object whose keys are group names and whose values
 * are arrays of team rows. parse fills a CupIntegralInfo from each row, collects the rows per
 * group in a map, then sorts the group names and builds cupIntegralList in that sorted order, so
 * index i of the list matches sortNameList[i]. It parses by hand through ImodelManualParse instead
 * of by annotations, and returns itself as the result.
 */
package com.qihoo.lotterymate.model;

import android.text.TextUtils;

import com.qihoo.lotterymate.model.LeagueIntegralRankModel.IntegralInfo;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CupIntegralRankModel implements ImodelManualParse{
	private static final String RESPONSE_KEY_TEAMID = "TeamId";
	private static final String RESPONSE_KEY_TEAMNAME = "TeamName";
	private static final String RESPONSE_KEY_RANK = "Rank";
	private static final String RESPONSE_KEY_PROCOUNT = "ProCount";
	private static final String RESPONSE_KEY_GOALS = "Goals";
	private static final String RESPONSE_KEY_GD = "GD";
	private static final String RESPONSE_KEY_LOSEGOALS = "LoseGoals";
	private static final String RESPONSE_KEY_POINTS = "Points";
	private static final String RESPONSE_KEY_TIMES = "Times";
	private static final String RESPONSE_KEY_WINTIMES = "WinTimes";
	private static final String RESPONSE_KEY_DRAWTIMES = "DrawTimes";
	private static final String RESPONSE_KEY_LOSETIMES = "LoseTimes";
	
	/**按分组名排序的各组球队积分信息集合**/
	private ArrayList<ArrayList<IntegralInfo>> cupIntegralList = new ArrayList<ArrayList<IntegralInfo>>();
	
	/**排序后的分组名**/
	private String[] sortNameList = {};

	public ArrayList<ArrayList<IntegralInfo>> getCupIntegralList() {
		return cupIntegralList;
	}

	public String[] getSortNameList() {
		return sortNameList;
	}
	
	/**
	 * Null or empty json gives null. Any other input returns this instance, even when parsing
	 * fails part way; in that case the exception cause is logged and whatever was already built
	 * stays.
	 */
	@Override
	public IModel parse(String json) {
		Log.d(getClass(), json);
		
		CupIntegralRankModel responseModel;
		if(TextUtils.isEmpty(json)){
			responseModel = null;
		} else {
			responseModel = this;
			try{
				
				JSONObject joResult = new JSONObject(json) ;
				Iterator<?> it = joResult.keys() ;
				// Holds every non-empty key in the order the JSON object yields them, including
				// groups that have no teams.
				ArrayList<String> roundNameList = new ArrayList<String>();
	            HashMap<String, ArrayList<IntegralInfo>> cupIntegralMap = new HashMap<String, ArrayList<IntegralInfo>>();
				while(it.hasNext()) {
				    String key = (String)it.next();
				    if(TextUtils.isEmpty(key)){
				    	continue;
				    }
				    roundNameList.add(key);
				    // 小组赛名
				    JSONArray jaTeamList = JsonUtils.getJsonArray(joResult, key);
				    // A group with an empty array is named in roundNameList but never put into
				    // cupIntegralMap, so its slot in cupIntegralList is null.
				    int count = jaTeamList.length();
				    if(count > 0){
				        ArrayList<IntegralInfo> teamList = new ArrayList<IntegralInfo>();
				        for( int i = 0; i < count; i++ ){
				            JSONObject joTeamInfo = jaTeamList.getJSONObject(i);
				            // Each field is copied as a string from its capitalised key; rank,
				            // teamID and teamName are fields this class inherits from
				            // IntegralInfo.
				            CupIntegralInfo teamIntegralInfo = new CupIntegralInfo();
				            teamIntegralInfo.drawTimes = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_DRAWTIMES);
				            teamIntegralInfo.gd = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_GD);
				            teamIntegralInfo.goals = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_GOALS);
				            teamIntegralInfo.loseGoals = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_LOSEGOALS);
				            teamIntegralInfo.loseTImes = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_LOSETIMES);
				            teamIntegralInfo.points = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_POINTS);
				            teamIntegralInfo.proCount = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_PROCOUNT);
				            teamIntegralInfo.rank = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_RANK);
				            teamIntegralInfo.teamID = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_TEAMID);
				            teamIntegralInfo.teamName = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_TEAMNAME);
				            teamIntegralInfo.times = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_TIMES);
				            teamIntegralInfo.winTimes = JsonUtils.getJsonString(joTeamInfo, RESPONSE_KEY_WINTIMES);
				            teamList.add(teamIntegralInfo);
				        }
				        cupIntegralMap.put(key, teamList);
				    }
				}
				
	            // sortNameList is replaced only after every group has been read, so an exception
	            // inside the loop leaves the earlier name array in place and adds nothing to the
	            // list.
	            sortNameList = roundNameList.toArray(new String[0]);
	            // Uses natural string order: keys C, A, B become A, B, C, and a name like 10 sorts
	            // before 2 because the comparison goes character by character.
	            Arrays.sort(sortNameList);
	            for(int i = 0;i < sortNameList.length; i++){
	                // Appends to the existing cupIntegralList without clearing it, so a second
	                // parse on the same instance adds the new groups after the old ones.
	                cupIntegralList.add(cupIntegralMap.get(sortNameList[i]));
	            }
				
			}catch(Exception e){
				Log.d(this.getClass(), e.getCause());
			}
		}
		return responseModel;
	}

	/** 具体赛事的联赛积分排行榜中某一球队的信息 **/
	public static class CupIntegralInfo extends IntegralInfo{
        /**
         * The outer parse writes these private fields directly, which Java allows within the
         * enclosing class; there are no setters.
         */
        private String proCount;
        /**进球数**/
        private String goals;
        /**净胜球**/
        private String gd;
        /**失球**/
        private String loseGoals;
        /**积分**/
        private String points;
        /**比赛场次**/
        private String times;
        /**胜场**/
        private String winTimes;
        /**平场**/
        private String drawTimes;
        /**负场**/
        private String loseTImes;
        public String getProCount() {
            return proCount;
        }
        public String getGoals() {
            return goals;
        }
        public String getGd() {
            return gd;
        }
        public String getLoseGoals() {
            return loseGoals;
        }
        public String getPoints() {
            return points;
        }
        public String getTimes() {
            return times;
        }
        public String getWinTimes() {
            return winTimes;
        }
        public String getDrawTimes() {
            return drawTimes;
        }
        public String getLoseTImes() {
            return loseTImes;
        }
        /**
         * These three overrides return the inherited teamName, teamID and rank that parse set.
         */
        @Override
        public String getTeamName() {
            return teamName;
        }
        @Override
        public String getTeamID() {
            return teamID;
        }
        @Override
        public String getRank() {
            return rank;
        }
        
    }
}
