/*
 * Builds the absolute HTTP endpoint URLs the app calls, once, when the class is first initialized.
 * The static block first picks the base address from the debug flag and only then joins each
 * endpoint path onto it, so that order must be kept. Most endpoints go to SERVER_PATH, while the
 * community and message-feed group is built on ServerGroup.GROUP_SERVER_PATH. The URL constants
 * are blank finals, so their values are fixed for the life of the loaded class, and later changes
 * to SERVER_PATH do not reach them.
 */
package com.qihoo.lotterymate.net;

import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.group.ServerGroup;

/**
 * Every member is static, so callers read the fields directly. The first such read triggers class
 * initialization, which runs the static block exactly once.
 */
public class ServerUri {

	/**
	 * Base address used when DebugSwitch.IS_DEBUG is true at class initialization.
	 */
	public static final String SERVER_PATH_DEBUG = "http://ons.www.appserver.example";
	/**
	 * Base address used when the debug flag is false.
	 */
	public static final String SERVER_PATH_RELEASE = "http://www.appserver.example";
	/**
	 * This initializer runs before the static block, and the block then always overwrites it with
	 * one of the two bases above. It is not final, so code may reassign it later, but every URL
	 * constant below has already been built from the value it held during the static block.
	 */
	public static String SERVER_PATH = "http://www.appserver.example";
	
	//获取默认队标地址
	public static final String URL_GET_DEFAULT_LOGOS;
	//创建球队地址
	public static final String URL_CREATE_TEAM;
	//编辑球队信息
	public static final String URL_EDIT_TEAM;
	//上传队标
	public static final String URL_UPDATE_TEMA_LOGO;
	//搜索球队
	public static final String URL_SEARCH_TEAMS;
	//为你推荐
	public static final String URL_RECOMMEND_TEAMS;
	//球队信息
	public static final String URL_TEAM_INFO;
	//赛事
	public static final String URL_MATCH_LIST;
	//删除小组赛
	public static final String URL_DELETE_MATCH;
	//获取球队全部成员
	public static final String URL_GET_TEAM_MEMBERS;
	//获取当前用户角色
	public static final String URL_GET_MEMBERS_ROLE;
	//自己在球队内的具体信息
	public static final String URL_USER_TEAM_INFO;
	//指定球员位置/号码
	public static final String URL_ASSIGN_NUMBER_POSITION;
	//修改个人在球队的信息
	public static final String URL_CHAGE_PLAYER_INFO;
	//踢人
	public static final String URL_FIRE_MEMBER;
	//退队
	public static final String URL_LEAVE_TEAM;
	//创建小组赛
	public static final String URL_CREATE_MATCH;
	//编辑小组赛
	public static final String URL_EDIT_MATCH;
	//加入球队
	public static final String URL_JOIN_TEAM;
	//比赛管理-----报名URL
	public static final String URL_MANAGE_MATCH_SIGN_UP;
	//比赛管理-----请假URL
	public static final String URL_MANAGE_MATCH_ASK_OFF;
	//比赛管理-----获取练赛报名成员(报名、已请假)
	public static final String URL_MANAGE_GET_MATCH_PRE_MEMBER;
	//比赛管理-----获取球队数据
	public static final String URL_MANAGE_GET_TEAM_ONE_MATCH_STATISTICS;
	//比赛管理-----求队小助手的消息列表
	public static final String URL_MESSAGE_LIST;
	//同意(拒绝)踢人或加入球队的申请
	public static final String URL_APPLY_REQUEST_JOIN;
	//比赛管理-----获取小组赛信息
	public static final String URL_GET_MATCH_INFO;
	//比赛管理-----获取报名球员(小组赛)
	public static final String URL_MANAGE_GET_SIGNUP_PLAYERS;
	//比赛管理-----签到
	public static final String URL_MANAGE_SIGN_IN;
	//比赛管理-----获取签到球员
	public static final String URL_MANAGE_GET_SIGNIN_PLAYERS;
	//比赛管理-----获取统计数据
	public static final String URL_MANAGE_GET_STATISTICS;
	//比赛管理-----登记小组赛数据
	public static final String URL_MANAGE_MATCH_STATISTICS;
	//比赛管理-----获取报名、签到成员
	public static final String URL_MANAGE_GET_SIGNUP_AND_SIGNIN_PLAYERS;
	// 设置管理员
	public static final String URL_SET_MAMAGER;
	// 修改昵称
	public static final String URL_CHANGE_PLAYER_NICKNAME;
	// 上传全家福
	public static final String URL_UP_FAMILY_PHOTO;
	// 获取荣誉列表
	public static final String URL_GET_HONOUR_LIST;
	// 添加荣誉
	public static final String URL_ADD_HONOUR;
	// 修改荣誉
	public static final String URL_EDIT_HONOUR;
	// 删除荣誉
	public static final String URL_DEL_HONOUR;
	// 获取球队战绩
	public static final String URL_GET_TEAM_STAT;
	// 上传照片
	public static final String URL_UPLOAD_PHOTO;
	//获取实名制信息
	public static final String URL_GET_VERIFY_INFO;
	//填写实名制信息
	public static final String URL_SET_VERIFY_INFO;
	//获取联赛项目列表
	public static final String URL_GET_LEAGUE_MATCHES_LIST;
	//获取联赛详细信息
	public static final String URL_GET_LEAGUE_MATCHES_INFO;
	//获取球队的所有球员
	public static final String URL_GET_LEAGUE_TEAM_PLAYER;
	//报名联赛
	public static final String URL_SUBMIT_LEAGUE_TEAM_PLAYER;
	// 查找球队
	public static final String URL_FIND_TEAM;
	//社区帖子列表
	//社区帖子信息
	//社区上传图片
	//上传帖子
	//点赞
	//删除
	//删除回复
	//发送帖子回复
	//获取帖子回复
	//置顶
	public static final String URL_FORUM_GET_POST_LIST, URL_FORUM_GET_POSTS_INFO, URL_FORUM_UPLOAD_PICTURE, URL_FORUM_ADD_POSTS, URL_FORUM_LIKE_IT, URL_FORUM_DEL_POSTS, URL_FORUM_DEL_MSG, URL_FORUM_ADD_MSG, URL_FORUM_GET_MSG_BY_PID, URL_FORUM_TOP_POSTS;
	//求队管家消息列表
	//求队管家赞列表
	public static final String URL_DYNAMIC_MSG_LIST, URL_FORUM_GET_LIKE_LIST;
	//球队数据-----数据详情
	public static final String URL_TEAM_DATA_DETAILS;
	//个人球员---获取数据+排名列表信息
	public static final String URL_PERSONAL_STAT;
	//查找球员
	public static final String URL_FIND_PLAYER;
	
	// 消息列表-获取好友列表
	public static final String URL_GET_FRD_LIST;
	// 消息列表-获取群组列表
	public static final String URL_GET_STG_LIST;
	// 移除群用户
	public static final String URL_DEL_LINK;
	
	//添加财务
	public static final String URL_FINANCE_ADD;
	//编辑财务
	public static final String URL_FINANCE_EDIT;
	//获取财务变化的成员
	public static final String URL_FINANCE_SEL_MEMBER;
	//删除财务
	public static final String URL_DELETE_FINANCE;
	//收款/付款详情
	public static final String URL_TEAM_FINANCE_DETAIL;
	//确定收款/付款
	public static final String URL_CONFIRM_RECEIVE;
	//获取财务
	public static final String URL_FINANCE_LIST;
	//获取账户信息
	public static final String URL_FINANCE_HEADER;
	//获取金额账目列表
	public static final String URL_FINANCE_PLAYER_LIST;
	//获取金额账目余额
	public static final String URL_FINANCE_PLAYER_ACCOUNT;
	//获取欠款列表信息
	public static final String URL_TEAM_FINANCE_BALANCE;
	//获取收款账目信息
	public static final String URL_FINANCE_RECORD;
	//球队动态金额账目列表
	public static final String URL_FINANCE_LOG;
	static {
		// The flag is read only here, at class initialization, so flipping it afterwards does not
		// switch any endpoint to the other server.
		if (DebugSwitch.IS_DEBUG) {
			SERVER_PATH = SERVER_PATH_DEBUG;
		} else {
			SERVER_PATH = SERVER_PATH_RELEASE;
		}
		
		// Each blank final field must be assigned exactly once in this block, or the class will
		// not compile. A new endpoint field therefore needs a matching line here, placed after
		// SERVER_PATH is set. Because these are not compile-time constants, callers read them from
		// this class at run time, and changing a path here does not require recompiling them.
		URL_GET_DEFAULT_LOGOS = SERVER_PATH + "/qiubanteam/getDefaultTeamLogos";
		URL_CREATE_TEAM = SERVER_PATH + "/qiubanteam/addTeam";
		URL_EDIT_TEAM = SERVER_PATH + "/qiubanteam/editTeam";
		URL_UPDATE_TEMA_LOGO = SERVER_PATH + "/qiubanteam/uploadLogo";
		// The team search uses the getAllTeams endpoint, which is separate from the findTeams
		// endpoint used by URL_FIND_TEAM further down.
		URL_SEARCH_TEAMS = SERVER_PATH + "/qiubanteam/getAllTeams";
		URL_RECOMMEND_TEAMS = SERVER_PATH + "/qiubanteam/getRecommendTeams";
		// Team details are fetched by team id, as the path name getTeamInfoByTeamId shows.
		URL_TEAM_INFO = SERVER_PATH + "/qiubanteam/getTeamInfoByTeamId";
		URL_MATCH_LIST = SERVER_PATH + "/qiubanmatch/getMatchesByHomeId";
		URL_DELETE_MATCH = SERVER_PATH + "/qiubanmatch/delMatch";
		URL_GET_TEAM_MEMBERS = SERVER_PATH + "/qiubanteam/getTeamAllPlayers";
		URL_GET_MEMBERS_ROLE = SERVER_PATH + "/qiubanteam/getCurPlayerRole";
		URL_USER_TEAM_INFO = SERVER_PATH + "/qiubanplayer/getPlayerInfoInTeam";
		URL_ASSIGN_NUMBER_POSITION = SERVER_PATH + "/qiubanplayer/assignInfo";
		URL_CHAGE_PLAYER_INFO = SERVER_PATH + "/qiubanplayer/changePlayerInfo";
		URL_FIRE_MEMBER = SERVER_PATH + "/qiubanplayer/dismiss";
		URL_LEAVE_TEAM = SERVER_PATH + "/qiubanplayer/leave";
		URL_CREATE_MATCH = SERVER_PATH + "/qiubanmatch/addMatch";
		URL_EDIT_MATCH = SERVER_PATH + "/qiubanmatch/editMatch";
		URL_JOIN_TEAM = SERVER_PATH + "/qiubanplayer/applyTeam";
		URL_MANAGE_MATCH_SIGN_UP = SERVER_PATH + "/qiubanmatch/signUp";
		URL_MANAGE_MATCH_ASK_OFF = SERVER_PATH + "/qiubanmatch/askOff";
		// This pre-match member list comes from the team endpoints, not the match endpoints, even
		// though it belongs to match management.
		URL_MANAGE_GET_MATCH_PRE_MEMBER = SERVER_PATH + "/qiubanteam/getPreMatchPlayers";
		URL_MANAGE_GET_TEAM_ONE_MATCH_STATISTICS = SERVER_PATH + "/qiubanteam/getTeamOneMatchStatistics";
		URL_MESSAGE_LIST = SERVER_PATH + "/qiubanplayer/getMessageList";
		// Accepting or rejecting a join or removal request goes through the confirmMsg endpoint.
		URL_APPLY_REQUEST_JOIN = SERVER_PATH + "/qiubanplayer/confirmMsg";
		URL_GET_MATCH_INFO = SERVER_PATH + "/qiubanmatch/getMatchInfoByMatchId";
		URL_MANAGE_GET_SIGNUP_PLAYERS = SERVER_PATH + "/qiubanmatch/getSignUpPlayers";
		URL_MANAGE_SIGN_IN = SERVER_PATH + "/qiubanmatch/signIn";
		URL_MANAGE_GET_SIGNIN_PLAYERS = SERVER_PATH + "/qiubanmatch/getSignInPlayers";
		URL_MANAGE_GET_STATISTICS = SERVER_PATH + "/qiubanmatch/getStatistics";
		URL_MANAGE_MATCH_STATISTICS = SERVER_PATH + "/qiubanmatch/matchStatistics";
		URL_MANAGE_GET_SIGNUP_AND_SIGNIN_PLAYERS = SERVER_PATH + "/qiubanmatch/getSignUpAndSignInPlayers";
		URL_SET_MAMAGER = SERVER_PATH + "/qiubanteam/setAdmin";
		URL_CHANGE_PLAYER_NICKNAME = SERVER_PATH + "/qiubanplayer/changePlayerNick";
		URL_UP_FAMILY_PHOTO = SERVER_PATH + "/qiubanteam/upFamilyPhoto";
		URL_GET_HONOUR_LIST = SERVER_PATH + "/qiubanteam/getHonourList";
		URL_ADD_HONOUR = SERVER_PATH + "/qiubanteam/addHonour";
		URL_EDIT_HONOUR = SERVER_PATH + "/qiubanteam/editHonour";
		URL_DEL_HONOUR = SERVER_PATH + "/qiubanteam/delHonour";
		URL_GET_TEAM_STAT = SERVER_PATH + "/qiubanteam/getteamstat";
		URL_UPLOAD_PHOTO = SERVER_PATH + "/qiubanteam/uploadPhoto";
		// The real-name verification endpoints share the Leaguematches prefix with the league
		// registration calls that follow.
		URL_GET_VERIFY_INFO = SERVER_PATH + "/Leaguematches/getPlayerRealInfo";
		URL_SET_VERIFY_INFO = SERVER_PATH + "/Leaguematches/setPlayerRealInfo";
		URL_GET_LEAGUE_MATCHES_LIST = SERVER_PATH + "/Leaguematches/getList";
		URL_GET_LEAGUE_MATCHES_INFO = SERVER_PATH + "/Leaguematches/getInfo";
		URL_GET_LEAGUE_TEAM_PLAYER = SERVER_PATH + "/Leaguematches/getTeamPlayers";
		URL_SUBMIT_LEAGUE_TEAM_PLAYER = SERVER_PATH + "/Leaguematches/applyLeague";
		URL_FIND_TEAM = SERVER_PATH + "/qiubanteam/findTeams";
		
		//社区
		URL_FORUM_GET_POST_LIST = ServerGroup.GROUP_SERVER_PATH + "/Team/getPostsList";
		// This line and the whole community group, starting with the post list on the line above,
		// use ServerGroup.GROUP_SERVER_PATH instead of SERVER_PATH. Reading that field here
		// initializes ServerGroup if it has not been initialized yet, and its value at that moment
		// is the one kept.
		URL_FORUM_GET_POSTS_INFO = ServerGroup.GROUP_SERVER_PATH + "/Team/getPostsInfo";
		URL_FORUM_UPLOAD_PICTURE = ServerGroup.GROUP_SERVER_PATH + "/Team/uploadPicture";
		URL_FORUM_ADD_POSTS = ServerGroup.GROUP_SERVER_PATH + "/Team/addPosts";
		URL_FORUM_LIKE_IT = ServerGroup.GROUP_SERVER_PATH + "/Team/likeIt";
		URL_FORUM_DEL_POSTS = ServerGroup.GROUP_SERVER_PATH + "/Team/delPosts";
		URL_FORUM_DEL_MSG = ServerGroup.GROUP_SERVER_PATH + "/Team/delMsg";
		URL_FORUM_ADD_MSG = ServerGroup.GROUP_SERVER_PATH + "/Team/addMsg";
		URL_FORUM_GET_MSG_BY_PID = ServerGroup.GROUP_SERVER_PATH + "/Team/getMsgByPid";
		URL_FORUM_TOP_POSTS = ServerGroup.GROUP_SERVER_PATH + "/Team/topPosts";
		// The message list and the like list also live on the group server under the Team path,
		// alongside the forum calls.
		URL_DYNAMIC_MSG_LIST = ServerGroup.GROUP_SERVER_PATH + "/Team/getMsgList";
		URL_FORUM_GET_LIKE_LIST = ServerGroup.GROUP_SERVER_PATH + "/Team/getLikeList";
		//球队数据
		URL_TEAM_DATA_DETAILS = SERVER_PATH + "/qiubanteam/getTeamRankList";
		//个人战绩
		URL_PERSONAL_STAT = SERVER_PATH + "/qiubanplayer/getPersonalStat";
		//查找球员
		URL_FIND_PLAYER = SERVER_PATH + "/qiubanplayer/selectPlayer";
		// The chat friend list, group list and link removal go back to SERVER_PATH, not the group
		// server.
		URL_GET_FRD_LIST = SERVER_PATH + "/Chat/getFrdList";
		URL_GET_STG_LIST = SERVER_PATH + "/Chat/getStgList";
		URL_DEL_LINK = SERVER_PATH + "/Chat/delLink";		
		// The finance endpoints that follow are mostly under the team path. The player's own
		// finance list and balance use the player path instead.
		URL_FINANCE_ADD = SERVER_PATH + "/qiubanteam/addFinance";
		URL_FINANCE_EDIT = SERVER_PATH + "/qiubanteam/editFinance";
		// The members to pick for a finance entry are fetched from the team statistics player
		// endpoint, getTeamStatPlayers.
		URL_FINANCE_SEL_MEMBER = SERVER_PATH + "/qiubanteam/getTeamStatPlayers";
		URL_DELETE_FINANCE = SERVER_PATH + "/qiubanteam/delFinance";
		URL_TEAM_FINANCE_DETAIL = SERVER_PATH + "/qiubanteam/getTeamFinanceDetail";
		// Confirming a payment or receipt calls the payFinance endpoint.
		URL_CONFIRM_RECEIVE = SERVER_PATH + "/qiubanteam/payFinance";
		URL_FINANCE_LIST = SERVER_PATH + "/qiubanteam/getTeamFinanceList";
		URL_FINANCE_HEADER = SERVER_PATH + "/qiubanteam/getTeamAccount";
		URL_FINANCE_PLAYER_LIST = SERVER_PATH + "/qiubanplayer/getPlayerFinanceList";
		URL_FINANCE_PLAYER_ACCOUNT = SERVER_PATH + "/qiubanplayer/getPlayerAccount";
		URL_TEAM_FINANCE_BALANCE = SERVER_PATH + "/qiubanteam/getTeamBalanceList";	
		// URL_FINANCE_RECORD and URL_FINANCE_LOG on the next line are built from the same path, so
		// both hold equal strings and reach the same endpoint.
		URL_FINANCE_RECORD = SERVER_PATH + "/qiubanteam/getTeamFinanceLog";
		URL_FINANCE_LOG = SERVER_PATH + "/qiubanteam/getTeamFinanceLog";
	}
}
