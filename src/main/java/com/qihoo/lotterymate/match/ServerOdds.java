/*
 * Holds the odds server's request URLs as string constants. A static block first picks the debug
 * or release base address from DebugSwitch.IS_DEBUG and stores it in ODDS_SERVER_PATH. Each later
 * constant is that base plus a fixed path, so within one run every endpoint points at the same
 * server. Only the two logo addresses use a host of their own.
 */
package com.qihoo.lotterymate.match;

import com.qihoo.lotterymate.api.DebugSwitch;

/**
 * <pre>
 * 赔率数据模块相关的服务器接口
 * </pre>
 */
public class ServerOdds {
	public static final String DEBUG_ODDS_SERVER_PATH = "http://debug.odds-server.example";
	public static final String RELEASE_ODDS_SERVER_PATH = "http://odds-server.example";
	/**
	 * Left non-final and assigned in the static block; changing it afterwards does not alter the
	 * URL constants below, which were already concatenated when the class was initialized.
	 */
	public static String ODDS_SERVER_PATH;
	static {
		// Static initializers run in textual order, so this block must stay above the URL
		// constants. If it were placed below them, each constant would be built while
		// ODDS_SERVER_PATH is still null, and would start with the text "null".
		if (DebugSwitch.IS_DEBUG) {
			ODDS_SERVER_PATH = DEBUG_ODDS_SERVER_PATH;
		} else {
			ODDS_SERVER_PATH = RELEASE_ODDS_SERVER_PATH;
		}
	}

	/**
	 * Paths under /jczqdataapi and /jclqdataapi often share a tail. For example, ODDS_ASIA_CHANGED
	 * and ODDS_ASIA_BASKETBALL_CHANGED differ only in that segment, so switching between them
	 * means picking the other constant rather than editing the string.
	 */
	public static final String QUERY_JCZQ_ALL_RECORD = ODDS_SERVER_PATH
			+ "/jczqdataapi/battlestat";
	public static final String QUERY_JCZQ_CREDITS = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchhisrec";
	public static final String QUERY_JCZQ_HISTROY_RECORD = ODDS_SERVER_PATH
			+ "/jczqdataapi/gethisrec";

	public static final String QUERY_JCLQ_ANALYSIS = ODDS_SERVER_PATH
			+ "/jclqdataapi/battlestat";
	public static final String QUERY_JCZQ_MATCH_EVENT = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchevent";

	/**
	 * OddsChangeActivity requests this one for its Asian odds type and ODDS_EUROPE_CHANGED for the
	 * European one. In a release build it is RELEASE_ODDS_SERVER_PATH followed by
	 * "/jczqdataapi/asiachange".
	 */
	public static final String ODDS_ASIA_CHANGED = ODDS_SERVER_PATH
			+ "/jczqdataapi/asiachange";

	public static final String ODDS_ASIA_BASKETBALL_CHANGED = ODDS_SERVER_PATH
			+ "/jclqdataapi/asiachange";

	public static final String ODDS_OVER_UNDER_BASKETBALL_CHANGED = ODDS_SERVER_PATH
			+ "/jclqdataapi/overunderchange";

	public static final String ODDS_EUROPE_CHANGED = ODDS_SERVER_PATH
			+ "/jczqdataapi/eurochange";

	public static final String ODDS_EUROPE_CHANGED_BASKETBALL = ODDS_SERVER_PATH
			+ "/jclqdataapi/eurochange";

	public static final String ODDS_ASIA = ODDS_SERVER_PATH
			+ "/jczqdataapi/asia";

	public static final String ODDS_ASIA_BASKETBALL = ODDS_SERVER_PATH
			+ "/jclqdataapi/asia";

	public static final String ODDS_EUROPE = ODDS_SERVER_PATH
			+ "/jczqdataapi/euro";

	public static final String ODDS_EUROPE_BASKETBALL = ODDS_SERVER_PATH
			+ "/jclqdataapi/euro";

	public static final String ODDS_OVER_UNDER_BASKETBALL = ODDS_SERVER_PATH
			+ "/jclqdataapi/overunder";

	public static final String QUERY_JCZQ_MATCH_DETAIL = ODDS_SERVER_PATH
			+ "/jczqdataapi/getbmmatchinfo";

	public static final String QUERY_JCZQ_MATCH_DETAIL_V2 = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchinfox";

	public static final String QUERY_JCZQ_TECH_STATS = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchtechstat";

	public static final String QUERY_JCZQ_BET = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchbetratio";
	public static final String QUERY_JCLQ_BET = ODDS_SERVER_PATH
			+ "/jclqdataapi/getmatchbetratio";

	public static final String QUERY_JCLQ_MATCH_DETAIL = ODDS_SERVER_PATH
			+ "/jclqdataapi/getmatchinfo";

	public static final String QUERY_SERVER_TIME = ODDS_SERVER_PATH
			+ "/int/getcurtime";

	/**
	 * These two addresses are fixed and do not use ODDS_SERVER_PATH, so the debug switch does not
	 * change them; both end with a slash.
	 */
	public static final String LEAGUE_LOGO_URL = "http://img1.logo-cdn.example/d/_zaixianyingxiao/liveapp/leaguelogo/";
	public static final String TEAM_LOGO_URL = "http://img0.logo-cdn.example/d/_zaixianyingxiao/liansai/team/logo/";

	/**
	 * The /liveapi and /livefollow paths below use the same switchable base as the data endpoints
	 * above.
	 */
	public static final String QUERY_JCZQ_AGINST_LIST = ODDS_SERVER_PATH
			+ "/liveapi/jczq";

	public static final String QUERY_ZQSF_AGINST_LIST = ODDS_SERVER_PATH
			+ "/liveapi/zc";

	public static final String QUERY_BJDC_AGINST_LIST = ODDS_SERVER_PATH
			+ "/liveapi/bjdc";

	public static final String QUERY_ALL_AGINST_LIST = ODDS_SERVER_PATH
			+ "/liveapi/qallmatchs";

	public static final String QUERY_FOCUSED_AGINST_LIST = ODDS_SERVER_PATH
			+ "/livefollow/getitems";

	public static final String QUERY_FOCUSED_AGINST_LIST_WITH_ISSUE = ODDS_SERVER_PATH
			+ "/livefollow/getitemsbyissue";
	public static final String SEND_USER_ONLINE_STATE = ODDS_SERVER_PATH
			+ "/livefollow/userdeviceonline";
	public static final String QUERY_MATCHES_CHANGING = ODDS_SERVER_PATH
			+ "/liveapi/getinstantchange";

	public static final String QUERY_ISSUE_LIST = ODDS_SERVER_PATH
			+ "/liveapi/qissuelist";

	public static final String QUERY_DEVICE_FOLLOW_ID_LIST = ODDS_SERVER_PATH
			+ "/livefollow/getdevitemsbyissue";

	public static final String QUERY_DEVICE_FOLLOW_AGINST_LIST = ODDS_SERVER_PATH
			+ "/liveapi/devfollowbats";

	// 对阵跟单
	public static final String FOLLOW_MATCH = ODDS_SERVER_PATH
			+ "/livefollow/additemsbydevice";
	// 对阵取消跟单
	public static final String CANCLE_FOLLOW = ODDS_SERVER_PATH
			+ "/livefollow/removeitemsbydevice";

	// 用户购买多场比赛
	public static final String SYNC_USER_BUY = ODDS_SERVER_PATH
			+ "/livefollow/syncitems";

	public static final String QUERY_BRIEF_REPORT = ODDS_SERVER_PATH
			+ "/jczqdataapi/getqiubanbrief";

	public static final String QUERY_SAME_ODDS = ODDS_SERVER_PATH
			+ "/jczqdataapi/tp";

	public static final String QUERY_ADMIN_LIVE_LIST = ODDS_SERVER_PATH
			+ "/jczqdataapi/getmatchtextliveinfo";
}
