/*
 * Builds every live score endpoint URL once, at class load. The static block picks a base address
 * from the DebugSwitch flags and appends fixed paths to it, so all endpoints share one host. The
 * football, basketball and match-list groups differ only by path.
 */
package com.qihoo.lotterymate.match;

import com.qihoo.lotterymate.api.DebugSwitch;

public class ServerGameLive {

    /** 实时比分服务器生产地址 */
	public static final String RELEASE_SCORE_SERVER_PATH = "http://match.score-server.example";

	/** 实时比分服务器测试地址 */
	public static final String  DEBUG_SCORE_SERVER_PATH = "http://ons.match.score-server.example";

	/** 实时比分服务器测试地址 beta */
	public static final String BETA_SCORE_SERVER_PATH = "http://beta.match.score-server.example";
	
	/** 实时比分服务器地址 当前使用的 */
	public static String LIVE_SERVER_PATH;
	
	/** 获取服务器当前时间*/
	public static final String QUERY_SERVER_TIME;
	/** 竞彩足球的比赛 */
	public static final String  QUERY_JCZQ_AGINST_LIST;
	/** 足球的传统比赛 */
	public static final String  QUERY_ZQSF_AGINST_LIST;
	/** 北京单场的比赛 */
	public static final String QUERY_BJDC_AGINST_LIST;
	/** 获取所有的比赛 */
	public static final String QUERY_ALL_AGINST_LIST;
	/** 获取我关注的ID 不包含期号 */
	public static final String QUERY_FOCUSED_AGINST_LIST;
    /** 获取我关注的ID 包含期号 */
    public static final String QUERY_FOCUSED_AGINST_LIST_WITH_ISSUE;
	/**登录或登出的时候，调用该接口，上传用户设备的登录状态*/
	public static final String SEND_USER_ONLINE_STATE;


	/** 获取当前的最近变化的比赛 */
	public static final String QUERY_MATCHES_CHANGING;
	
	/** 首页获取销售彩种和期号信息  */
	public static final String QUERY_ISSUE_LIST;
	
	/** 通过期号 查询设备关注的比赛ID 列表 */
	public static final String QUERY_DEVICE_FOLLOW_ID_LIST;
	
	/** 查询设备Id跟买的比赛 */
	public static final String QUERY_DEVICE_FOLLOW_AGINST_LIST;
	
	/**  通过设备ID 关注、跟买 比赛 */
	public static final String FOLLOW_MATCH;
	
	/**  通过设备ID 取消关注、跟买 比赛 */
	public static final String CANCLE_FOLLOW;
	
	/**  用户跟买过和关注过的比赛信息的同步接口 */
	public static final String SYNC_USER_BUY;

	///// 篮球
	/** 获取竞彩篮球的所有比赛 */
	public static final String QUERY_JCLQ_AGINST_LIST;

	/** 获取竞彩篮球的所有跟买比赛 */
	public static final String QUERY_FOLLOW_LQ_AGINST_LIST;

	/** 通过期号 查询篮球设备关注的比赛ID 列表 */
	public static final String QUERY_DEVICE_FOLLOW_LQ_ID_LIST;

	/** 获取当前的最近变化的篮球比赛 */
	public static final String QUERY_LQ_MATCHES_CHANGING;

	/**  用户篮球跟买过和关注过的比赛信息的同步接口 */
	public static final String SYNC_USER_BUY_LQ;

	/**  通过设备ID 关注、跟买 篮球比赛 */
	public static final String FOLLOW_MATCH_LQ;

	/**  通过设备ID 取消关注、跟买 篮球比赛 */
	public static final String CANCLE_FOLLOW_LQ;  

	/** 查询所有的比赛列表 */
	public static final String QUERY_MACH_LIST_ALL;
	/** 查询关注的比赛列表 */
	public static final String QUERY_MACH_LIST_FOCUS;
	/** 查询彩票的比赛列表 */
    public static final String QUERY_MACH_LIST_LOTTERY;
	/** 查询我关注的比赛列表 */
    public static final String QUERY_MACH_LIST_ATTENTION;
	/** 查询赔率变化比赛列表 */
    public static final String QUERY_MATCH_LIST_INSTANT_CHANGE;


    static {
        // Debug builds choose between the beta and debug servers by CONNECT_DEBUG_BATE_SERVER; any
        // non-debug build uses the release server.
        if (DebugSwitch.IS_DEBUG) {
            if (DebugSwitch.CONNECT_DEBUG_BATE_SERVER) {
                LIVE_SERVER_PATH = BETA_SCORE_SERVER_PATH;
            } else {
                LIVE_SERVER_PATH = DEBUG_SCORE_SERVER_PATH;
            }
        } else {
            LIVE_SERVER_PATH = RELEASE_SCORE_SERVER_PATH;
        }



        // The endpoints are final and are built from LIVE_SERVER_PATH only here, so assigning
        // LIVE_SERVER_PATH later changes none of them. GameLiveHelper.isIssueJobRunning compares
        // job paths against this URL and QUERY_ISSUE_LIST.
        QUERY_SERVER_TIME = LIVE_SERVER_PATH + "/int/getcurtime";
        QUERY_JCZQ_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/jczq";
        QUERY_ZQSF_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/zc";
        QUERY_BJDC_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/bjdc";
        QUERY_ALL_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/qallmatchs";
        QUERY_FOCUSED_AGINST_LIST = LIVE_SERVER_PATH + "/livefollow/getitems";
        QUERY_FOCUSED_AGINST_LIST_WITH_ISSUE = LIVE_SERVER_PATH + "/livefollow/getitemsbyissue";
        // Login-state reports sent by GameLiveHelper.sendUserOnlineState go here, under
        // /bmlivefollow rather than /livefollow.
        SEND_USER_ONLINE_STATE = LIVE_SERVER_PATH + "/bmlivefollow/userdeviceonline";

        // Resolves to the same URL as QUERY_MATCH_LIST_INSTANT_CHANGE below, since both end in
        // /bmliveapi/getinstantchange.
        QUERY_MATCHES_CHANGING = LIVE_SERVER_PATH + "/bmliveapi/getinstantchange";

        QUERY_ISSUE_LIST = LIVE_SERVER_PATH + "/liveapi/qissuelist";
        QUERY_DEVICE_FOLLOW_ID_LIST = LIVE_SERVER_PATH + "/livefollow/getdevitemsbyissue";
        // GameLiveHelper.getMatchesRequestUrl uses this for the MY_CONCERN tab. It sits under
        // /liveapi, while QUERY_MACH_LIST_ATTENTION uses the same last path segment under
        // /bmliveapi.
        QUERY_DEVICE_FOLLOW_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/devfollowbats";
        // Follow and unfollow use /bmlivefollow here, while the basketball versions below use
        // /livefollow.
        FOLLOW_MATCH = LIVE_SERVER_PATH + "/bmlivefollow/additemsbydevice";
        CANCLE_FOLLOW =  LIVE_SERVER_PATH + "/bmlivefollow/removeitemsbydevice";
        SYNC_USER_BUY =  LIVE_SERVER_PATH + "/livefollow/syncitems";

        // 篮球
        QUERY_JCLQ_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/jclq";
        // The basketball endpoints mirror the football ones, with jclq in the path.
        QUERY_FOLLOW_LQ_AGINST_LIST = LIVE_SERVER_PATH + "/liveapi/devfollowjclqbats";
        QUERY_DEVICE_FOLLOW_LQ_ID_LIST = LIVE_SERVER_PATH + "/livefollow/getdevjclqitemsbyissue";
        QUERY_LQ_MATCHES_CHANGING = LIVE_SERVER_PATH + "/liveapi/getjclqinstantchange";
        SYNC_USER_BUY_LQ = LIVE_SERVER_PATH + "/livefollow/syncjclqitems";
        FOLLOW_MATCH_LQ = LIVE_SERVER_PATH + "/livefollow/addjclqitemsbydevice";
        CANCLE_FOLLOW_LQ = LIVE_SERVER_PATH + "/livefollow/removejclqitemsbydevice";

        // All five match-list queries share the /bmliveapi prefix and are independent of the tab
        // URLs chosen by GameLiveHelper.
        QUERY_MACH_LIST_ALL = LIVE_SERVER_PATH + "/bmliveapi/qallmatchs";   //  查询所有的比赛列表
        QUERY_MACH_LIST_FOCUS = LIVE_SERVER_PATH + "/bmliveapi/qfocusmatchs";   //  查询关注的比赛列表
        QUERY_MACH_LIST_LOTTERY = LIVE_SERVER_PATH + "/bmliveapi/qlotmatchs";   //   查询彩票的比赛列表
        QUERY_MACH_LIST_ATTENTION = LIVE_SERVER_PATH + "/bmliveapi/devfollowbats";   //   查询我关注的比赛列表
        QUERY_MATCH_LIST_INSTANT_CHANGE = LIVE_SERVER_PATH + "/bmliveapi/getinstantchange";   //   查询赔率变化比赛列表

    }



	
	
}
