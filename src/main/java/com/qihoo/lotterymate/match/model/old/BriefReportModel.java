/*
 * Parses a match summary JSON object into win/draw/lose triples for European odds, Asian odds,
 * result probability, bet ratio, error, recent records and head-to-head record. It also reads the
 * tip text, its index and star count, and three handicap-related ints. parse fills this object
 * section by section and returns it, or null on any exception without logging; sections parsed
 * before the failure keep their values. index and stars both read the same Index string.
 */
package com.qihoo.lotterymate.match.model.old;

import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.model.ImodelManualParse;
import com.qihoo.lotterymate.utils.JsonUtils;

import org.json.JSONObject;

public class BriefReportModel implements IModel, ImodelManualParse {

	private WinDrawLose europeOdds;
	private WinDrawLose asiaOdds;
	private WinDrawLose resultProbability;
	private WinDrawLose apprivalRate;
	private WinDrawLose error;
	private String xinShuiTips;
	private String xinShuiIndex;
	private int xinShuiStars;

	private int lotLose;
	private int spfRate;
	private int loseFlag;

	private WinDrawLose homeRecentRecord;
	private WinDrawLose awayRecentRecord;
	private WinDrawLose homeVsAwayRecord;

	/**
	 * "betRatio":{ "f": "1%", "p": "14%", "s": "84%" } , "rstProbability": {
	 * "lprob1": "22.79%", "lprob0": "31.02%", "lprob3": "46.19%" } "ouPei": {
	 * "LastOdds0": "1.65", "LastOdds1": "3.6000000000000001", "LastOdds3":
	 * "4.6500000000000004" } "yaZhi": { "LastHomeOdds": "0.83", "LastHandicap":
	 * "0/0.5", "LastAwayOdds": "0.98" }
	 * 
	 * 
	 * @see com.qihoo.lotterymate.server.model.IModel#parse(java.lang.String)
	 */
	@Override
	public IModel parse(String json) {
		BriefReportModel model = this;
		JSONObject root;
		JSONObject temp;
		JSONObject historyStat;
		try {
			root = new JSONObject(json);
			
			// 欧赔
			temp = JsonUtils.getJsonObject(root, "ouPei");
			europeOdds = new WinDrawLose();
			europeOdds.setWin(JsonUtils.getJsonString(temp, "LastOdds3"));
			europeOdds.setDraw(JsonUtils.getJsonString(temp, "LastOdds1"));
			europeOdds.setLose(JsonUtils.getJsonString(temp, "LastOdds0"));
			
			// 亚赔
			temp = JsonUtils.getJsonObject(root, "yaZhi");
			asiaOdds = new WinDrawLose();
			// Asian odds reuse the triple shape: home odds in win, the handicap string in draw,
			// away odds in lose.
			asiaOdds.setWin(JsonUtils.getJsonString(temp, "LastHomeOdds"));
			asiaOdds.setDraw(JsonUtils.getJsonString(temp, "LastHandicap"));
			asiaOdds.setLose(JsonUtils.getJsonString(temp, "LastAwayOdds"));
			
			// 赛果概率
			temp = JsonUtils.getJsonObject(root, "rstProbability");
			resultProbability = new WinDrawLose();
			resultProbability.setWin(JsonUtils.getJsonString(temp, "lprob3"));
			resultProbability.setDraw(JsonUtils.getJsonString(temp, "lprob1"));
			resultProbability.setLose(JsonUtils.getJsonString(temp, "lprob0"));
			
			// 投注比例
			temp = JsonUtils.getJsonObject(root, "betRatio");
			apprivalRate = new WinDrawLose();
			// Bet ratio keys map s to win, p to draw and f to lose, matching the percent strings
			// in the sample above.
			apprivalRate.setWin(JsonUtils.getJsonString(temp, "s"));
			apprivalRate.setDraw(JsonUtils.getJsonString(temp, "p"));
			apprivalRate.setLose(JsonUtils.getJsonString(temp, "f"));
			
			// 误差
			temp = JsonUtils.getJsonObject(root, "wucha");
			error = new WinDrawLose();
			// Error values are read as doubles, while the odds, probabilities and ratios above are
			// read as strings.
			error.setWin(JsonUtils.getJsonDouble(temp, "wc3"));
			error.setDraw(JsonUtils.getJsonDouble(temp , "wc1"));
			error.setLose(JsonUtils.getJsonDouble(temp, "wc0"));
			
		    // 心水信息
			temp = JsonUtils.getJsonObject(root, "xinShui");
			xinShuiTips = JsonUtils.getJsonString(temp, "Explain");
			// The Index value is read twice: index keeps the text before the first star, and stars
			// counts the stars.
			xinShuiIndex = index(JsonUtils.getJsonString(temp, "Index"));
			xinShuiStars = stars(JsonUtils.getJsonString(temp, "Index"));
		
			// 让球及标识
			temp = JsonUtils.getJsonObject(root, "winNotLose");
			lotLose = JsonUtils.getJsonInt(temp, "lotLose");
			spfRate = JsonUtils.getJsonInt(temp, "spfRatio");
			loseFlag = JsonUtils.getJsonInt(temp, "loseFlag");
			
			// 历史战绩
			historyStat = JsonUtils.getJsonObject(root, "historyStat");
			
			// 主队
			temp = JsonUtils.getJsonObject(historyStat, "home");
			homeRecentRecord = new WinDrawLose();
			homeRecentRecord.setWin(JsonUtils.getJsonDouble(temp, "w"));
			homeRecentRecord.setDraw(JsonUtils.getJsonDouble(temp, "d"));
			homeRecentRecord.setLose(JsonUtils.getJsonDouble(temp, "l"));
			
			// 客队
			temp = JsonUtils.getJsonObject(historyStat, "away");
			awayRecentRecord = new WinDrawLose();
			awayRecentRecord.setWin(JsonUtils.getJsonDouble(temp, "w"));
			awayRecentRecord.setDraw(JsonUtils.getJsonDouble(temp, "d"));
			awayRecentRecord.setLose(JsonUtils.getJsonDouble(temp, "l"));
			
			// 交战历史
			temp = JsonUtils.getJsonObject(root, "twoTeamHisStat");
			// Head-to-head stats are read from the root under twoTeamHisStat, not from inside
			// historyStat like the home and away records.
			homeVsAwayRecord = new WinDrawLose();
			homeVsAwayRecord.setWin(JsonUtils.getJsonDouble(temp, "w"));
			homeVsAwayRecord.setDraw(JsonUtils.getJsonDouble(temp, "d"));
			homeVsAwayRecord.setLose(JsonUtils.getJsonDouble(temp, "l"));
		} catch (Exception e) {
			model = null;
		}
		return model;
	}

	/**
	 * Returns the text before the first ★ with spaces removed, or null when data is null or has no
	 * star; e.g. "8.5 ★★★" gives "8.5".
	 */
	private String index(final String data) {
		String index = null;
		if (null != data) {
			int location = data.indexOf('★');
			if (-1 != location) {
				index = data.substring(0, location).replace(" ", "").trim();
			}
		}
		return index;
	}

	/**
	 * Counts every ★ anywhere in data, not only a leading run; null gives 0. With "8.5 ★★★" this
	 * returns 3.
	 */
	private int stars(String data) {
		int stars = 0;
		if (null != data) {
			for (int i = 0, length = data.length(); i < length; ++i) {
				if (data.charAt(i) == '★') {
					++stars;
				}
			}
		}
		return stars;
	}

	public WinDrawLose getEuropeOdds() {
		return europeOdds;
	}

	public WinDrawLose getAsiaOdds() {
		return asiaOdds;
	}

	public WinDrawLose getResultProbability() {
		return resultProbability;
	}

	public WinDrawLose getApprivalRate() {
		return apprivalRate;
	}

	public WinDrawLose getError() {
		return error;
	}

	public String getXinShuiTips() {
		return xinShuiTips;
	}

	public String getXinShuiIndex() {
		return xinShuiIndex;
	}

	public int getXinShuiStars() {
		return xinShuiStars;
	}

	public int getLotLose() {
		return lotLose;
	}

	public int getSpfRate() {
		return spfRate;
	}

	public int getLoseFlag() {
		return loseFlag;
	}

	public WinDrawLose getHomeRecentRecord() {
		return homeRecentRecord;
	}

	public WinDrawLose getAwayRecentRecord() {
		return awayRecentRecord;
	}

	public WinDrawLose getHomeVsAwayRecord() {
		return homeVsAwayRecord;
	}

}
