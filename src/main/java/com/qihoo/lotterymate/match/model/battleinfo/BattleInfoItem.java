/*
 * Represents one match row of the battle list, mapped from JSON by fastjson through the @JSONField
 * names, several of which differ from the Java names (matchTime to startTime, homeName to
 * hostName, awayName to investName, codeRsp to codeRsf). Besides the mapped data it keeps two
 * pieces of local state: a mark flag and an accumulating infos list of LotInfo entries.
 * setInfoList feeds that list, and addLotInfo, addLotInfos and clearInfos let other code extend or
 * reset it. Rank strings are stored as text and read back as integers through tolerant getters.
 */
package com.qihoo.lotterymate.match.model.battleinfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BattleInfoItem implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 3283681672215691745L;
    //联赛ID
	@JSONField(name = "leagueId")
	private int leagueID;
	//比赛ID
	@JSONField(name = "matchId")
	private int matchID;
	//比赛状态
	@JSONField(name = "matchState")
	private int matchState;
	//主队排名
	@JSONField(name = "homeRank2")
	private String homeRank2;
	//客队排名
	@JSONField(name = "awayRank2")
	private String awayRank2;
	//主队排名
	@JSONField(name = "homeRank")
	private int homeRank;	
	//客队排名
	@JSONField(name = "awayRank")
	private int awayRank;
	//主队全场进球数
	@JSONField(name = "homeWholeGoals")
	private int homeWholeGoals;
	//主队半场进球数
	@JSONField(name = "homeHalfGoals")
	private int homeHalfGoals;
	//客队全场进球数
	@JSONField(name = "awayWholeGoals")
	private int awayWholeGoals;
	//客队半场进球数
	@JSONField(name = "awayHalfGoals")
	private int awayHalfGoals;
	//用来显示排序的
	@JSONField(name = "itemId")
	private int itemID;
	
	//主队红牌数
	@JSONField(name = "homeRedCard")
	private int homeRedCard;
	//主队黄牌数
	@JSONField(name = "homeYellowCard")
	private int homeYellowCard;
	//客队红牌数
	@JSONField(name = "awayRedCard")
	private int awayRedCard;
	//客队黄牌数
	@JSONField(name = "awayYellowCard")
	private int awayYellowCard;
    //主客队是否相反
	@JSONField(name = "vsReverseFlag")
    private int vsReverseFlag;
	
	/** 关注标志的取值 **/
	public static final String FLAG_FALSE = "0";
	/**
	 * FLAG_FALSE and FLAG_TRUE are the string values for isfollowed; since that field is a String,
	 * compare with equals rather than ==.
	 */
	public static final String FLAG_TRUE = "1";
	
    //聊天数
	@JSONField(name = "chatSum")
	private int chatSum;	
	//关注标志
	@JSONField(name = "isFollowed")
	private String isfollowed;	
	//联赛名称
	@JSONField(name = "leagueName")
	private String leagueName;
	//联赛轮次
	@JSONField(name = "leagueRound")
	private String leagueRound;
	//联赛颜色
	@JSONField(name = "leagueColor")
	private String leagueColor;
	//比赛时间
	@JSONField(name = "matchTime")
	private String startTime;
	//开赛时间
	@JSONField(name = "firstMatchTime")
	private String firstMatchTime;
	//半场用时间
	@JSONField(name = "halfMatchTime")
	private String halfTime;
	//主队比赛名称
	@JSONField(name = "homeName")
	private String hostName;
	//客队比赛名称
	@JSONField(name = "awayName")
	private String investName;
	//让球数
	@JSONField(name = "handicap")
	private String handicap;
	//胜平负彩码
	@JSONField(name = "codeSpf")
	private String codeSpf;
	//让球彩码
	@JSONField(name = "codeRsp")
	private String codeRsf;
	//主队ID
	@JSONField(name = "homeID")
	private String homeId;
	//客队ID
	@JSONField(name = "awayID")
	private String awayId;
	//直播连接标志
	@JSONField(name = "liveLinkFlag")
    private String liveLinkFlag;
	//用来记录该比赛的彩种信息
	private ArrayList<LotInfo> infos = new ArrayList<LotInfo>();	
	//用来记录是否已关注
	private boolean isMarked = false;
	
	//彩票信息
    @JSONField(name = "lotInfo")
    private List<LotInfo> infoList;

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getAwayId() {
		return awayId;
	}

	public void setAwayId(String awayId) {
		this.awayId = awayId;
	}
	
	public int getChatSum() {
		return chatSum;
	}

	public void setChatSum(int chatSum) {
		this.chatSum = chatSum;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getLeagueName() {
		return leagueName;
	}

	public void setLeagueName(String leagueName) {
		this.leagueName = leagueName;
	}

	public String getLeagueRound() {
		return leagueRound;
	}

	public void setLeagueRound(String leagueRound) {
		this.leagueRound = leagueRound;
	}

	public String getLeagueColor() {
		return leagueColor;
	}

	public void setLeagueColor(String leagueColor) {
		this.leagueColor = leagueColor;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getFirstMatchTime() {
		return firstMatchTime;
	}

	public void setFirstMatchTime(String firstMatchTime) {
		this.firstMatchTime = firstMatchTime;
	}

	public String getHalfTime() {
		return halfTime;
	}

	public void setHalfTime(String halfTime) {
		this.halfTime = halfTime;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getInvestName() {
		return investName;
	}

	public void setInvestName(String investName) {
		this.investName = investName;
	}

	public String getHandicap() {
		return handicap;
	}

	public void setHandicap(String handicap) {
		this.handicap = handicap;
	}

	public String getCodeSpf() {
		return codeSpf;
	}

	public void setCodeSpf(String codeSpf) {
		this.codeSpf = codeSpf;
	}

	public String getCodeRsf() {
		return codeRsf;
	}

	public void setCodeRsf(String codeRsf) {
		this.codeRsf = codeRsf;
	}

	/**
	 * Returns the number after the last underscore in homeRank2, or the whole string when there is
	 * none: "League_5" gives 5, and "7" gives 7 because lastIndexOf returns -1 and the substring
	 * starts at 0. Null, empty or non-numeric text is caught and yields 0, so callers cannot tell
	 * a missing rank from rank 0.
	 */
	public int getHomeRank2() {
		int result = 0;
		try {
			String substring = homeRank2.substring(homeRank2.lastIndexOf("_") + 1);
			result = Integer.parseInt(substring);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Stores the raw rank text; the int getter repeats the parsing on every read.
	 */
	public void setHomeRank2(String homeRank2) {
		this.homeRank2 = homeRank2;
	}

	/**
	 * Same parsing as getHomeRank2, applied to awayRank2, returning 0 on any failure.
	 */
	public int getAwayRank2() {
		int result = 0;
		try {
			String substring = awayRank2.substring(awayRank2.lastIndexOf("_") + 1);
			result = Integer.parseInt(substring);
		} catch (Exception e) {
		}
		return result;
	}

	public void setAwayRank2(String awayRank2) {
		this.awayRank2 = awayRank2;
	}

	public int getLeagueID() {
		return leagueID;
	}

	public void setLeagueID(int leagueID) {
		this.leagueID = leagueID;
	}

	public int getMatchID() {
		return matchID;
	}

	public void setMatchID(int matchID) {
		this.matchID = matchID;
	}

	/**
	 * matchState is the raw int code from JSON; no codes are interpreted in this class.
	 */
	public int getMatchState() {
		return matchState;
	}

	public void setMatchState(int matchState) {
		this.matchState = matchState;
	}

	public int getHomeRank() {
		return homeRank;
	}

	public void setHomeRank(int homeRank) {
		this.homeRank = homeRank;
	}

	public int getAwayRank() {
		return awayRank;
	}

	public void setAwayRank(int awayRank) {
		this.awayRank = awayRank;
	}

	public int getHomeWholeGoals() {
		return homeWholeGoals;
	}

	public void setHomeWholeGoals(int homeWholeGoals) {
		this.homeWholeGoals = homeWholeGoals;
	}

	public int getHomeHalfGoals() {
		return homeHalfGoals;
	}

	public void setHomeHalfGoals(int homeHalfGoals) {
		this.homeHalfGoals = homeHalfGoals;
	}

	public int getAwayWholeGoals() {
		return awayWholeGoals;
	}

	public void setAwayWholeGoals(int awayWholeGoals) {
		this.awayWholeGoals = awayWholeGoals;
	}

	public int getAwayHalfGoals() {
		return awayHalfGoals;
	}

	public void setAwayHalfGoals(int awayHalfGoals) {
		this.awayHalfGoals = awayHalfGoals;
	}

	
	/**
	 * Ordering key from the JSON itemId field; this class stores it without sorting by it.
	 */
	public int getItemID() {
		return itemID;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}
	
	public int getVsReverseFlag() {
        return vsReverseFlag;
    }

    public void setVsReverseFlag(int vsReverseFlag) {
        this.vsReverseFlag = vsReverseFlag;
    }

	public int getHomeYellowCard() {
		return homeYellowCard;
	}

	public void setHomeYellowCard(int homeYellowCard) {
		this.homeYellowCard = homeYellowCard;
	}

	public int getHomeRedCard() {
		return homeRedCard;
	}

	public void setHomeRedCard(int homeRedCard) {
		this.homeRedCard = homeRedCard;
	}

	public int getAwayYellowCard() {
		return awayYellowCard;
	}

	public void setAwayYellowCard(int awayYellowCard) {
		this.awayYellowCard = awayYellowCard;
	}

	public int getAwayRedCard() {
		return awayRedCard;
	}

	public void setAwayRedCard(int awayRedCard) {
		this.awayRedCard = awayRedCard;
	}
	
    public List<LotInfo> getInfoList() {
        return infoList;
    }

    /**
     * Keeps the given list as infoList and, when it is non-empty, also appends its entries to
     * infos. Nothing here clears infos, so setting the same list twice puts its entries in infos
     * twice; call clearInfos first to replace them.
     */
    public void setInfoList(List<LotInfo> infoList) {
        this.infoList = infoList;
        if (infoList!=null && infoList.size()>0){
            addLotInfos(infoList);
        }
    }

	/**
	 * Returns the live infos list, not a copy, so changes made by the caller show up in this item.
	 */
	public ArrayList<LotInfo> getLotInfos() {
		return infos;
	}
	
	/**
	 * Appends to infos without removing existing entries; the argument must be non-null, since
	 * addAll on null throws.
	 */
	public void addLotInfos(List<LotInfo> infos) {
		this.infos.addAll(infos);
	}
	
	public void addLotInfo(LotInfo info) {
		this.infos.add(info);
	}
	
	/**
	 * Empties only infos; infoList keeps whatever was last set.
	 */
	public void clearInfos() {
    	this.infos.clear();
    }
	
	/**
	 * isMarked has no JSON mapping, so it starts false on every parsed item and is independent of
	 * isfollowed.
	 */
	public boolean isMarked() {
		return isMarked;
	}

	public void setMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}

	public String getLiveLinkFlag() {
        return liveLinkFlag;
    }

    public void setLiveLinkFlag(String liveLinkFlag) {
        this.liveLinkFlag = liveLinkFlag;
    }

}
