/*
 * Holds the news endpoint urls, each formed by appending a fixed path to
 * ServerUri.SERVER_PATH_MOBILE, so all four share that base.
 */
package com.qihoo.lotterymate.api;

public class ServerNews
{
    public static final String QUERY_NEWS_MODULE_LIST = ServerUri.SERVER_PATH_MOBILE + "/qiubannewsapp/getAppBlockList";
    public static final String QUERY_NEWS_LIST = ServerUri.SERVER_PATH_MOBILE + "/qiubannewsapp/showAppNewsList";
    public static final String QUERY_NEWS_EXTRAINFO = ServerUri.SERVER_PATH_MOBILE + "/qiubannewsapp/getBannerList";

    /**
     * 查询正在直播的比赛
     */
    public static final String QUERY_NEWS_APP_HEAD_LIVE_MATCHES = ServerUri.SERVER_PATH_MOBILE + "/qiubannewsapp/getAppHeadLiveMatches";
}
