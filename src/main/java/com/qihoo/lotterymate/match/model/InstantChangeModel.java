/*
 * Live-score change model. fastjson fills serverTime from "t" and change from "c". extraParse then
 * turns the time into milliseconds and parses change as a JSON object that maps match ID to an
 * underscore-joined string. From it, extraParse fills mapChange with the raw strings, mapInfos
 * with parsed MatchInfo objects keyed the same way, and matchList in iteration order. Calling
 * extraParse a second time multiplies the time again and appends duplicate entries to matchList.
 */
package com.qihoo.lotterymate.match.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelExtraParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 即时比分实体类
 */
public class InstantChangeModel implements IModel, ImodelExtraParse {

	/**
	 * 服务器当前返回时间
	 */
	@JSONField(name = "t")
	private long serverTime; // 服务器当前返回时间
	/**
     * 保存所有比分数据(matchID, object)
	 */
	private HashMap<String, MatchInfo> mapInfos = new HashMap<String, MatchInfo>();
	/**
     * 所有比分数据字段(matchID, 字符串)
	 */
	private HashMap<String, String> mapChange = new HashMap<String, String>();

	/**
	 * 变化数据
	 */
	@JSONField(name = "c")
	private String change;
	
	/**
	 * 解析出的比赛信息列表
	 */
	private ArrayList<MatchInfo> matchList = new ArrayList<MatchInfo>();

	public HashMap<String, MatchInfo> getMapInfos() {
		return mapInfos;
	}

	public HashMap<String, String> getMapChange() {
		return mapChange;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}
	
	public ArrayList<MatchInfo> getMatchList() {
		return matchList;
	}

	/**
	 * extraParse appends to whichever list is set here rather than replacing it.
	 */
	public void setMatchList(ArrayList<MatchInfo> matchList) {
		this.matchList = matchList;
	}

	@Override
	public void extraParse() {
		//单位从s变成ms
		setServerTime(getServerTime() * 1000);
		// With an empty change string, mapChange, mapInfos and matchList all keep their initial
		// empty state.
		if (!CommonUtils.isJsonStringEmpty(getChange())) {

			//保存所有比分数据(matchID, 字符串)
            mapChange = JSONObject.parseObject(getChange(), new TypeReference<HashMap<String, String>>(){});
			// The parsed map replaces the initial one and keeps every raw string, including
			// entries rejected below.
			Iterator<Map.Entry<String, String>> iterator = mapChange.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
                // Each value needs 11 "_" fields: id, state, home half, whole, red, yellow, then
                // the same four for away, then time. The negative limit keeps trailing empty
                // fields, so a value ending in an empty time still counts 11.
                String arrChange[] = entry.getValue().split("_", -1);
                MatchInfo info = new MatchInfo();

                // Rejected entries are only logged, so they appear in mapChange but not in
                // mapInfos or matchList.
                if (arrChange.length != 11) {
                    Log.d(getClass(), "更新对阵数据，>>" + entry.getValue() +  "<<数据长度错误，判定为无效");
					continue;
                }

                info.setMatchID(arrChange[0]);
                info.setMatchState(arrChange[1]);
                info.setHomeHalfGoals(arrChange[2]);
                info.setHomeWholeGoals(arrChange[3]);
                info.setHomeRedCard(arrChange[4]);
                info.setHomeYellowCard(arrChange[5]);
                info.setAwayHalfGoals(arrChange[6]);
                info.setAwayWholeGoals(arrChange[7]);
                info.setAwayRedCard(arrChange[8]);
                info.setAwayYellowCard(arrChange[9]);
                info.setMatchTime(arrChange[10]);
				
                // Keyed by the JSON key, not by arrChange[0]. Example: "100" mapped to
                // "100_1_0_1_0_2_0_0_0_1_45" yields matchID "100", state "1", home whole goals
                // "1", home yellow "2", away yellow "1" and time "45".
                mapInfos.put(entry.getKey(), info);
				matchList.add(info);
			}
		}
	}
}
