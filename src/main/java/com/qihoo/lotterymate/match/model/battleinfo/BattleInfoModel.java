/*
 * Holds one battle-list response and reshapes it for display. fastjson fills the scalar fields,
 * and fills battle and league as raw JSON text. extraParse then parses that text into mapBattle
 * (date key to match items) and mapLeague. updateListBattleAndDateAndLeague flattens those maps
 * into dateList, battleList and leagueList. The calls must run in that order, because the list
 * step does nothing while the maps are still null, and since the lists are only ever appended to,
 * running the list step twice duplicates their contents.
 */
package com.qihoo.lotterymate.match.model.battleinfo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelExtraParse;
import com.qihoo.lotterymate.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BattleInfoModel implements Serializable, IModel, ImodelExtraParse {
    private static final long serialVersionUID = -998454946730245682L;
    //开始时间
    @JSONField(name = "beginDate")
    private String beginDate;

    //结束时间
    @JSONField(name = "endDate")
    private String endDate;

    @JSONField(name = "issue")
    private String issue;

    //返回代码
    @JSONField(name = "result_code")
    private int code;

    @JSONField(name = "battle")
    private String battle;
    @JSONField(name = "league")
    private String league;
    @JSONField(name = "message")
    private String message;
    /**
     * battleList.get(i) holds the matches for dateList.get(i); both lists are filled together in
     * setListBattleAndDate.
     */
    private ArrayList<ArrayList<BattleInfoItem>> battleList = new ArrayList<ArrayList<BattleInfoItem>>();
    private ArrayList<LeagueInfoItem> leagueList = new ArrayList<LeagueInfoItem>();
    /**
     * Both stay null until extraParse finds non-empty battle or league text.
     */
    private HashMap<String,List<BattleInfoItem>> mapBattle = null;
    private HashMap<String,LeagueInfoItem> mapLeague = null;

    //该数据的时间列表
    private ArrayList<String> dateList = new ArrayList<String>();

    //让球的盘口数
    @JSONField(name = "sumRq")
    private int countRangQiu = 0;
    //非让球的盘口数
    @JSONField(name = "sumNoRq")
    private int countFRangQiu = 0;
    
    //所有盘面数
    @JSONField(name = "count")
    private int count = 0;

    
    public HashMap<String, List<BattleInfoItem>> getMapBattle() {
        return mapBattle;
    }

    public void setMapBattle(HashMap<String, List<BattleInfoItem>> mapBattle) {
        this.mapBattle = mapBattle;
    }

    public HashMap<String, LeagueInfoItem> getMapLeague() {
        return mapLeague;
    }

    public void setMapLeague(HashMap<String, LeagueInfoItem> mapLeague) {
        this.mapLeague = mapLeague;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getCode() {
        return code;
    }

    public String getBattle() {
        return battle;
    }

    public void setBattle(String battle) {
        this.battle = battle;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ArrayList<BattleInfoItem>> getBattleList() {
        return battleList;
    }

	public ArrayList<LeagueInfoItem> getLeagueList() {
		return leagueList;
	}

	public ArrayList<String> getDateList() {
        return dateList;
    }

    public int getCountRangQiu() {
        return countRangQiu;
    }

    public void setCountRangQiu(int countRangQiu) {
        this.countRangQiu = countRangQiu;
    }

    public int getCountFRangQiu() {
        return countFRangQiu;
    }

    public void setCountFRangQiu(int countFRangQiu) {
        this.countFRangQiu = countFRangQiu;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    /**
     * Appends each date key to dateList, sorts the list with DateSort, then copies each date's
     * items into a new list in battleList in that sorted order, so index i of both lists refers to
     * the same date. A null map leaves both lists unchanged.
     */
    public void setListBattleAndDate(HashMap<String, List<BattleInfoItem>> mapBattleInfo) {
    	if (mapBattleInfo != null) {
	        Iterator<String> iter = mapBattleInfo.keySet().iterator();
	        while (iter.hasNext()) {
	            String key = iter.next();
	            dateList.add(key);
	        }
	        Collections.sort(dateList, new DateSort());
	        // 比赛列表按日期进行分组
	        for (String date : dateList) {
	            // 按日期取出比赛
	            ArrayList<BattleInfoItem> list = new ArrayList<BattleInfoItem>();
	            // Each inner list is a new ArrayList, so adding or removing entries in battleList
	            // does not change mapBattle; the item objects themselves are shared.
	            list.addAll(mapBattleInfo.get(date));
	            battleList.add(list);
	        }
    	}
    }
    
    //梳理联赛数据
    public void setListLeague(HashMap<String, LeagueInfoItem> mapLeagueInfo) {
    	if (mapLeagueInfo != null) {
		    // Copies the league values in HashMap iteration order, which is unspecified, so
		    // leagueList order need not match the server's order; the keys are dropped.
		    Iterator<Map.Entry<String, LeagueInfoItem>> iter = mapLeagueInfo.entrySet().iterator();
		    while (iter.hasNext()) {
		        Map.Entry<String,LeagueInfoItem> entry = iter.next();
		        leagueList.add(entry.getValue());
		    }
    	}
    }

    /**
     * 请求参数：设备号，日期非空时附带日期
     */
    public static HashMap<String, String> getRequestParams(String date) {
        // Always sends dno with the device id; date is added only when it is non-null and
        // non-empty.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dno", AppUtils.getDeviceID());

        if ((date != null) && !date.equals("")) {
            params.put("date", date);
        }

        return params;
    }

    @Override
    public String toString() {
        // Leaves out battle, league, both maps, code and message.
        return "BattleInfoModel [battleList=" + battleList + ", leagueList=" + leagueList + ", countRangQiu=" + countRangQiu
                + ", countFRangQiu=" + countFRangQiu + ", count=" + count + ", dateList=" + dateList + ", issue=" + issue + "]";
    }

    /**
     * Uses plain String.compareTo, so keys sort character by character: equal-width keys such as
     * "09" and "10" sort numerically, while "9" sorts after "10".
     */
    class DateSort implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

	/**
	 * Skips null, empty and "[]" text, so an empty JSON array leaves the map null instead of being
	 * parsed. Otherwise the text must be a JSON object with string keys, and the TypeReference
	 * keeps the generic types so values become BattleInfoItem lists and LeagueInfoItem objects.
	 */
	@Override
	public void extraParse() {
		if ((getBattle() != null) && !getBattle().equals("")
				&& !getBattle().equals("[]")) {
			setMapBattle(JSONObject.parseObject(getBattle(),
					new TypeReference<HashMap<String, List<BattleInfoItem>>>() {
					}));

		}

		if ((getLeague() != null) && !getLeague().equals("")
				&& !getLeague().equals("[]")) {
			setMapLeague(JSONObject.parseObject(getLeague(),
					new TypeReference<HashMap<String, LeagueInfoItem>>() {
					}));
		}
	}
	
	/**
	 * Builds lists only for the maps that extraParse produced; call it once per parsed response.
	 */
	public void updateListBattleAndDateAndLeague() {
		if (getMapBattle() != null) {
			setListBattleAndDate(getMapBattle());
		}
		if (getMapLeague() != null) {
			setListLeague(getMapLeague());
		}
	}

}
