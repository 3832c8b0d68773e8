/*
 * Collects the base addresses of the comment and lottery servers and the relative request paths
 * appended to them. The static block picks the base addresses from the debug switches when the
 * class initializes, then builds the two absolute list URLs from the chosen comment host. Other
 * paths are relative, so callers join them with GROUP_SERVER_PATH, as PostManager does for the
 * like request. Some constants share a value: the follow and add-record constants both hold
 * "/Account/addrec", and the two cancel constants both hold "/Account/cancel".
 */
package com.qihoo.lotterymate.group;

import com.qihoo.lotterymate.api.DebugSwitch;

public class ServerGroup {
    
    
// 服务器地址
	private static final String GROUP_ONS_SERVER_PATH = "http://ons.comment.lottery.example";
    private static final String GROUP_RELE_SERVER_PATH = "http://comment.lottery.example";
    private static final String GROUP_BATE_SERVER_PATH = "http://beta.comment.lottery.example";
    /**
     * Field initializers and the static block run in textual order, so this release default is set
     * first and reassigned below. Since it is public and not final, a later assignment changes the
     * host for requests built afterwards, but not the two URLs composed at class initialization.
     */
    public static String        GROUP_SERVER_PATH      = GROUP_RELE_SERVER_PATH;
    // 查询前台服务器地址
	private static final String LOT_DAY_ONS_SERVER_PATH = "http://ons.www.lottery.example";
    private static final String LOT_DAY_RELE_SERVER_PATH = "http://www.lottery.example";
    /**
     * Base for the lottery day-query server; set up in the same order as GROUP_SERVER_PATH.
     */
    public static String        LOT_DAY_SERVER_PATH            = LOT_DAY_RELE_SERVER_PATH;

/**********************帖子部分*********************/
    // 获取帖子列表
    public static final String GROUP_GET_POSTS_LIST                      = "/Comment/getPostsList";
    // 获取帖子详情
    public static final String GROUP_GET_POST_INFO                       = "/Comment/getPostsInfo";
    // 获取热门列表
    public static final String GROUP_GET_HOT_LIST                        = "/Comment/getHotList";
    // 点赞
    public static final String GROUP_POSTS_LIKE                          = "/Comment/postsLike";
    // 添加跟帖
    public static final String GROUP_ADD_MSG                             = "/Comment/addMsg";
    // 删除跟帖
    public static final String GROUP_DEL_MSG                             = "/Comment/delMsg";
    // 删除帖子
    public static final String GROUP_DEL_POSTS                           = "/Comment/delPosts";
    // 消息数
    public static final String GROUP_GET_MSG_NUM                         = "/Comment/getMsgNum";
    // 获取频道列表
    public static final String GROUP_GET_GROUPS_LIST                     = "/Comment/getGroupsList";
    //根据帖子id获取跟帖列表
    public static final String GROUP_GET_MSG_BY_PID                      = "/Comment/getMsgByPid";
    // 获取@我的回复
    public static final String GROUP_POST_REPLAY_ME                      = "/Comment/getRMsgList";
    // 获取我发的帖子列表
    public static final String GROUP_POST_GET_USER_POSTS_LIST            = "/Comment/getUserPostsList";
    // 发表帖子
    public static final String GROUP_POST_TOPIC                          = "/Comment/addPosts";
    // 获取支持我的,收藏 (在静态块中根据服务器地址拼接)
    public static final String QUERY_SUPPORT_ME_LSIT;
    /**
     * Final but assigned in the static block once the host is chosen; unlike the other paths,
     * these two already include the host.
     */
    public static final String GET_MY_FAVORITES_LIST;

    // 上传图片
    public static final String GROUP_POST_PICTURE                        = "/Comment/uploadPicture";

    // 动态互动 - 发布话题
    public static final String DYNAMIC_POST_TOPIC                        = "/Team/addPosts";
    // 动态互动 - 上传图片
    public static final String DYNAMIC_POST_PICTURE                      = "/Team/uploadPicture";

/**********************跟单相关*********************/
    // 添加跟单/更新跟单
    public static final String SHAREORDER_ADDREC                         = "/Account/addrec";
    // 撤单
    public static final String SHAREORDER_CANCEL                         = "/Account/cancel";

/*********************跟单 关注模块*********************/
    // 添加关注/更新关注列表
    public static final String SHARE_ORDER_ATTENTION                     = "/Account/addrec";
    // 取消关注
    public static final String SHARE_ORDER_CANCEL_ATTENTION              = "/Account/cancel";
    // 关注列表
    public static final String SHARE_ORDER_ATTENTION_LIST                = "/Account/list";
    // 用户信息
    public static final String SHARE_ORDER_USER_INFO                     = "/Account/userInfo";
    // 粉丝列表
    public static final String SHARE_ORDER_FANS                          = "/Account/fans";

    // IM 相关接口
    // 获取聊天token
    public static final String GET_CHAT_TOKEN                            = "/chatapi/getchattoken";
    // 获取聊天记录
    public static final String GET_CHAT_RECORD                           = "/chatapi/getcommentslistbyid";

    static {
        // Cases: debug with the beta switch gives the beta comment host while the lottery host
        // keeps its release default; debug without it gives both ons hosts; non-debug gives both
        // release hosts.
        if(DebugSwitch.IS_DEBUG) {
            if(DebugSwitch.CONNECT_DEBUG_BATE_SERVER) {
                GROUP_SERVER_PATH = GROUP_BATE_SERVER_PATH;
            }else {
                GROUP_SERVER_PATH = GROUP_ONS_SERVER_PATH;
                LOT_DAY_SERVER_PATH = LOT_DAY_ONS_SERVER_PATH;
            }
        }else {
            GROUP_SERVER_PATH = GROUP_RELE_SERVER_PATH;
            LOT_DAY_SERVER_PATH = LOT_DAY_RELE_SERVER_PATH;
        }
        // Built here rather than at declaration so they use the host just chosen.
        QUERY_SUPPORT_ME_LSIT = GROUP_SERVER_PATH + "/Comment/getSupportNotifyList";
        GET_MY_FAVORITES_LIST = GROUP_SERVER_PATH + "/Comment/getFavorites";
    }
}
