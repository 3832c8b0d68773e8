/*
 * Provides the server base addresses and the endpoint URLs built from them. Each base field starts
 * with its release value, and the static block reassigns it once from DebugSwitch.IS_DEBUG. The
 * endpoint constants below are then built by joining a base with a path through combinUri. Java
 * runs static initializers in textual order, so the block must stay above every constant that
 * reads these bases. Moving a constant above it would freeze that constant to the release host.
 */
package com.qihoo.lotterymate.api;

import com.qihoo.lotterymate.group.ServerGroup;

public class ServerUri
{
    /**
     * Each debug host puts an extra "ons." label in front of the matching release host.
     */
    public static final String SERVER_PATH_DEBUG = "http://ons.app2.lottery.example";
    public static final String SERVER_PATH_ACCOUNT_DEBUG = "http://ons.www.sportsapp.example";
    public static final String SERVER_PATH_ACCOUNT_RELEASE = "http://www.sportsapp.example";
    public static final String SERVER_PATH_RELEASE = "http://app2.lottery.example";

    public static final String SERVER_PATH_MOBILE_DEBUG = "http://ons.m.lottery.example";
    public static final String SERVER_PATH_MOBILE_RELEASE = "http://m.lottery.example";

    // 支付域名
    private static final String DEBUG_PAY_SERVER_PATH = "http://ons.new.pay.example";
    private static final String RELEASE_PAY_SERVER_PATH = "http://lottery.example";

    // 登录关系
    public static final String USERCENTER_SERVER_PATH = "http://passport.lottery.example/api.php?";

    /**
     * These fields are public and not final, but every endpoint constant reads them only once,
     * when the class is initialized. Changing a field later does not reach any URL already built
     * below.
     */
    public static String SERVER_PATH = SERVER_PATH_RELEASE;
    /**
     * In both modes this holds the account host, not the "m." host. The "m." host is kept in
     * SERVER_PATH_MOBILE_OLD.
     */
    public static String SERVER_PATH_MOBILE = SERVER_PATH_ACCOUNT_RELEASE;

    public static String SERVER_PATH_PAY = RELEASE_PAY_SERVER_PATH;

    public static String SERVER_PATH_ACCOUNT = SERVER_PATH_ACCOUNT_RELEASE;

    public static String SERVER_PATH_MOBILE_OLD = SERVER_PATH_MOBILE_RELEASE;

    static
    {
        // The flag is read only once, during class initialization, so changing it afterwards
        // leaves these addresses as they are.
        if (DebugSwitch.IS_DEBUG)
        {
            SERVER_PATH = SERVER_PATH_DEBUG;
            SERVER_PATH_MOBILE = SERVER_PATH_ACCOUNT_DEBUG;

            SERVER_PATH_PAY = DEBUG_PAY_SERVER_PATH;

            SERVER_PATH_ACCOUNT = SERVER_PATH_ACCOUNT_DEBUG;

            SERVER_PATH_MOBILE_OLD = SERVER_PATH_MOBILE_DEBUG;

        }
        else
        {
            // The release branch repeats the field initializers, so every base is set explicitly
            // in either mode.
            SERVER_PATH_ACCOUNT = SERVER_PATH_ACCOUNT_RELEASE;

            SERVER_PATH = SERVER_PATH_RELEASE;
            SERVER_PATH_MOBILE = SERVER_PATH_ACCOUNT_RELEASE;

            SERVER_PATH_PAY = RELEASE_PAY_SERVER_PATH;

            SERVER_PATH_MOBILE_OLD = SERVER_PATH_MOBILE_RELEASE;
        }
    }

    public static final String GET_USER_INFO = combinUri(SERVER_PATH, "/intx/getUserInfo");

    /**
     * Reading ServerUriDatabase.ODDS_SERVER_PATH initializes that class if needed. These two URLs
     * therefore follow that class's own debug switch, not the fields here.
     */
    public static final String URL_FEEDBACK = combinUri(ServerUriDatabase.ODDS_SERVER_PATH, "/bmlivefollow/feedback");
    public static final String URL_VERSION_CHECK = combinUri(ServerUriDatabase.ODDS_SERVER_PATH, "/bmliveapi/checkversion");

    public static final String GET_COLLECTION_TOKEN = combinUri(SERVER_PATH_MOBILE, "/qiubannewsapp/getToken");
    public static final String QUERY_NEWS_COLLECTION_LIST = combinUri(SERVER_PATH_MOBILE, "/qiubannewsapp/getFavoriteList");
    public static final String NEWS_COLLECTION_ACTION_URL = combinUri(SERVER_PATH_MOBILE, "/qiubannewsapp/favorite");

    public static final String QUERY_APP_CONF_URL = combinUri(SERVER_PATH, "/int/getbmconf");
    /**
     * This URL takes its host from ServerGroup, which is not switched by the static block here.
     */
    public static final String SEND_JOIN_APP_NOTIFY = combinUri(ServerGroup.LOT_DAY_SERVER_PATH, "/Shareorder/join");

    public static final String SEND_VERIFYMSG = combinUri(SERVER_PATH_PAY, "/user/sendverifycode");
    public static final String QUERY_ACCOUNT_BY_PHONE = combinUri(SERVER_PATH_PAY, "/user/queryaccount");
    public static final String QUERY_ACCOUNT_BY_EMAIL = combinUri(SERVER_PATH_PAY, "/user/qaccountbymail");

    // 获取直播链接
    public static final String QUERY_LIVE_LINK_MATCHES = combinUri(SERVER_PATH_MOBILE, "/qiubannewsapp/getLiveLinkMatches");

    // 账户体系
    public static final String QUERY_ACCOUNT_LOGIN = combinUri(SERVER_PATH_ACCOUNT, "/account/login");
    public static final String QUERY_ACCOUNT_REGISTER = combinUri(SERVER_PATH_ACCOUNT, "/account/register");
    public static final String QUERY_ACCOUNT_CHECK = combinUri(SERVER_PATH_ACCOUNT, "/Account/checkAccount");
    public static final String QUERY_ACCOUNT_SEND = combinUri(SERVER_PATH_ACCOUNT, "/Account/send");
    public static final String QUERY_ACCOUNT_BIND_THIRD_PARTY = combinUri(SERVER_PATH_ACCOUNT, "/Account/bindThirdParty");
    public static final String QUERY_ACCOUNT_GET_POST_TOKEN = combinUri(SERVER_PATH_ACCOUNT, "/Account/getPostToken");
    public static final String QUERY_ACCOUNT_UNBIND_THIRD_PARTY = combinUri(SERVER_PATH_ACCOUNT, "/Account/unbindThirdParty");
    public static final String QUERY_ACCOUNT_USER_SAFETY = combinUri(SERVER_PATH_ACCOUNT, "/Account/userSafety");
    public static final String QUERY_ACCOUNT_MODIFY_NAME = combinUri(SERVER_PATH_ACCOUNT, "/Account/modifyName");
    public static final String QUERY_ACCOUNT_UNBIND_MOBILE = combinUri(SERVER_PATH_ACCOUNT, "/Account/unbindMoblie");
    public static final String QUERY_ACCOUNT_MODIFY_MOBILE = combinUri(SERVER_PATH_ACCOUNT, "/Account/modifyMoblie");
    public static final String QUERY_ACCOUNT_MODIFY_PWD = combinUri(SERVER_PATH_ACCOUNT, "/Account/modifyPwd");
    public static final String QUERY_ACCOUNT_BIND_MOBILE = combinUri(SERVER_PATH_ACCOUNT, "/Account/bindMoblie");
    public static final String QUERY_ACCOUNT_USERINFO = combinUri(SERVER_PATH_ACCOUNT, "/Account/userInfo");
    public static final String QUERY_ACCOUNT_MODIFY_SEX = combinUri(SERVER_PATH_ACCOUNT, "/Account/modifySex");
    public static final String QUERY_ACCOUNT_UPLOAD_AVATAR = combinUri(SERVER_PATH_ACCOUNT, "/Account/uploadImg");
    public static final String QUERY_ACCOUNT_TEAM_USERINFO = combinUri(SERVER_PATH_ACCOUNT, "/qiubanplayer/getPlayerBaseTeamInfo");

    public static final String COMMIT_CHANGE_POSITION = combinUri(SERVER_PATH_ACCOUNT, "/qiubanplayer/changeSpecialPositions");
    public static final String COMMIT_CHANGE_HEIGHT = combinUri(SERVER_PATH_ACCOUNT, "/qiubanplayer/changeHeight");
    public static final String COMMIT_CHANGE_WEIGHT = combinUri(SERVER_PATH_ACCOUNT, "/qiubanplayer/changeWeight");
    public static final String COMMIT_CHANGE_BIRTHDAY = combinUri(SERVER_PATH_ACCOUNT, "/qiubanplayer/changebirthday");

    public static final String QUERY_ACCOUNT_FIND_PWD = combinUri(SERVER_PATH_ACCOUNT, "/Account/findPwd");
    /**
     * The path already carries a query string, so any further parameters must be joined with "&"
     * rather than "?".
     */
    public static final String QUERY_ACCOUNT_GET_VERIFICATION_IMG_LOGIN = combinUri(SERVER_PATH_ACCOUNT, "/Mycaptcha/cpatcha?app=zqb&scene=login");

    // 引导网页地址 SERVER_PATH_ACCOUNT + WebURL
    public static final String URI_ZQB_DESC = combinUri(SERVER_PATH_ACCOUNT, "/guide/zqbdesc");
    public static final String URI_ZQB_VERSION = combinUri(SERVER_PATH_ACCOUNT, "/guide/zqbversion");
    public static final String URI_ZQB_XY = combinUri(SERVER_PATH_ACCOUNT, "/guide/zqbxy");
    public static final String URI_ZQB_RETRIEVE_PWD = combinUri(SERVER_PATH_ACCOUNT, "/guide/zqbfindpwd");

    public static final String URL_CRASH_LOG = combinUri(SERVER_PATH_MOBILE, "/qiubannewsapp/log");
    public static final String URL_INVITE_FRIDNDS = combinUri(SERVER_PATH_MOBILE, "/d/zqb");

    // 私信相关接口
    public static final String QUERY_PRIVATE_CHAT_GET_TOKEN = combinUri(SERVER_PATH_MOBILE, "/Chat/getToken");
    public static final String QUERY_PRIVATE_CHAT_GET_MSG_LIST_BY_ID = combinUri(SERVER_PATH_MOBILE, "/Chat/getMsgListById");

    public static final String combinUri(String... data)
    {
        int len = data.length;

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < len; i++)
        {
            builder.append(data[i]);
        }

        return builder.toString();
    }

}
