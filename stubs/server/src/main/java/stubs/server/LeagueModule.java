package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the amateur-league routes of the app's team server (www.appserver.example,
 * /Leaguematches/*): the league list and a league's details from stubs/server/data/leagues.json
 * (kept in the store list "leagues"), a team's players for a league and its sign-up (store map
 * "league.signups": leagueid/teamid to the signed-up qids), and the user's real-name information
 * (store map "real-info": qid to the five fields). The user is the one of the session: Cookie T,
 * else ct, in the account stand-in's store map "sessions" (T to qid); names and avatars come from
 * its accounts. Teams are the team stand-in's (store map "teams": teamId to an object with public
 * teamId and members, qid to an object with public role, nickInTeam, assignedNumber,
 * assignedPosition), read through their public fields.
 */
final class LeagueModule implements StubServer.Module {

    static final String HOST = "www.appserver.example";
    private static final Path DATA = Paths.get("stubs/server/data");
    private static final List<String> REAL_INFO = Arrays.asList("realName", "realNum", "realPhone",
            "realImageUrl", "headImageUrl");
    private static final int LEADER = 1;
    private static final int MANAGER = 3;

    private interface UserHandler {
        Response handle(Request req, String qid);
    }

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            StubServer.store().<JSONObject>list("leagues").addAll(
                    JSON.parseArray(new String(bytes("leagues.json"), StandardCharsets.UTF_8), JSONObject.class));
            StubServer.store().<String, byte[]>map("uploads").put("league-logo.png", bytes("league-logo.png"));
        });
        StubServer.route(HOST, "/Leaguematches/getList", LeagueModule::list);
        StubServer.route(HOST, "/Leaguematches/getInfo", req -> info(req.param("leagueid"), caller(req)));
        route("/Leaguematches/getTeamPlayers", LeagueModule::teamPlayers);
        route("/Leaguematches/applyLeague", LeagueModule::apply);
        route("/Leaguematches/getPlayerRealInfo", (req, qid) -> AccountModule.result(0, "", realInfo(qid)));
        route("/Leaguematches/setPlayerRealInfo", (req, qid) -> {
            String key = req.param("type");
            if (!REAL_INFO.contains(key) || empty(req.param(key))) {
                return AccountModule.result(1, "请填写完整信息", null);
            }
            StubServer.store().<String, Map<String, String>>map("real-info")
                    .computeIfAbsent(qid, k -> new LinkedHashMap<>()).put(key, req.param(key));
            return AccountModule.result(0, "保存成功", req.param(key));
        });
    }

    private static void route(String path, UserHandler h) {
        StubServer.route(HOST, path, req -> {
            String qid = caller(req);
            return qid == null ? AccountModule.expired() : h.handle(req, qid);
        });
    }

    /** The qid of the request's session (Cookie T, else ct), or null. */
    private static String caller(Request req) {
        String t = empty(req.cookie("T")) ? req.param("ct") : req.cookie("T");
        return empty(t) ? null : StubServer.store().<String, String>map("sessions").get(t);
    }

    /** A flat page: curPage (1 when absent), pages, total, record. */
    private static Response list(Request req) {
        List<JSONObject> leagues = StubServer.store().list("leagues");
        int pageSize = Math.max(1, parseInt(req.param("pageSize"), 20));
        int pages = (leagues.size() + pageSize - 1) / pageSize;
        int curPage = Math.max(1, parseInt(req.param("curPage"), 1));
        JSONArray record = new JSONArray();
        for (int i = (curPage - 1) * pageSize; i < Math.min(leagues.size(), curPage * pageSize); i++) {
            JSONObject l = leagues.get(i);
            JSONObject row = new JSONObject(true);
            for (String key : new String[] {"leagueid", "name", "sName", "logo", "teamMaxNum", "lastTime"}) {
                row.put(key, l.get(key));
            }
            record.add(row);
        }
        JSONObject page = new JSONObject(true);
        page.put("curPage", curPage);
        page.put("pages", pages);
        page.put("total", leagues.size());
        page.put("record", record);
        return Response.json(page);
    }

    /** The league; teamId is the user's team when the user may sign it up, flag 1 once it has. */
    private static Response info(String leagueId, String qid) {
        JSONObject league = league(leagueId);
        if (league == null) {
            return AccountModule.result(1, "联赛不存在", null);
        }
        JSONObject info = new JSONObject(true);
        info.putAll(league);
        TeamModule.Team team = qid == null ? null : managedTeam(qid);
        if (team != null) {
            info.put("teamId", team.teamId);
            info.put("flag", signups().containsKey(leagueId + "/" + team.teamId) ? 1 : 0);
        }
        return AccountModule.result(0, "", info);
    }

    /** The team's players, flag 1 for the signed-up ones, information 1 when their real-name information is complete. */
    private static Response teamPlayers(Request req, String qid) {
        JSONObject league = league(req.param("leagueid"));
        TeamModule.Team team = TeamModule.team(req.param("teamid"));
        if (league == null || team == null) {
            return AccountModule.result(1, league == null ? "联赛不存在" : "球队不存在", null);
        }
        List<String> signed = signups().get(league.getString("leagueid") + "/" + team.teamId);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, TeamModule.Member> e : team.members.entrySet()) {
            TeamModule.Member m = e.getValue();
            AccountModule.Account a = AccountModule.account(e.getKey());
            JSONObject row = new JSONObject(true);
            row.put("qid", e.getKey());
            row.put("userName", a == null ? e.getKey() : a.username);
            row.put("imageUrl", a == null || a.imageUrl == null ? "" : a.imageUrl);
            row.put("sex", a == null ? null : a.sex);
            row.put("nickInTeam", m.nickInTeam);
            row.put("assignedNumber", m.assignedNumber);
            row.put("assignedPosition", m.assignedPosition);
            row.put("flag", signed != null && signed.contains(e.getKey()) ? 1 : 0);
            row.put("information", realInfo(e.getKey()).keySet().containsAll(REAL_INFO) ? 1 : 0);
            list.add(row);
        }
        JSONObject limits = new JSONObject(true);
        limits.put("playerMinNum", league.getIntValue("playerMinNum"));
        limits.put("playerMaxNum", league.getIntValue("playerMaxNum"));
        JSONObject value = new JSONObject(true);
        value.put("league", limits);
        value.put("info", league.getString("checkInfo"));
        value.put("list", list);
        return AccountModule.result(0, "", value);
    }

    /** Signs the team's chosen players up (or replaces its earlier choice); leaders and managers only. */
    private static Response apply(Request req, String qid) {
        JSONObject league = league(req.param("leagueid"));
        TeamModule.Team team = TeamModule.team(req.param("teamid"));
        if (league == null) {
            return AccountModule.result(1, "联赛不存在", null);
        }
        if (team == null || !manages(team.member(qid))) {
            return AccountModule.result(1, "只有队长或管理员可以为球队报名", null);
        }
        List<String> players = new ArrayList<>();
        for (String p : str(req.param("playerlist")).split("\\|")) {
            if (!p.isEmpty() && !players.contains(p)) {
                players.add(p);
            }
        }
        if (!team.members.keySet().containsAll(players)) {
            return AccountModule.result(1, "报名球员不在球队中", null);
        }
        int min = league.getIntValue("playerMinNum");
        int max = league.getIntValue("playerMaxNum");
        if (players.size() < min || players.size() > max) {
            return AccountModule.result(1, "报名人数需在" + min + "到" + max + "人之间", null);
        }
        signups().put(league.getString("leagueid") + "/" + team.teamId, players);
        return AccountModule.result(0, "报名成功", null);
    }

    private static JSONObject league(String leagueId) {
        for (JSONObject l : StubServer.store().<JSONObject>list("leagues")) {
            if (l.getString("leagueid").equals(leagueId)) {
                return l;
            }
        }
        return null;
    }

    /** The team the user leads or manages, or null. */
    private static TeamModule.Team managedTeam(String qid) {
        for (TeamModule.Team team : StubServer.store().<String, TeamModule.Team>map("teams").values()) {
            if (manages(team.member(qid))) {
                return team;
            }
        }
        return null;
    }

    private static boolean manages(TeamModule.Member member) {
        return member != null && (member.role == LEADER || member.role == MANAGER);
    }

    private static Map<String, List<String>> signups() {
        return StubServer.store().map("league.signups");
    }

    private static Map<String, String> realInfo(String qid) {
        Map<String, String> info = StubServer.store().<String, Map<String, String>>map("real-info").get(qid);
        return info == null ? new LinkedHashMap<>() : info;
    }

    private static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(DATA.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
