/*
 * Decodes one JSON object of match statistics in which each key holds a single integer packing
 * both sides: dividing by DEVIDER_NUMBER gives the left figure and the remainder gives the right.
 * parse reads nine keys, splits each value, then passes the pairs in a fixed order to
 * getAppropriateStatsItem, which turns every pair into display strings. The resulting rows replace
 * statsList and are read back through getStatsList, which returns null until a parse gets as far
 * as building the list. Any exception during parsing makes parse return null instead of this
 * model.
 */
package com.qihoo.lotterymate.match.model.old;

import android.text.TextUtils;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 详情-技术统计数据Model  
 * 
 */
public class TechStatsModel implements IModel,ImodelManualParse{
 public static final String PARAMS_MATCH_ID = "match";
	
	/**
	 * Rebuilt on every parse that reaches list construction; row order here is the display order.
	 */
	private ArrayList<StatsItem> statsList;
	
	/**
	 * Packing base for both sides: for example 550045 gives 550045 / 10000 = 55 on the left and
	 * 550045 % 10000 = 45 on the right, so a right-side value must stay below 10000 to decode
	 * correctly.
	 */
	private static final int DEVIDER_NUMBER = 10000;
	private static final String POSSESSION_TIME = "PossessionTime";
	private static final String SHOTS = "Shots";
	private static final String SHOTS_ON_GOAL = "ShotsOnGoal";
	private static final String SAVES = "Saves";
	private static final String CORNER = "Corner";
	private static final String FOULS = "Fouls";
	private static final String OFFSIDE = "Offside";
	private static final String RED_CARD = "RedCard";
	private static final String YELLOW_CARD = "YellowCard";
	
	public ArrayList<StatsItem> getStatsList(){
		return statsList;
	}
	
	/*
	 * 解析
	 */
	@Override
	public IModel parse(String data) {
		Log.d(TechStatsModel.class, data);
		try {
			JSONObject dataObject = new JSONObject(data);
			
			int possessionTime = JsonUtils.getJsonInt(dataObject, POSSESSION_TIME);
			int shots = JsonUtils.getJsonInt(dataObject, SHOTS);
			int shotsOnGoal = JsonUtils.getJsonInt(dataObject, SHOTS_ON_GOAL);
			int saves = JsonUtils.getJsonInt(dataObject, SAVES);
			int corner = JsonUtils.getJsonInt(dataObject, CORNER);
			int fouls = JsonUtils.getJsonInt(dataObject, FOULS);
			int offside = JsonUtils.getJsonInt(dataObject, OFFSIDE);
			int redCard = JsonUtils.getJsonInt(dataObject, RED_CARD);
			int yellowCard = JsonUtils.getJsonInt(dataObject, YELLOW_CARD);
			
			// Only positive values are split; zero or a negative value is copied to both sides
			// unchanged, so -1 shows "-" on both sides and 0 shows 0 on both. A small value such
			// as 1203 decodes as left 0 and right 1203.
			int leftPossessionTime = possessionTime > 0 ? possessionTime/DEVIDER_NUMBER : possessionTime;
			int rightPossessionTime = possessionTime > 0 ? possessionTime%DEVIDER_NUMBER : possessionTime;
			int leftShots = shots > 0 ? shots/DEVIDER_NUMBER : shots;
			int rightShots = shots > 0 ? shots%DEVIDER_NUMBER : shots;
			int leftShotsOnGoal = shotsOnGoal > 0 ? shotsOnGoal/DEVIDER_NUMBER : shotsOnGoal;
			int rightShotsOnGoal = shotsOnGoal > 0 ? shotsOnGoal%DEVIDER_NUMBER : shotsOnGoal;
			int leftSaves = saves > 0 ? saves/DEVIDER_NUMBER : saves;
			int rightSaves = saves > 0 ? saves%DEVIDER_NUMBER : saves;
			int leftCorner = corner > 0 ? corner/DEVIDER_NUMBER : corner;
			int rightCorner = corner > 0 ? corner%DEVIDER_NUMBER : corner;
			int leftFouls = fouls > 0 ? fouls/DEVIDER_NUMBER : fouls;
			int rightFouls = fouls > 0 ? fouls%DEVIDER_NUMBER : fouls;
			int leftOffside = offside > 0 ? offside/DEVIDER_NUMBER : offside;
			int rightOffside = offside > 0 ? offside%DEVIDER_NUMBER : offside;
			int leftRedCard = redCard > 0 ? redCard/DEVIDER_NUMBER : redCard;
			int rightRedCard = redCard > 0 ? redCard%DEVIDER_NUMBER : redCard;
			int leftYellowCard = yellowCard > 0 ? yellowCard/DEVIDER_NUMBER : yellowCard;
			int rightYellowCard = yellowCard > 0 ? yellowCard%DEVIDER_NUMBER : yellowCard;
			
			// A new list is created each time, so rows from an earlier parse are not kept.
			statsList = new ArrayList<StatsItem>();
			StatsItem item;
			
			// Possession is the only row given a unit, so it reads like "55%" versus "45%".
			item = getAppropriateStatsItem(leftPossessionTime, "%", "控球时间比", rightPossessionTime, "%");
			statsList.add(item);
			item = getAppropriateStatsItem(leftShots, null, "射门次数", rightShots, null);
			statsList.add(item);
			item = getAppropriateStatsItem(leftShotsOnGoal, null, "射正次数", rightShotsOnGoal, null);
			statsList.add(item);
			item = getAppropriateStatsItem(leftCorner, null, "角球次数", rightCorner, null);
			statsList.add(item);
			item = getAppropriateStatsItem(leftFouls, null, "犯规次数", rightFouls, null);
			statsList.add(item);
			item = getAppropriateStatsItem(leftOffside, null, "越位次数", rightOffside, null);
			statsList.add(item);
			
			// Yellow cards are listed before red cards, even though they are split in the opposite
			// order above.
			item = getAppropriateStatsItem(leftYellowCard, null, "黄牌数", rightYellowCard, null);
			statsList.add(item);
			item = getAppropriateStatsItem(leftRedCard, null, "红牌数", rightRedCard, null);
			statsList.add(item);
			
			// Returning the model itself lets the caller use the parse result directly as the
			// populated model.
			return this;
		} catch (Exception e) {
			// Malformed JSON or any other failure yields null, so callers must check for null
			// before reading the list.
			return null;
		}
	}
	
	/*
	 * 封装数据
	 */
	private StatsItem getAppropriateStatsItem(int leftValue,String unit1,String item,int rightValue,String unit2){
		// Builds one display row: item is the label, and each side is formatted separately, so the
		// two units may differ.
		StatsItem cItem = new StatsItem();
		cItem.item = item;
		// The unit is appended only when it is non-empty and the value is non-negative; for
		// example 55 with "%" becomes "55%", while -1 becomes "-" with no unit.
		if(!TextUtils.isEmpty(unit1)){
			cItem.leftValue = leftValue >= 0 ? String.valueOf(leftValue) + unit1 : "-";
		}else{
			cItem.leftValue = leftValue >= 0 ? String.valueOf(leftValue) : "-";
		}
		if(!TextUtils.isEmpty(unit2)){
			cItem.rightValue = rightValue >= 0 ? String.valueOf(rightValue) + unit2 : "-";
		}else{
			cItem.rightValue = rightValue >= 0 ? String.valueOf(rightValue) : "-";
		}
		return cItem;
	}
	
	/*
	 * 实体类
	 */
	public static class StatsItem{
		/**
		 * These package-private fields are written only by getAppropriateStatsItem and exposed
		 * read-only through the getters; item holds the row label.
		 */
		String leftValue;
		String item;
		String rightValue;
		
		public String getLeftValue() {
			return leftValue;
		}
		public String getRightValue() {
			return rightValue;
		}
		public String getItem() {
			return item;
		}
	}
}
