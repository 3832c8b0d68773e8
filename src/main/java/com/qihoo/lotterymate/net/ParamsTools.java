/*
 * Static helpers that each build a HashMap<String, String> of request parameters for one team,
 * match, post, league, finance or user call. Most helpers first check their required ids with
 * TextUtils.isEmpty and return null when a check fails, so callers must handle a null map. The
 * rest always return a map, even one holding null values. Each map starts from one of two base
 * builders; both currently return a new empty map, so no call shares a map with another. Numbers
 * are sent as decimal strings built by "" + n.
 */
package com.qihoo.lotterymate.net;

import android.text.TextUtils;

import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.Honor;
import com.qihoo.lotterymate.model.MatchStatisticParamsModel;

import java.util.HashMap;

public class ParamsTools {

    /**
     * 构建基础params
     *
     * @return
     */
    private static HashMap<String, String> getBaseParams() {
        // Returns a new empty map each time, so a caller can add keys without affecting other
        // requests.
        return new HashMap<String, String>();
    }

    /**
     * 构建基础params（队长）
     *
     * @return
     */
    private static HashMap<String, String> getBaseParams4TeamLeader() {
        // Like getBaseParams, this returns a new empty map for calls that go through the
        // team-leader builder.
        return new HashMap<String, String>();
    }

    /**
     * Changes the caller's own map: it puts the current session qid under "qid", replacing any
     * earlier value, and returns that same map. A null map throws NullPointerException.
     */
    public static HashMap<String, String> dealParamsTools(HashMap<String, String> postParams) {
        postParams.put("qid", UserSessionManager.getInstance().getQID());
        return postParams;
    }

    /**
     * 构建参数（获取赛事上场队员列表）
     *
     * @param teamId
     * @param matchId
     *
     * @return
     */
    public static HashMap<String, String> getPreMatchPlayersParams(String teamId, String matchId) {
        // Both ids must be non-empty; otherwise null is returned and no map is built.
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(matchId)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("matchId", matchId);
        }
        return commonParams;
    }

    /**
     * 构建参数（赛前报名或取消报名）
     *
     * @param teamId
     * @param matchId
     * @param signUpFlag{0 取消报名；1 报名}
     *
     * @return
     */
    public static HashMap<String, String> getSignParams(String teamId, String matchId, int signUpFlag) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(matchId)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("matchId", matchId);
            // The flag is passed through as text without a range check, so 1 becomes "1" and 5
            // becomes "5".
            commonParams.put("signUpFlag", "" + signUpFlag);
        }
        return commonParams;
    }

    /**
     * 构建参数（赛前请假或取消请假）
     *
     * @param teamId
     * @param matchId
     * @param askOffFlag{0 取消请假；1 请假}
     *
     * @return
     */
    public static HashMap<String, String> getAskOffParams(String teamId, String matchId, int askOffFlag) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(matchId)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("matchId", matchId);
            // As with the sign-up flag, the int is not checked, only turned into a string.
            commonParams.put("askOffFlag", "" + askOffFlag);
        }
        return commonParams;

    }

    /**
     * 构建参数（获取单场比赛记录）
     *
     * @param teamId
     * @param matchId
     *
     * @return
     */
    public static HashMap<String, String> getTeamOneMatchStatisticsParams(String teamId, String matchId) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(matchId)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("matchId", matchId);
        }
        return commonParams;
    }

    /**
     * 构建参数（队长录入上场队员列表）
     *
     * @param teamId
     * @param matchId
     * @param signUps
     *
     * @return
     */
    public static HashMap<String, String> getSignUpConfirmByTeamLeaderParams(String teamId, String matchId, String signUps) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(matchId)) {
            // Returns null if either id is empty. When both are present, "qids" is always put,
            // falling back to "" when signUps is null or empty, so the key is never missing.
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("teamId", teamId);
            commonParams.put("matchId", matchId);
            if (!TextUtils.isEmpty(signUps)) {
                commonParams.put("qids", signUps);

            } else {
                commonParams.put("qids", "");

            }
        }
        return commonParams;
    }

    /**
     * 构建参数（获取签到队员列表）
     *
     * @param matchId
     *
     * @return
     */
    public static HashMap<String, String> getSignInPlayersParams(String matchId) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(matchId)) {
            // Only matchId is checked; an empty matchId returns null.
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("matchId", matchId);
        }
        return commonParams;
    }

    /**
     * 构建参数（更新统计信息）
     *
     * @param matchId
     * @param homeId
     *
     * @return
     */
    public static HashMap<String, String> getStatisticParams(String matchId, String homeId) {
        HashMap<String, String> commonParams = null;
        // Both matchId and homeId must be non-empty, or null is returned.
        if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(homeId)) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("matchId", matchId);
            commonParams.put("homeId", homeId);
        }
        return commonParams;
    }

    /**
     * 构建参数（比赛统计）
     * @param model
     *
     * @return
     */
    public static HashMap<String, String> getMatchStatisticParams(MatchStatisticParamsModel model) {
        HashMap<String, String> commonParams = null;

        // A null model returns null; the model's own ids are not checked and are put as they are.
        if (null != model) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("matchId", model.getMatchId());
            commonParams.put("homeId", model.getHomeId());
            commonParams.put("awayId", model.getAwayId());
            // Full-time goals are always sent. Half-time goals and card counts are sent only when
            // greater than -1, so a count of -1 leaves its key out while 0 is sent as "0".
            commonParams.put("homeWholeGoals", "" + model.getHomeWholeGoals());
            if (model.getHomeHalfGoals() > -1) {
                commonParams.put("homeHalfGoals", "" + model.getHomeHalfGoals());
            }

            if (model.getHomeYellowCard() > -1) {
                commonParams.put("homeYellowCard", "" + model.getHomeYellowCard());
            }

            if (model.getHomeRedCard() > -1) {
                commonParams.put("homeRedCard", "" + model.getHomeRedCard());
            }

            commonParams.put("awayWholeGoals", "" + model.getAwayWholeGoals());
            if (model.getAwayHalfGoals() > -1) {
                commonParams.put("awayHalfGoals", "" + model.getAwayHalfGoals());
            }

            if (model.getAwayYellowCard() > -1) {
                commonParams.put("awayYellowCard", "" + model.getAwayYellowCard());
            }

            if (model.getAwayRedCard() > -1) {
                commonParams.put("awayRedCard", "" + model.getAwayRedCard());
            }
            // goalsDetails is put as the model returns it, even if null.
            commonParams.put("goalsDetails", model.getGoalsDetails());

        }
        return commonParams;
    }

    /**
     * 构建参数（更新全家福照片）
     *
     * @param teamId
     * @param photo
     *
     * @return
     */
    public static HashMap<String, String> getUpFamilyPhotoParams(String teamId, String photo) {
        HashMap<String, String> commonParams = null;
        // Both the team id and the photo string must be non-empty, otherwise null is returned.
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(photo)) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("teamId", teamId);
            commonParams.put("photo", photo);
        }
        return commonParams;
    }

    /**
     * 构建球队分页列表参数
     *
     * @param teamId
     * @param curPage
     *
     * @return
     */
    public static HashMap<String, String> getCommonListParams(String teamId, int curPage) {
        // Uses a fixed page size of "20"; an empty teamId still returns null through the
        // three-argument overload.
        return getCommonListParams(teamId, curPage, "20");
    }

    /**
     * 构建球队分页列表参数
     *
     * @param teamId
     * @param curPage
     * @param pageSize
     *
     * @return
     */
    public static HashMap<String, String> getCommonListParams(String teamId, int curPage, String pageSize) {
        HashMap<String, String> commonParams = null;
        // Only teamId is checked. curPage is sent as given, including 0 or negative values.
        if (!TextUtils.isEmpty(teamId)) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("teamId", teamId);
            commonParams.put("curPage", "" + curPage);
            commonParams.put("pageSize", pageSize);
        }
        return commonParams;
    }

    /**
     * 保存队史信息
     *
     * @param teamId
     * @param honor
     *
     * @return
     */
    public static HashMap<String, String> getHonorSetParams(String teamId, Honor honor) {
        HashMap<String, String> commonParams = null;
        // Requires a non-empty teamId and a non-null honor. The map keys use the "honour"
        // spelling.
        if (!TextUtils.isEmpty(teamId) && honor != null) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("teamId", teamId);
            // The id is added only when non-empty; time and title are always put, even if null.
            if (!TextUtils.isEmpty(honor.getHonorId())) {
                commonParams.put("honourId", honor.getHonorId());
            }
            commonParams.put("honourTime", honor.getHonorTime());
            commonParams.put("honourTitle", honor.getHonorTitle());
        }
        return commonParams;
    }

    /**
     * 删除队史
     *
     * @param teamId
     * @param honorId
     * @return
     */
    public static HashMap<String, String> getDeleteHonorParams(String teamId, String honorId) {
        HashMap<String, String> commonParams = null;
        // Both ids must be non-empty. The honor id goes under the "honourId" key, the same key
        // getHonorSetParams uses.
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(honorId)) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("teamId", teamId);
            commonParams.put("honourId", honorId);
        }
        return commonParams;
    }

    /**
     * 获取联赛列表
     *
     * @return
     */
    public static HashMap<String, String> getAmateurLeagueListParams(int curPage) {
        HashMap<String, String> commonParams = null;
        // Pages start at 1: curPage 0 returns null, while curPage 1 gives {curPage="1",
        // pageSize="20"}.
        if (curPage >= 1) {
            commonParams = getBaseParams4TeamLeader();
            commonParams.put("curPage", "" + curPage);
            commonParams.put("pageSize", "20");
        }
        return commonParams;
    }

    /**
     * 获取联赛信息
     *
     * @return
     */
    public static HashMap<String, String> getAmateurLeagueInfoParams(String leagueid) {
        // No check is made, so a null leagueid is stored as a null value in the returned map.
        HashMap<String, String> commonParams = getBaseParams4TeamLeader();
        commonParams.put("leagueid", leagueid);
        return commonParams;
    }

    /**
     * 通过球队id获取球员列表
     *
     * @param leagueid
     * @param teamid
     *
     * @return
     */
    public static HashMap<String, String> getAmateurTeamPlayerParams(String leagueid, String teamid) {
        // Always returns a map; both ids are put unchecked under the lowercase keys "leagueid" and
        // "teamid".
        HashMap<String, String> commonParams = getBaseParams4TeamLeader();
        commonParams.put("leagueid", leagueid);
        commonParams.put("teamid", teamid);
        return commonParams;
    }

    /**
     * 构建参数（联赛球员报名）
     *
     * @param leagueid
     * @param teamid
     * @param playerlist
     *
     * @return
     */
    public static HashMap<String, String> getAmateurSignupPlayerParams(String leagueid, String teamid,
                                                                       String playerlist) {
        // playerlist is passed through as one string, with no check on it or on the ids.
        HashMap<String, String> commonParams = getBaseParams4TeamLeader();
        commonParams.put("leagueid", leagueid);
        commonParams.put("teamid", teamid);
        commonParams.put("playerlist", playerlist);
        return commonParams;
    }

    /**
     * 查找球队
     *
     * @return
     */
    public static HashMap<String, String> getFindTeamParams(String teamName, String location, int curPage) {
        // Name and location are put even if null or empty. curPage is always sent, and no page
        // size is added.
        HashMap<String, String> commonParams = getBaseParams();
        commonParams.put("teamName", teamName);
        commonParams.put("location", location);
        commonParams.put("curPage", "" + curPage);
        return commonParams;
    }

    /**
     * 获取帖子信息
     *
     * @param teamId
     * @param pid
     *
     * @return
     */
    public static HashMap<String, String> getPostsInfoParams(String teamId, String pid) {
        HashMap<String, String> commonParams = null;
        // Both the team id and the post id must be non-empty, otherwise null is returned.
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(pid)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("pid", pid);
        }
        return commonParams;
    }

    /**
     * 获取帖子评论信息
     *
     * @param teamId
     * @param pid
     * @param startIndex
     *
     * @return
     */
    public static HashMap<String, String> getReplayListByPidParams(String teamId, String pid, int startIndex) {
        HashMap<String, String> commonParams = null;
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(pid)) {
            commonParams = getBaseParams();
            commonParams.put("pid", pid);
            commonParams.put("teamId", teamId);
            // Paging here uses a start offset with a fixed count of "20", plus "order" fixed to
            // "1", rather than curPage and pageSize.
            commonParams.put("start", "" + startIndex);
            commonParams.put("count", "20");
            commonParams.put("order", "1");
        }
        return commonParams;
    }

    /**
     * 获取球队帖子列表
     *
     * @param teamId
     * @param startIndex
     *
     * @return
     */
    public static HashMap<String, String> getPostsListByTeamIdParams(String teamId, int startIndex) {
        HashMap<String, String> commonParams = null;
        // Only teamId is checked. startIndex is sent as the "start" offset with a fixed count of
        // "20".
        if (!TextUtils.isEmpty(teamId)) {
            commonParams = getBaseParams();
            commonParams.put("teamId", teamId);
            commonParams.put("start", "" + startIndex);
            commonParams.put("count", "20");
        }
        return commonParams;
    }

    /**
     * 获取球队信息
     *
     * @param teamId
     *
     * @return
     */
    public static HashMap<String, String> getTeamInfoByTeamId(String teamId) {
        // Builds a new map directly instead of calling a base builder, which gives the same
        // result, and does not check teamId.
        HashMap<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("teamId", teamId);
        return commonParams;
    }

    /**
     * 构建参数（帖子点赞列表）
     *
     * @param teamId
     * @param pid
     * @param startIndex
     *
     * @return
     */
    public static HashMap<String, String> getLikeListByPidParams(String teamId, String pid, int startIndex) {
        HashMap<String, String> commonParams = null;
        // Returns null unless both ids are non-empty. Paging is the same start/count pattern as
        // the reply list, but without an "order" key.
        if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(pid)) {
            commonParams = getBaseParams();
            commonParams.put("pid", pid);
            commonParams.put("teamId", teamId);
            commonParams.put("start", startIndex + "");
            commonParams.put("count", "20");
        }
        return commonParams;
    }

    /**
     * 构建请求参数（以userid为参数）
     *
     * @param userid
     *
     * @return
     */
    public static HashMap<String, String> getUserIdParams(String userid) {
        // Always returns a map, even for a null or empty userid.
        HashMap<String, String> commonParams = getBaseParams();
        commonParams.put("userid", userid);
        return commonParams;
    }

    /**
     * 构建请求参数（以qid为参数）
     *
     * @param qid
     *
     * @return
     */
    public static HashMap<String, String> getQidParams(String qid) {
        // Sends the qid the caller passes in, unlike dealParamsTools, which reads the qid from the
        // current session.
        HashMap<String, String> commonParams = getBaseParams();
        commonParams.put("qid", qid);
        return commonParams;
    }

    /**
     * itemId is sent under "ftId". pageSize is added only when non-empty, while curPage is always
     * sent.
     */
    public static HashMap<String, String> getFinanceSelMember(String teamId, String itemId, int curPage, String pageSize) {
        HashMap<String, String> commonParams = getBaseParams();
        commonParams.put("teamId", teamId);
        commonParams.put("ftId", itemId);
        commonParams.put("curPage", curPage + "");
        if (!TextUtils.isEmpty(pageSize)) {
            commonParams.put("pageSize", pageSize);
        }
        return commonParams;
    }

    /**
     * Neither id is checked; both are put as given, so null values can end up in the map.
     */
    public static HashMap<String, String> getFinaceTeamDetail(String teamId, String ftId) {
        HashMap<String, String> commonParams = getBaseParams();

        commonParams.put("teamId", teamId);
        commonParams.put("ftId", ftId);

        return commonParams;
    }

    /**
     * Both paging values are ints turned into strings, so curPage 2 and pageSize 20 give "2" and
     * "20".
     */
    public static HashMap<String, String> getTeamFinanceDetail(String teamId, int curPage, int pageSize) {
        HashMap<String, String> commonParams = getBaseParams();

        commonParams.put("teamId", teamId);
        commonParams.put("curPage", curPage + "");
        commonParams.put("pageSize", pageSize + "");

        return commonParams;
    }
}
