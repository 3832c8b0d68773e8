/*
 * Holds constants for the team and personal pages: tab indices, string keys and request codes.
 * Team tabs run 0..4 and personal tabs 0..2, so the sets overlap and a bare index does not show
 * which set it belongs to. The request codes 100..102 are distinct.
 */
package com.qihoo.lotterymate.utils;

public class TeamConstant {
    /**
     * 球队tab
     */
    public static final int TAB_FORUM_POST = 0;// 帖子
    public static final int TAB_MATCH_LIST = 1;// 约球列表
    public static final int TAB_MEMBER_LIST = 2;// 成员列表
    public static final int TAB_DATA_LIST = 3;// 球员数据
    public static final int TAB_AUTO_LIST = 4;// 历史战绩

    /**
     * 个人tab
     */
    public static final int TAB_USER_FORUM = 0;// 个人主页帖子
    public static final int TAB_USER_DATA = 1;// 个人主页 数据
    public static final int TAB_USER_AUTO = 2;// 个人主页 战绩

    /**
     * These are plain string keys, so whoever writes a value and whoever reads it must use the
     * same constant.
     */
    public static final String KEY_MEMBER_ROLE = "member_role";
    public static final String KEY_SUB_PABE = "sub_page";
    public static final String KEY_TEAM_ID = "team_id";
    public static final String KEY_ISCAPTAINClICK = "is_captain";
    public static final String KEY_QID = "qid";
    public static final String KEY_LOCATION = "location";//内容的tab位置
    public static final String KEY_TAB_POSITION = "tab_position";//标题的tab位置
    public static final String KEY_NICK_NAME = "nick_name";//昵称
    public static final String KEY_NUMBER = "number";// 号码
    public static final int REQUST_CODE_CHANGE_BASIC_INFO = 100;// 修改基本信息的requestcode
    public static final int REQUEST_CODE_CHANGE_PLAYER_INFO = 101;// 修改球员信息的requestcode
    public static final int REQUEST_CODE_CREATE_POST = 102;// 球员创建帖子的requestcode
}
