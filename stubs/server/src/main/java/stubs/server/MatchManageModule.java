/*
 * Keeps a team's matches, trainings and parties in the shared store map "team-matches" and answers
 * each registered path from them. Most per-match paths go through onMatch, which checks the
 * session, looks up the match and, where asked, requires a leader or manager before calling the
 * handler. Sign-ups and leave requests go into signUps, the check-in replaces signIns, and
 * saveStatistics validates the score and the goal strings before it replaces result and goals. The
 * team statistics, rankings and personal statistics hold no state of their own: each request
 * recomputes them through playerStat over every stored fixture of the team, counting only those
 * with a check-in.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the team-fixture part of the app server (www.appserver.example): matches,
 * trainings and parties of a team (/qiubanmatch/...), sign-up and leave requests, the leader's
 * check-in, the score and goals entered, and what is computed from them: the match statistics and
 * goal timeline, the team statistics and rankings (/qiubanteam/getteamstat, getTeamRankList) and a
 * player's personal statistics (/qiubanplayer/getPersonalStat).
 * <p>
 * Users are known by their session: store map "sessions" (the Cookie T, else the ct field, to the
 * qid), which the account stand-in fills. Teams are read from store map "teams" (teamId to the
 * team stand-in's TeamModule.Team): read as JSON, a team has teamId, teamName, teamLogo,
 * verifyFlag and "members", a list of {qid, role (1 leader, 3 manager, 0 member), nickInTeam,
 * assignedNumber, assignedPosition} that may also carry userName, imageUrl, sex, height, weight,
 * birthday and specialPositions; a member's missing userName, imageUrl and sex come from the
 * account (AccountModule.account). Fixtures live in store map "team-matches" (matchId to Match). A
 * new fixture sends the team's other members a sign-up reminder (TeamModule's team messages).
 */
public final class MatchManageModule implements StubServer.Module {

    static final String HOST = "www.appserver.example";
    static final int VISITOR = TeamModule.VISITOR;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** One match (type 1), training (2) or party (3) of its home team. */
    public static final class Match {
        public String matchId;
        public String homeId;
        public String awayId = "";
        public String awayName = "";
        public String matchTime;
        public String matchPitch = "";
        public String mapId = "";
        public String matchMemo = "";
        public int type;
        public int matchRule;
        /** qid to true (signed up) or false (asked for leave). */
        public final Map<String, Boolean> signUps = new LinkedHashMap<>();
        /** The attendees the leader checked in; null until the check-in. */
        public Set<String> signIns;
        /** Whole, half-time goals and cards of each side, null until the result is entered. */
        public final Map<String, Integer> result = new LinkedHashMap<>();
        /** Goals of the home team in entry order: {type, scorer qid, assist qid}. */
        public final List<String[]> goals = new ArrayList<>();

        public boolean scored() {
            return result.containsKey("homeWholeGoals");
        }

        /** 0 sign-up open, 1 started, 99 over (result entered; check-in done for the others). */
        public int state() {
            if (type == 1 ? scored() : signIns != null) {
                return 99;
            }
            Date time = parseTime(matchTime);
            return time != null && !time.after(new Date()) ? 1 : 0;
        }
    }

    @Override
    public void register(StubServer server) {
        route("/qiubanmatch/getMatchesByHomeId", MatchManageModule::matchList);
        route("/qiubanmatch/addMatch", req -> saveMatch(req, true));
        route("/qiubanmatch/editMatch", req -> saveMatch(req, false));
        route("/qiubanmatch/delMatch", onMatch(true, "只有队长或管理员可以删除赛事", (req, m, qid) -> {
            matches().remove(m.matchId);
            return result(0, "删除成功");
        }));
        route("/qiubanmatch/getMatchInfoByMatchId", MatchManageModule::matchInfo);
        route("/qiubanmatch/signUp", onMatch(true, null, (req, m, qid) -> sign(req, m, qid, "signUpFlag", true)));
        route("/qiubanmatch/askOff", onMatch(true, null, (req, m, qid) -> sign(req, m, qid, "askOffFlag", false)));
        route("/qiubanteam/getPreMatchPlayers", onMatch(false, null, MatchManageModule::preMatchPlayers));
        route("/qiubanmatch/getSignUpAndSignInPlayers", onMatch(false, null, MatchManageModule::signUpAndSignInPlayers));
        route("/qiubanmatch/signIn", onMatch(true, "只有队长或管理员可以确认出勤", MatchManageModule::signIn));
        route("/qiubanmatch/getSignInPlayers", onMatch(false, null, MatchManageModule::signInPlayers));
        route("/qiubanmatch/matchStatistics", onMatch(true, "只有队长或管理员可以录入赛果", MatchManageModule::saveStatistics));
        route("/qiubanmatch/getStatistics", onMatch(false, null, MatchManageModule::statistics));
        route("/qiubanteam/getTeamOneMatchStatistics", onMatch(false, null, MatchManageModule::oneMatchStatistics));
        route("/qiubanteam/getteamstat", MatchManageModule::teamStat);
        route("/qiubanteam/getTeamRankList", MatchManageModule::rankList);
        route("/qiubanplayer/getPersonalStat", MatchManageModule::personalStat);
    }

    private static void route(String path, StubServer.Handler h) {
        StubServer.route(HOST, path, h);
    }

    private interface MatchHandler {
        Response handle(Request req, Match m, String qid) throws Exception;
    }

    /**
     * Runs h on the request's match (1007 when there is none): for a session only when signedIn,
     * for a leader or manager of its home team only when managerOnly (the refusal) is given.
     */
    private static StubServer.Handler onMatch(boolean signedIn, String managerOnly, MatchHandler h) {
        return req -> {
            String qid = sessionQid(req);
            if (signedIn && qid == null) {
                return AccountModule.expired();
            }
            Match m = matches().get(req.param("matchId"));
            if (m == null) {
                return result(1007, "该赛事不存在");
            }
            if (managerOnly != null && !isManager(role(team(m.homeId), qid))) {
                return result(2, managerOnly);
            }
            return h.handle(req, m, qid);
        };
    }

    // ---- shared with FinanceModule: sessions, teams, envelopes ----

    /** The qid of the request's session (Cookie T, else the ct field) in store map "sessions", or null. */
    static String sessionQid(Request req) {
        String t = req.cookie("T") != null ? req.cookie("T") : req.param("ct");
        return t == null ? null : StubServer.store().<String, String>map("sessions").get(t);
    }

    static JSONObject team(String teamId) {
        Object t = teamId == null ? null : StubServer.store().map("teams").get(teamId);
        return t == null ? null : (JSONObject) JSON.toJSON(t);
    }

    /** The team's members, each with the account's userName, imageUrl and sex where it has none. */
    static List<JSONObject> members(JSONObject team) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray members = team == null ? null : team.getJSONArray("members");
        for (int i = 0; members != null && i < members.size(); i++) {
            JSONObject m = new JSONObject(new LinkedHashMap<>(members.getJSONObject(i)));
            AccountModule.Account a = AccountModule.account(m.getString("qid"));
            if (a != null) {
                m.putIfAbsent("userName", a.username);
                m.putIfAbsent("imageUrl", a.imageUrl);
                m.putIfAbsent("sex", a.sex);
            }
            list.add(m);
        }
        return list;
    }

    static JSONObject member(JSONObject team, String qid) {
        for (JSONObject m : members(team)) {
            if (m.getString("qid").equals(qid)) {
                return m;
            }
        }
        return null;
    }

    /** 1 leader, 3 manager, 0 member, VISITOR for anyone else. */
    static int role(JSONObject team, String qid) {
        JSONObject m = qid == null ? null : member(team, qid);
        return m == null ? VISITOR : m.getIntValue("role");
    }

    static boolean isManager(int role) {
        return role == 1 || role == 3;
    }

    static Response result(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("xCode", code);
        o.put("xMessage", message);
        return Response.json(o);
    }

    static Response value(Object xValue) {
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", "");
        o.put("xValue", xValue);
        return Response.json(o);
    }

    /** {total, pages, curPage, record} of the page curPage (from 1) of pageSize (default 10). */
    static JSONObject page(List<?> all, Request req) {
        return page(all, req, 10);
    }

    static JSONObject page(List<?> all, Request req, int defaultSize) {
        int size = Math.max(1, intParam(req, "pageSize", defaultSize));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int cur = Math.max(1, intParam(req, "curPage", 1));
        JSONObject o = new JSONObject(true);
        o.put("total", all.size());
        o.put("pages", pages);
        o.put("curPage", cur);
        o.put("record", all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size)));
        return o;
    }

    static int intParam(Request req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    // ---- fixtures ----

    static Map<String, Match> matches() {
        return StubServer.store().map("team-matches");
    }

    private static Date parseTime(String time) {
        try {
            return time == null ? null : new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Response matchList(Request req) {
        List<Match> list = new ArrayList<>();
        for (Match m : matches().values()) {
            if (m.homeId.equals(req.param("homeId"))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((Match m) -> m.matchTime).reversed());
        List<JSONObject> records = new ArrayList<>();
        for (Match m : list) {
            records.add(record(m));
        }
        return Response.json(page(records, req));
    }

    private static JSONObject record(Match m) {
        JSONObject home = team(m.homeId);
        JSONObject away = m.awayId.isEmpty() ? null : team(m.awayId);
        JSONObject r = new JSONObject(true);
        r.put("matchId", m.matchId);
        r.put("leagueId", "");
        r.put("matchTime", m.matchTime);
        r.put("matchState", m.state());
        r.put("homeId", m.homeId);
        r.put("awayId", m.awayId);
        r.put("homeName", home == null ? "" : str(home.get("teamName")));
        r.put("awayName", away == null ? m.awayName : str(away.get("teamName")));
        r.put("homeLogo", home == null ? "" : str(home.get("teamLogo")));
        r.put("awayLogo", away == null ? "" : str(away.get("teamLogo")));
        r.put("matchMemo", m.matchMemo);
        r.put("matchPitch", m.matchPitch);
        r.put("matchRule", m.matchRule);
        r.put("awayVirtualFlag", away == null ? "1" : "0");
        r.put("homeWholeGoals", str(m.result.get("homeWholeGoals")));
        r.put("awayWholeGoals", str(m.result.get("awayWholeGoals")));
        r.put("mapId", m.mapId);
        r.put("type", m.type);
        String[] kinds = {"比赛", "训练", "聚会"};
        r.put("mainTitle", m.type == 1 ? r.getString("homeName") + " VS " + r.getString("awayName")
                : r.getString("homeName") + kinds[m.type - 1]);
        r.put("subTitle", m.matchTime.substring(0, 16) + " " + m.matchPitch);
        r.put("matchUrl", "http://m.app.example/qiuban/match?matchId=" + m.matchId);
        return r;
    }

    private static Response saveMatch(Request req, boolean create) {
        String qid = sessionQid(req);
        if (qid == null) {
            return AccountModule.expired();
        }
        Match m = create ? new Match() : matches().get(req.param("matchId"));
        if (m == null) {
            return result(1007, "该赛事不存在");
        }
        String homeId = create ? req.param("homeId") : m.homeId;
        JSONObject home = team(homeId);
        if (home == null) {
            return result(1, "球队不存在");
        }
        if (!isManager(role(home, qid))) {
            return result(2, "只有队长或管理员可以安排赛事");
        }
        int type = create ? intParam(req, "type", 0) : m.type;
        if (type < 1 || type > 3) {
            return result(3, "赛事类型错误");
        }
        if (parseTime(req.param("matchTime")) == null) {
            return result(4, "请选择时间");
        }
        String awayId = str(req.param("awayId"));
        if (type == 1 && str(req.param("awayName")).isEmpty() && team(awayId) == null) {
            return result(5, "请选择对手");
        }
        m.homeId = homeId;
        m.type = type;
        m.matchTime = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).format(parseTime(req.param("matchTime")));
        m.matchPitch = str(req.param("matchPitch"));
        m.mapId = str(req.param("mapId"));
        m.matchMemo = str(req.param("matchMemo"));
        if (type == 1) {
            m.awayId = awayId;
            m.awayName = str(req.param("awayName"));
            m.matchRule = intParam(req, "matchRule", 11);
        }
        if (create) {
            m.matchId = String.valueOf(StubServer.store().nextId("match"));
            matches().put(m.matchId, m);
            for (JSONObject member : members(home)) {
                if (!member.getString("qid").equals(qid)) {
                    TeamModule.message(member.getString("qid"), TeamModule.MSG_SIGN_UP, homeId,
                            "新的赛事 " + m.matchTime + "，请报名", "matchId", m.matchId);
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", create ? "创建成功" : "修改成功");
        o.put("matchId", m.matchId);
        return Response.json(o);
    }

    private static Response matchInfo(Request req) {
        Match m = matches().get(req.param("matchId"));
        JSONObject o = new JSONObject(true);
        o.put("xCode", m == null ? "1007" : "0");
        o.put("xMessage", m == null ? "该赛事不存在" : "");
        o.put("xValue", m == null ? null : record(m));
        return Response.json(o);
    }

    // ---- sign-up, leave, check-in ----

    private static Response sign(Request req, Match m, String qid, String flagName, boolean signUp) {
        JSONObject home = team(m.homeId);
        if (role(home, qid) == VISITOR) {
            JSONObject verify = new JSONObject(true);
            verify.put("verifyFlag", str(home == null ? null : home.get("verifyFlag")));
            JSONObject o = new JSONObject(true);
            o.put("xCode", 1001);
            o.put("xMessage", "请先加入球队");
            o.put("xValue", verify);
            return Response.json(o);
        }
        if ("1".equals(req.param(flagName))) {
            m.signUps.put(qid, signUp);
        } else if (m.signUps.get(qid) != null && m.signUps.get(qid) == signUp) {
            m.signUps.remove(qid);
        }
        return result(0, signUp ? "报名成功" : "请假成功");
    }

    /** A member's row: qid, userName, imageUrl, sex, role, nickInTeam, assignedNumber, assignedPosition, feature. */
    private static JSONObject player(JSONObject member) {
        JSONObject p = new JSONObject(true);
        for (String k : new String[] {"qid", "userName", "imageUrl", "sex", "nickInTeam", "assignedNumber",
                "assignedPosition", "feature"}) {
            p.put(k, str(member.get(k)));
        }
        p.put("role", member.getIntValue("role"));
        return p;
    }

    private static Response preMatchPlayers(Request req, Match m, String qid) {
        JSONObject home = team(m.homeId);
        List<JSONObject> signUp = new ArrayList<>();
        List<JSONObject> askOff = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : m.signUps.entrySet()) {
            JSONObject member = member(home, e.getKey());
            if (member != null) {
                JSONObject p = player(member);
                p.put("signUp", e.getValue() ? "1" : "0");
                p.put("askOff", e.getValue() ? "0" : "1");
                (e.getValue() ? signUp : askOff).add(p);
            }
        }
        Boolean mine = qid == null ? null : m.signUps.get(qid);
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", "");
        o.put("role", String.valueOf(role(home, qid)));
        o.put("signUpFlag", Boolean.TRUE.equals(mine) ? "1" : "0");
        o.put("askOffFlag", Boolean.FALSE.equals(mine) ? "1" : "0");
        o.put("signUpPlayers", signUp);
        o.put("askOffPlayers", askOff);
        return Response.json(o);
    }

    /** Every member of the home team with signUp and signIn flags, for the leader's check-in. */
    private static Response signUpAndSignInPlayers(Request req, Match m, String qid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject member : members(team(m.homeId))) {
            JSONObject p = player(member);
            p.put("signUp", Boolean.TRUE.equals(m.signUps.get(p.getString("qid"))) ? "1" : "0");
            p.put("signIn", m.signIns != null && m.signIns.contains(p.getString("qid")) ? "1" : "0");
            list.add(p);
        }
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xValue", list);
        return Response.json(o);
    }

    private static Response signIn(Request req, Match m, String qid) {
        JSONObject home = team(m.homeId);
        if (m.state() == 0) {
            return result(3, "活动还未开始");
        }
        Set<String> attendees = new LinkedHashSet<>();
        for (String q : str(req.param("qids")).split(";")) {
            if (!q.isEmpty()) {
                if (member(home, q) == null) {
                    return result(4, "出勤球员不在球队中");
                }
                attendees.add(q);
            }
        }
        m.signIns = attendees;
        return result(0, "保存成功");
    }

    private static Response signInPlayers(Request req, Match m, String qid) {
        JSONObject home = team(m.homeId);
        List<JSONObject> list = new ArrayList<>();
        for (String q : m.signIns == null ? new LinkedHashSet<String>() : m.signIns) {
            JSONObject member = member(home, q);
            if (member != null) {
                list.add(player(member));
            }
        }
        JSONObject v = new JSONObject(true);
        v.put("role", role(home, qid));
        v.put("signInPlayers", list);
        return value(v);
    }

    // ---- result and goals ----

    private static Response saveStatistics(Request req, Match m, String qid) {
        JSONObject home = team(m.homeId);
        int homeGoals = intParam(req, "homeWholeGoals", -1);
        int awayGoals = intParam(req, "awayWholeGoals", -1);
        if (homeGoals < 0 || awayGoals < 0) {
            return result(3, "请录入比分");
        }
        List<String[]> goals = new ArrayList<>();
        for (String g : str(req.param("goalsDetails")).split(";")) {
            if (g.isEmpty()) {
                continue;
            }
            String[] f = (g + " ").split("_", -1);
            if (f.length != 4 || !f[0].equals(m.homeId) || !f[1].matches("[1-4]")) {
                return result(4, "进球数据错误");
            }
            String scorer = f[2];
            String assist = f[3].trim();
            if (!scorer.isEmpty() && member(home, scorer) == null || !assist.isEmpty() && member(home, assist) == null) {
                return result(4, "进球球员不在球队中");
            }
            if (!assist.isEmpty() && assist.equals(scorer)) {
                return result(4, "进球球员不能同时是助攻球员");
            }
            goals.add(new String[] {f[1], scorer, assist});
        }
        if (goals.size() > homeGoals) {
            return result(4, "进球数多于比分");
        }
        m.result.clear();
        for (String k : new String[] {"homeWholeGoals", "awayWholeGoals", "homeHalfGoals", "homeYellowCard",
                "homeRedCard", "awayHalfGoals", "awayYellowCard", "awayRedCard"}) {
            int v = intParam(req, k, -1);
            if (v >= 0) {
                m.result.put(k, v);
            }
        }
        m.goals.clear();
        m.goals.addAll(goals);
        return result(0, "保存成功");
    }

    private static Response statistics(Request req, Match m, String qid) {
        JSONObject r = record(m);
        JSONObject home = team(m.homeId);
        List<JSONObject> goals = new ArrayList<>();
        for (String[] g : m.goals) {
            JSONObject scorer = g[1].isEmpty() ? null : member(home, g[1]);
            JSONObject assist = g[2].isEmpty() ? null : member(home, g[2]);
            JSONObject item = new JSONObject(true);
            item.put("goalType", Integer.parseInt(g[0]));
            item.put("goals", g[1]);
            item.put("assists", g[2]);
            item.put("goalNickInTeam", scorer == null ? "" : str(scorer.get("nickInTeam")));
            item.put("goalUserName", scorer == null ? "" : str(scorer.get("userName")));
            item.put("assistNickInTeam", assist == null ? "" : str(assist.get("nickInTeam")));
            item.put("assistUserName", assist == null ? "" : str(assist.get("userName")));
            goals.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", "");
        o.put("matchId", m.matchId);
        o.put("homeId", m.homeId);
        o.put("awayId", m.awayId);
        o.put("homeName", r.get("homeName"));
        o.put("awayName", r.get("awayName"));
        o.put("homeImgUrl", r.get("homeLogo"));
        o.put("awayImgUrl", r.get("awayLogo"));
        o.put("homeScore", r.get("homeWholeGoals"));
        o.put("awayScore", r.get("awayWholeGoals"));
        o.put("time", m.matchTime);
        o.put("address", m.matchPitch);
        o.put("goalsDetails", goals);
        return Response.json(o);
    }

    /** The attendees of one match with their goals and assists in it. */
    private static Response oneMatchStatistics(Request req, Match m, String qid) {
        JSONObject home = team(m.homeId);
        List<JSONObject> list = new ArrayList<>();
        for (String q : m.signIns == null ? new LinkedHashSet<String>() : m.signIns) {
            JSONObject member = member(home, q);
            if (member != null) {
                JSONObject p = player(member);
                p.put("goals", count(m, q, 1));
                p.put("assists", count(m, q, 2));
                list.add(p);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", "");
        o.put("role", String.valueOf(role(home, qid)));
        o.put("statistics", list);
        return Response.json(o);
    }

    /** Goals (field 1) or assists (field 2) of the player in the match. */
    private static int count(Match m, String qid, int field) {
        int n = 0;
        for (String[] g : m.goals) {
            if (g[field].equals(qid)) {
                n++;
            }
        }
        return n;
    }

    // ---- team and personal statistics ----

    /** A member's numbers in the team: attendance over the checked-in events, results and goals over scored matches. */
    static final class PlayerStat {
        int shouldPitch, onPitch, pigeon, goals, assists, w, d, l;

        double onPitchPer() {
            return shouldPitch == 0 ? 0 : (double) onPitch / shouldPitch;
        }
    }

    static PlayerStat playerStat(String teamId, String qid) {
        PlayerStat s = new PlayerStat();
        for (Match m : matches().values()) {
            if (!m.homeId.equals(teamId) || m.signIns == null) {
                continue;
            }
            s.shouldPitch++;
            if (m.signIns.contains(qid)) {
                s.onPitch++;
                if (m.type == 1 && m.scored()) {
                    int diff = m.result.get("homeWholeGoals") - m.result.get("awayWholeGoals");
                    s.w += diff > 0 ? 1 : 0;
                    s.d += diff == 0 ? 1 : 0;
                    s.l += diff < 0 ? 1 : 0;
                }
            } else if (Boolean.TRUE.equals(m.signUps.get(qid))) {
                s.pigeon++;
            }
            s.goals += count(m, qid, 1);
            s.assists += count(m, qid, 2);
        }
        return s;
    }

    private static String ratio(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static Response teamStat(Request req) {
        String teamId = req.param("teamId");
        JSONObject team = team(teamId);
        if (team == null) {
            return result(1, "球队不存在");
        }
        int gp = 0, w = 0, d = 0, l = 0, gf = 0, ga = 0;
        for (Match m : matches().values()) {
            if (m.homeId.equals(teamId) && m.type == 1 && m.scored()) {
                int f = m.result.get("homeWholeGoals");
                int a = m.result.get("awayWholeGoals");
                gp++;
                w += f > a ? 1 : 0;
                d += f == a ? 1 : 0;
                l += f < a ? 1 : 0;
                gf += f;
                ga += a;
            }
        }
        JSONObject battle = new JSONObject(true);
        battle.put("gp", gp);
        battle.put("w", w);
        battle.put("d", d);
        battle.put("l", l);
        battle.put("gf", gf);
        battle.put("ga", ga);
        battle.put("gd", gf - ga);

        List<JSONObject> members = members(team);
        double height = 0, weight = 0, age = 0, onPer = 0, pigeonPer = 0;
        int heights = 0, weights = 0, ages = 0;
        JSONObject topOn = null, topGoals = null, topAssists = null;
        int bestOn = 0, bestGoals = 0, bestAssists = 0;
        for (JSONObject member : members) {
            PlayerStat s = playerStat(teamId, member.getString("qid"));
            onPer += s.onPitchPer();
            pigeonPer += s.shouldPitch == 0 ? 0 : (double) s.pigeon / s.shouldPitch;
            if (number(member.get("height")) > 0) {
                height += number(member.get("height"));
                heights++;
            }
            if (number(member.get("weight")) > 0) {
                weight += number(member.get("weight"));
                weights++;
            }
            if (age(member) > 0) {
                age += age(member);
                ages++;
            }
            JSONObject row = memberItem(member, s);
            if (s.onPitch > bestOn) {
                bestOn = s.onPitch;
                topOn = row;
            }
            if (s.goals > bestGoals) {
                bestGoals = s.goals;
                topGoals = row;
            }
            if (s.assists > bestAssists) {
                bestAssists = s.assists;
                topAssists = row;
            }
        }
        int n = Math.max(1, members.size());
        JSONObject personal = new JSONObject(true);
        personal.put("avgHeight", String.valueOf(heights == 0 ? 0 : Math.round(height / heights)));
        personal.put("avgWeight", String.valueOf(weights == 0 ? 0 : Math.round(weight / weights)));
        personal.put("avgAge", String.valueOf(ages == 0 ? 0 : Math.round(age / ages)));
        personal.put("avgOnpitch", Double.valueOf(ratio(onPer / n)));
        personal.put("avgPegion", Double.valueOf(ratio(pigeonPer / n)));
        JSONObject players = new JSONObject(true);
        players.put("onPitch", topOn);
        players.put("goals", topGoals);
        players.put("assists", topAssists);
        JSONObject v = new JSONObject(true);
        v.put("battleStat", battle);
        v.put("personalStat", personal);
        v.put("playerStat", players);
        return value(v);
    }

    private static JSONObject memberItem(JSONObject member, PlayerStat s) {
        JSONObject p = player(member);
        p.put("onPitchTimes", String.valueOf(s.onPitch));
        p.put("pigeonTimes", String.valueOf(s.pigeon));
        p.put("shouldPitch", String.valueOf(s.shouldPitch));
        p.put("onPitchPer", ratio(s.onPitchPer()));
        p.put("goals", s.goals);
        p.put("assists", s.assists);
        return p;
    }

    private static double number(Object o) {
        try {
            return Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whole years since the birthday (yyyy-MM-dd), 0 when unknown. */
    private static int age(JSONObject member) {
        String birthday = str(member.get("birthday"));
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(birthday));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Response rankList(Request req) {
        String teamId = req.param("teamId");
        JSONObject team = team(teamId);
        if (team == null) {
            return result(1, "球队不存在");
        }
        String type = str(req.param("type"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject member : members(team)) {
            JSONObject row = memberItem(member, playerStat(teamId, member.getString("qid")));
            row.put("weight", str(member.get("weight")));
            row.put("height", str(member.get("height")));
            row.put("birthday", str(member.get("birthday")));
            rows.add(row);
        }
        Comparator<JSONObject> order = type.equals("goals") ? Comparator.comparingInt(r -> r.getIntValue("goals"))
                : type.equals("assists") ? Comparator.comparingInt(r -> r.getIntValue("assists"))
                : Comparator.comparingDouble(r -> r.getDoubleValue("onPitchPer"));
        rows.sort(order.reversed());
        return value(rows);
    }

    private static Response personalStat(Request req) {
        String qid = str(req.param("qid")).isEmpty() ? sessionQid(req) : req.param("qid");
        if (qid == null) {
            return AccountModule.expired();
        }
        PlayerStat total = new PlayerStat();
        List<JSONObject> teams = new ArrayList<>();
        JSONObject me = null;
        for (Object id : new ArrayList<>(StubServer.store().map("teams").keySet())) {
            String teamId = id.toString();
            JSONObject team = team(teamId);
            JSONObject member = member(team, qid);
            if (member == null) {
                continue;
            }
            me = member;
            PlayerStat s = playerStat(teamId, qid);
            total.shouldPitch += s.shouldPitch;
            total.onPitch += s.onPitch;
            total.pigeon += s.pigeon;
            total.goals += s.goals;
            total.assists += s.assists;
            total.w += s.w;
            total.d += s.d;
            total.l += s.l;
            JSONObject t = new JSONObject(true);
            t.put("qid", qid);
            t.put("role", str(member.get("role")));
            t.put("nickInTeam", str(member.get("nickInTeam")));
            t.put("assignedNumber", str(member.get("assignedNumber")));
            t.put("assignedPosition", str(member.get("assignedPosition")));
            t.put("onPitchTimes", String.valueOf(s.onPitch));
            t.put("goals", String.valueOf(s.goals));
            t.put("assists", String.valueOf(s.assists));
            t.put("pigeonTimes", String.valueOf(s.pigeon));
            t.put("teamId", teamId);
            t.put("teamName", str(team.get("teamName")));
            t.put("teamLogo", str(team.get("teamLogo")));
            teams.add(t);
        }
        JSONObject per = new JSONObject(true);
        per.put("w", total.w);
        per.put("d", total.d);
        per.put("l", total.l);
        per.put("on", total.onPitch);
        per.put("goals", String.valueOf(total.goals));
        per.put("assists", String.valueOf(total.assists));
        per.put("pigeon", String.valueOf(total.pigeon));
        per.put("shouldPitch", String.valueOf(total.shouldPitch));
        per.put("onPitchPer", Double.valueOf(ratio(total.onPitchPer())));
        JSONObject base = new JSONObject(true);
        base.put("height", me == null ? "" : str(me.get("height")));
        base.put("weight", me == null ? "" : str(me.get("weight")));
        base.put("age", me == null || age(me) == 0 ? "" : String.valueOf(age(me)));
        base.put("specialPositions", me == null ? "" : str(me.get("specialPositions")));
        JSONObject v = new JSONObject(true);
        v.put("perStat", per);
        v.put("baseInfo", base);
        v.put("teamInfo", teams);
        return value(v);
    }
}
