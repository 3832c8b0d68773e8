/*
 * Chooses the match-data host for debug or release builds. It then builds the football data
 * endpoints and the per-device subscribe and unsubscribe endpoints by joining that host with a
 * path through ServerUri.combinUri.
 */
package com.qihoo.lotterymate.api;

public class ServerUriDatabase
{
    public static final String DEBUG_ODDS_SERVER_PATH = "http://ons.match.sportsapp.example";
    public static final String RELEASE_ODDS_SERVER_PATH = "http://match.sportsapp.example";

    public static String ODDS_SERVER_PATH = RELEASE_ODDS_SERVER_PATH;

    static
    {
        if (DebugSwitch.IS_DEBUG)
        {
            ODDS_SERVER_PATH = DEBUG_ODDS_SERVER_PATH;
        }

        else
        {
            ODDS_SERVER_PATH = RELEASE_ODDS_SERVER_PATH;
        }
    }

    // 查询全部联赛
    public static final String QUERY_WHOLE_LEAGUE_LIST = ServerUri.combinUri(ODDS_SERVER_PATH, "/footballdataapi/getleaguelist");
    // 查询积分排名
    public static final String QUERY_INTEGRAL_RANK = ServerUri.combinUri(ODDS_SERVER_PATH, "/footballdataapi/getleaguetables");
    // 查询赛程
    public static final String QUERY_MATCH_SCHEDULE = ServerUri.combinUri(ODDS_SERVER_PATH, "/footballdataapi/getfixtures");
    // 查询射手榜
    public static final String QUERY_TOP_SHOOTER_LIST = ServerUri.combinUri(ODDS_SERVER_PATH, "/footballdataapi/getleaguescorers");

    // 按设备订阅/取消订阅
    public static final String SUBSCRIBE_SALES_TIPS = ServerUri.combinUri(ODDS_SERVER_PATH, "/livesubscribe/additemsbydevice");
    public static final String UNSUBSCRIBE_SALES_TIPS = ServerUri.combinUri(ODDS_SERVER_PATH, "/livesubscribe/removeitemsbydevice");

}
