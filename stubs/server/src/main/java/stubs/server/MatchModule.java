package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the match centre's two servers, over the feed of MatchFeed:
 * - the live-score server (match.ServerGameLive, match.score-server.example): server time, the
 *   focus / lottery / all / followed lists by date, the instant changes, and follows by device
 *   (kept per dno in the store map "match-follows"; 9999 done, 8801 nothing to change), and the
 *   purchased-match syncs (each sent ts / nt kept in order under the session's T cookie, "" signed
 *   out, in the store map "match-syncs"; the answer counts that session's syncs);
 * - the odds and data server (match.ServerOdds, odds-server.example): match detail, events,
 *   battle record, league table, team history, European and Asian odds with their changes per
 *   company, the brief report, same-odds history and the text live (the lines that chat operators,
 *   ChatModule's "chat.admins", said in the match's chat room).
 * Answers use the names each parser reads; the lists' battle and league maps are JSON text inside
 * the answer, as BattleInfoModel parses them a second time.
 */
public final class MatchModule implements StubServer.Module {

    public static final String LIVE = "match.score-server.example";
    public static final String FOLLOW_PATH = "/bmlivefollow/additemsbydevice";
    public static final StubServer.Handler FOLLOW = req -> follow(req, true);
    static final String ODDS = "odds-server.example";
    private static final int OK = 9999;
    private static final int DUPLICATE = 8801;
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> StubServer.store().map("match-centre").put("feed", load()));
        StubServer.route(LIVE, "/int/getcurtime", req -> Response.text(String.valueOf(now() / 1000)));
        StubServer.route(LIVE, "/bmliveapi/getinstantchange", req -> instantChange());
        StubServer.route(LIVE, "/bmliveapi/qfocusmatchs", req -> list(req, "focus"));
        StubServer.route(LIVE, "/bmliveapi/qlotmatchs", req -> list(req, "lottery"));
        StubServer.route(LIVE, "/bmliveapi/qallmatchs", req -> list(req, "all"));
        StubServer.route(LIVE, "/bmliveapi/devfollowbats", req -> list(req, "followed"));
        StubServer.route(LIVE, FOLLOW_PATH, FOLLOW);
        StubServer.route(LIVE, "/bmlivefollow/removeitemsbydevice", req -> follow(req, false));
        StubServer.route(LIVE, "/livefollow/syncitems", req -> {
            Map<String, List<Map<String, String>>> syncs = StubServer.store().map("match-syncs");
            String t = req.cookie("T") == null ? "" : req.cookie("T");
            Map<String, String> sent = new LinkedHashMap<>();
            sent.put("ts", req.param("ts"));
            sent.put("nt", req.param("nt"));
            List<Map<String, String>> mine = syncs.computeIfAbsent(t, k -> new ArrayList<>());
            mine.add(sent);
            return Response.json(code(OK, String.valueOf(mine.size())));
        });
        route("/jczqdataapi/getbmmatchinfo", this::detail);
        route("/jczqdataapi/getmatchevent", this::events);
        route("/jczqdataapi/battlestat", this::battleStat);
        route("/jczqdataapi/getmatchhisrec", this::credits);
        route("/jczqdataapi/euro", (req, m) -> Response.json(odds(m, true)));
        route("/jczqdataapi/asia", (req, m) -> Response.json(odds(m, false)));
        route("/jczqdataapi/eurochange", (req, m) -> oddsChanges(req, m, true));
        route("/jczqdataapi/asiachange", (req, m) -> oddsChanges(req, m, false));
        route("/jczqdataapi/getqiubanbrief", this::brief);
        route("/jczqdataapi/tp", this::sameOdds);
        StubServer.route(ODDS, "/jczqdataapi/gethisrec", this::teamHistory);
    }

    private interface MatchHandler {
        Response handle(Request req, MatchFeed.Match match);
    }

    /** An odds-server route keyed by the "match" parameter; an unknown match is answered "null". */
    private void route(String path, MatchHandler h) {
        StubServer.route(ODDS, path, req -> {
            MatchFeed.Match m = feed().match(req.param("match"));
            return m == null ? Response.text("null") : h.handle(req, m);
        });
    }

    private static MatchFeed load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/data/match-centre.json")),
                    StandardCharsets.UTF_8);
            return new MatchFeed(JSON.parseObject(text), now());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static MatchFeed feed() {
        return (MatchFeed) StubServer.store().map("match-centre").get("feed");
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static Set<Integer> follows(String dno) {
        Map<String, Set<Integer>> all = StubServer.store().map("match-follows");
        return all.computeIfAbsent(dno == null ? "" : dno, k -> new LinkedHashSet<>());
    }

    private static JSONObject code(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("result_code", code);
        o.put("message", message);
        return o;
    }

    // ---------------------------------------------------------------- live-score server

    private static Response follow(Request req, boolean add) {
        String dno = req.param("dno");
        String ids = req.param("matchIds");
        if (dno == null || dno.isEmpty() || ids == null || ids.isEmpty()) {
            return Response.json(code(1001, "参数错误"));
        }
        List<Integer> matchIds = new ArrayList<>();
        for (String id : ids.split("[;,]")) {
            MatchFeed.Match m = feed().match(id.trim());
            if (m == null) {
                return Response.json(code(1002, "比赛不存在"));
            }
            matchIds.add(m.id);
        }
        Set<Integer> followed = follows(dno);
        boolean changed = add ? followed.addAll(matchIds) : followed.removeAll(matchIds);
        return Response.json(changed ? code(OK, add ? "关注成功" : "已取消关注") : code(DUPLICATE, "重复请求"));
    }

    /**
     * One list: with a date, that day's matches; without one, yesterday and today (the followed
     * list: every followed match). Grouped by day in kick-off order.
     */
    private Response list(Request req, String type) {
        long now = now();
        MatchFeed feed = feed();
        Set<Integer> followed = follows(req.param("dno"));
        String date = req.param("date");
        boolean dated = date != null && !date.isEmpty();
        String today = MatchFeed.day(now);
        String yesterday = LocalDate.parse(today).minusDays(1).toString();
        Map<String, JSONArray> battle = new LinkedHashMap<>();
        JSONObject league = new JSONObject(true);
        int sumRq = 0;
        int sumNoRq = 0;
        int count = 0;
        for (MatchFeed.Match m : feed.matches) {
            boolean wanted = type.equals("focus") ? m.league.focus : type.equals("lottery") ? m.lot != null
                    : !type.equals("followed") || followed.contains(m.id);
            boolean onDay = dated ? m.date().equals(date)
                    : type.equals("followed") || m.date().equals(today) || m.date().equals(yesterday);
            if (!wanted || !onDay) {
                continue;
            }
            JSONArray day = battle.computeIfAbsent(m.date(), k -> new JSONArray());
            day.add(item(m, day.size() + 1, followed.contains(m.id), now));
            JSONObject l = new JSONObject(true);
            l.put("leagueId", m.league.id);
            l.put("leagueName", m.league.name);
            l.put("leagueColor", m.league.color);
            league.put(String.valueOf(m.league.id), l);
            count++;
            if (m.lot != null) {
                if (m.lotLose != 0) {
                    sumRq++;
                } else {
                    sumNoRq++;
                }
            }
        }
        JSONObject o = code(OK, "");
        if (dated) {
            o.put("beginDate", date);
            o.put("endDate", date);
        } else if (!type.equals("followed")) {
            o.put("beginDate", yesterday);
            o.put("endDate", today);
        } else if (!battle.isEmpty()) {
            List<String> days = new ArrayList<>(battle.keySet());
            o.put("beginDate", days.get(0));
            o.put("endDate", days.get(days.size() - 1));
        }
        o.put("issue", o.containsKey("endDate") ? o.getString("endDate").replace("-", "") : "");
        o.put("count", count);
        o.put("sumRq", sumRq);
        o.put("sumNoRq", sumNoRq);
        o.put("battle", battle.isEmpty() ? "[]" : JSON.toJSONString(battle));
        o.put("league", league.isEmpty() ? "[]" : league.toJSONString());
        return Response.json(o);
    }

    private JSONObject item(MatchFeed.Match m, int itemId, boolean followed, long now) {
        MatchFeed feed = feed();
        int[] g = m.goals(now);
        Map<Integer, int[]> table = feed.table(m.league.id, 0, now);
        int homeRank = MatchFeed.rank(table, m.home.id);
        int awayRank = MatchFeed.rank(table, m.away.id);
        JSONObject o = new JSONObject(true);
        o.put("leagueId", m.league.id);
        o.put("matchId", m.id);
        o.put("matchState", m.state(now));
        o.put("homeRank", homeRank);
        o.put("awayRank", awayRank);
        o.put("homeRank2", m.league.name + "_" + homeRank);
        o.put("awayRank2", m.league.name + "_" + awayRank);
        o.put("homeWholeGoals", g[0]);
        o.put("awayWholeGoals", g[1]);
        o.put("homeHalfGoals", g[2]);
        o.put("awayHalfGoals", g[3]);
        o.put("itemId", itemId);
        o.put("homeRedCard", m.cards(now, 1, true));
        o.put("homeYellowCard", m.cards(now, 1, false));
        o.put("awayRedCard", m.cards(now, 2, true));
        o.put("awayYellowCard", m.cards(now, 2, false));
        o.put("vsReverseFlag", 0);
        o.put("chatSum", 0);
        o.put("isFollowed", followed ? "1" : "0");
        o.put("leagueName", m.league.name);
        o.put("leagueRound", m.round);
        o.put("leagueColor", m.league.color);
        o.put("matchTime", m.matchTime());
        o.put("firstMatchTime", m.firstMatchTime(now));
        o.put("halfMatchTime", m.halfMatchTime(now));
        o.put("homeName", m.home.name);
        o.put("awayName", m.away.name);
        o.put("homeID", String.valueOf(m.home.id));
        o.put("awayID", String.valueOf(m.away.id));
        o.put("liveLinkFlag", m.liveLink != null ? "1" : "0");
        JSONArray lotInfo = new JSONArray();
        String code = "";
        if (m.lot != null) {
            code = WEEK[LocalDate.parse(m.date()).getDayOfWeek().getValue() - 1] + m.lot;
            JSONObject lot = new JSONObject(true);
            lot.put("lotId", "130042");
            lot.put("issue", m.date().replace("-", ""));
            lot.put("lotLose", String.valueOf(m.lotLose));
            lot.put("itemId", itemId);
            lot.put("vsr", "0");
            lotInfo.add(lot);
        }
        o.put("handicap", m.lot != null ? String.valueOf(m.lotLose) : "");
        o.put("codeSpf", code);
        o.put("codeRsp", m.lot != null && m.lotLose != 0 ? code : "");
        o.put("lotInfo", lotInfo);
        return o;
    }

    /** Matches live now or over within the last 15 minutes: "id_state_hh_hw_hr_hy_ah_aw_ar_ay_time". */
    private Response instantChange() {
        long now = now();
        JSONObject changes = new JSONObject(true);
        for (MatchFeed.Match m : feed().matches) {
            int state = m.state(now);
            if (state == MatchFeed.NOT_STARTED || state == MatchFeed.OVER && m.clock(now) >= 120) {
                continue;
            }
            int[] g = m.goals(now);
            String time = state == MatchFeed.FIRST_HALF ? m.firstMatchTime(now)
                    : state == MatchFeed.SECOND_HALF ? m.halfMatchTime(now) : m.matchTime();
            changes.put(String.valueOf(m.id), m.id + "_" + state + "_" + g[2] + "_" + g[0] + "_"
                    + m.cards(now, 1, true) + "_" + m.cards(now, 1, false) + "_" + g[3] + "_" + g[1] + "_"
                    + m.cards(now, 2, true) + "_" + m.cards(now, 2, false) + "_" + time);
        }
        JSONObject o = new JSONObject(true);
        o.put("t", now / 1000);
        o.put("c", changes.toJSONString());
        return Response.json(o);
    }

    // ---------------------------------------------------------------- odds and data server

    private Response detail(Request req, MatchFeed.Match m) {
        long now = now();
        int[] g = m.goals(now);
        Map<Integer, int[]> table = feed().table(m.league.id, 0, now);
        int homeRank = MatchFeed.rank(table, m.home.id);
        int awayRank = MatchFeed.rank(table, m.away.id);
        JSONObject o = new JSONObject(true);
        o.put("MatchID", m.id);
        o.put("HomeID", m.home.id);
        o.put("HomeName", m.home.name);
        o.put("HomeRank", homeRank);
        o.put("HomeRank2", m.league.name + "_" + homeRank);
        o.put("AwayID", m.away.id);
        o.put("AwayName", m.away.name);
        o.put("AwayRank", awayRank);
        o.put("AwayRank2", m.league.name + "_" + awayRank);
        o.put("LeagueID", m.league.id);
        o.put("LeagueName", m.league.name);
        o.put("MatchState", m.state(now));
        o.put("MatchTime", m.matchTime());
        o.put("FristMatchTime", m.firstMatchTime(now));
        o.put("HalfMatchTime", m.halfMatchTime(now));
        o.put("NeutralFlag", 0);
        o.put("HomeHalfGoals", g[2]);
        o.put("AwayHalfGoals", g[3]);
        o.put("HomeWholeGoals", g[0]);
        o.put("AwayWholeGoals", g[1]);
        o.put("HomeFinalGoals", g[0]);
        o.put("AwayFinalGoals", g[1]);
        o.put("liveLink", m.liveLink == null ? "" : m.liveLink);
        o.put("IsFollowed", follows(req.param("dno")).contains(m.id) ? 1 : 0);
        o.put("Date", m.date());
        o.put("t", now / 1000);
        return Response.json(o);
    }

    private Response events(Request req, MatchFeed.Match m) {
        JSONArray list = new JSONArray();
        int n = 0;
        for (MatchFeed.Event e : m.events(now())) {
            JSONObject o = new JSONObject(true);
            o.put("MatchID", m.id);
            o.put("EventType", e.type);
            o.put("HomeOrAway", e.side);
            o.put("OccurTime", e.minute);
            o.put("PlayerID", String.valueOf(m.id * 100 + ++n));
            o.put("PlayerName", e.player);
            list.add(o);
        }
        return Response.json(list);
    }

    /** One record row; goals only once the match is over. */
    private static JSONObject record(MatchFeed.Match m, long now) {
        JSONObject o = new JSONObject(true);
        o.put("matchId", m.id);
        o.put("matchTime", m.date());
        o.put("league", m.league.name);
        o.put("homeId", m.home.id);
        o.put("homeName", m.home.name);
        o.put("awayId", m.away.id);
        o.put("awayName", m.away.name);
        if (m.over(now)) {
            int[] g = m.goals(now);
            o.put("homeFinalGoals", g[0]);
            o.put("awayFinalGoals", g[1]);
            o.put("homeHalfGoals", g[2]);
            o.put("awayHalfGoals", g[3]);
        }
        return o;
    }

    private static JSONArray records(List<MatchFeed.Match> matches, int max, long now) {
        JSONArray list = new JSONArray();
        for (MatchFeed.Match m : matches.subList(0, Math.min(max, matches.size()))) {
            list.add(record(m, now));
        }
        return list;
    }

    private Response battleStat(Request req, MatchFeed.Match m) {
        long now = now();
        MatchFeed feed = feed();
        JSONObject match = new JSONObject(true);
        match.put("matchId", m.id);
        match.put("leagueId", m.league.id);
        match.put("homeId", m.home.id);
        match.put("homeName", m.home.name);
        match.put("awayId", m.away.id);
        match.put("awayName", m.away.name);
        match.put("leagueName", m.league.name);
        match.put("matchTime", m.matchTime());
        JSONObject o = new JSONObject(true);
        o.put("match", match);
        for (MatchFeed.Team t : new MatchFeed.Team[] {m.home, m.away}) {
            JSONObject side = new JSONObject(true);
            side.put("team", records(feed.record(t.id, m.kickoff, 0, 0, now), 10, now));
            side.put("future", records(feed.future(t.id, m.kickoff, now), 10, now));
            o.put(t == m.home ? "home" : "away", side);
        }
        List<MatchFeed.Match> vs = new ArrayList<>();
        for (MatchFeed.Match r : feed.record(m.home.id, m.kickoff, 0, 0, now)) {
            if (r.involves(m.away.id)) {
                vs.add(r);
            }
        }
        JSONObject vsSide = new JSONObject(true);
        vsSide.put("team", records(vs, 10, now));
        o.put("vs", vsSide);
        return Response.json(o);
    }

    /** gethisrec: teamId, curLeague, curLeagueFlag (1: that league only), matchTime, homeFlag, cnt. */
    private Response teamHistory(Request req) {
        long now = now();
        MatchFeed feed = feed();
        int team = parseInt(req.param("teamId"), 0);
        String time = req.param("matchTime");
        long before = now;
        for (MatchFeed.Match m : feed.matches) {
            if (time != null && m.involves(team) && m.matchTime().startsWith(time)) {
                before = m.kickoff;
            }
        }
        int league = "1".equals(req.param("curLeagueFlag")) ? parseInt(req.param("curLeague"), 0) : 0;
        List<MatchFeed.Match> list = feed.record(team, before, league, parseInt(req.param("homeFlag"), 0), now);
        JSONObject o = new JSONObject(true);
        o.put("team", records(list, parseInt(req.param("cnt"), 10), now));
        return Response.json(o);
    }

    private Response credits(Request req, MatchFeed.Match m) {
        long now = now();
        MatchFeed feed = feed();
        Map<Integer, int[]> all = feed.table(m.league.id, 0, now);
        Map<Integer, int[]> home = feed.table(m.league.id, 1, now);
        Map<Integer, int[]> away = feed.table(m.league.id, 2, now);
        JSONObject table = new JSONObject(true);
        for (MatchFeed.Team t : new MatchFeed.Team[] {m.home, m.away}) {
            JSONObject row = new JSONObject(true);
            if (all.containsKey(t.id)) {
                row.put("Rank", MatchFeed.rank(all, t.id));
                row.put("ScoreAdjust", 0);
                putPlace(row, "Home", home, t.id);
                putPlace(row, "Away", away, t.id);
            }
            table.put(t == m.home ? "home" : "away", row);
        }
        JSONObject o = new JSONObject(true);
        o.put("table", table);
        return Response.json(o);
    }

    private static void putPlace(JSONObject row, String place, Map<Integer, int[]> table, int team) {
        int[] r = table.containsKey(team) ? table.get(team) : new int[7];
        row.put(place + "Times", r[0]);
        row.put(place + "Rank", MatchFeed.rank(table, team));
        row.put(place + "Win", r[1]);
        row.put(place + "Draw", r[2]);
        row.put(place + "Lose", r[3]);
        row.put(place + "Goals", r[4]);
        row.put(place + "Losses", r[5]);
        row.put(place + "Score", r[6]);
    }

    /** A bookmaker's published odds of one kind: first, latest and the one before the latest. */
    private static final class Line {
        int id;
        String name;
        double[] first;
        double[] last;
        double[] prev;
    }

    /** Companies with published odds of a kind, in id order; euro adds the average first. */
    private List<Line> lines(MatchFeed.Match m, boolean euro, long now) {
        MatchFeed feed = feed();
        List<Line> lines = new ArrayList<>();
        for (Map.Entry<Integer, List<MatchFeed.Change>> e : (euro ? m.euro : m.asia).entrySet()) {
            List<MatchFeed.Change> seen = MatchFeed.published(e.getValue(), now);
            if (seen.isEmpty()) {
                continue;
            }
            Line l = new Line();
            l.id = e.getKey();
            l.name = feed.companies.get(l.id);
            l.first = seen.get(0).v;
            l.last = seen.get(seen.size() - 1).v;
            l.prev = seen.get(Math.max(0, seen.size() - 2)).v;
            lines.add(l);
        }
        if (euro && !lines.isEmpty()) {
            Line avg = new Line();
            avg.id = feed.averageId;
            avg.name = feed.averageName;
            avg.first = new double[3];
            avg.last = new double[3];
            avg.prev = new double[3];
            for (int i = 0; i < 3; i++) {
                for (Line l : lines) {
                    avg.first[i] += l.first[i];
                    avg.last[i] += l.last[i];
                    avg.prev[i] += l.prev[i];
                }
                avg.first[i] = round(avg.first[i] / lines.size(), 2);
                avg.last[i] = round(avg.last[i] / lines.size(), 2);
                avg.prev[i] = round(avg.prev[i] / lines.size(), 2);
            }
            lines.add(0, avg);
        }
        return lines;
    }

    /** {p3, p1, p0, return rate} implied by the odds (asia: water plus one, no draw). */
    private static double[] probability(double[] v, boolean euro) {
        double a = 1 / (euro ? v[0] : 1 + v[0]);
        double b = euro ? 1 / v[1] : 0;
        double c = 1 / (euro ? v[2] : 1 + v[2]);
        double sum = a + b + c;
        return new double[] {a / sum, b / sum, c / sum, 1 / sum};
    }

    /** Mean implied probabilities over the companies (the average line left out). */
    private static double[] meanProbability(List<Line> lines, boolean first, boolean euro, int skip) {
        double[] mean = new double[3];
        for (Line l : lines.subList(skip, lines.size())) {
            double[] p = probability(first ? l.first : l.last, euro);
            for (int i = 0; i < 3; i++) {
                mean[i] += p[i] / (lines.size() - skip);
            }
        }
        return mean;
    }

    private JSONArray odds(MatchFeed.Match m, boolean euro) {
        List<Line> lines = lines(m, euro, now());
        JSONArray list = new JSONArray();
        if (lines.isEmpty()) {
            return list;
        }
        int skip = euro ? 1 : 0;
        double[] meanFirst = meanProbability(lines, true, euro, skip);
        double[] meanLast = meanProbability(lines, false, euro, skip);
        for (Line l : lines) {
            double[] pf = probability(l.first, euro);
            double[] pl = probability(l.last, euro);
            JSONObject o = new JSONObject(true);
            o.put("gcId", l.id);
            o.put("name", l.name);
            if (euro) {
                String[] r = {"3", "1", "0"};
                for (int i = 0; i < 3; i++) {
                    o.put("firstOdds" + r[i], l.first[i]);
                    o.put("lastOdds" + r[i], l.last[i]);
                    o.put("odds" + r[i] + "Trend", Double.compare(l.last[i], l.prev[i]));
                    o.put("fprobability" + r[i], round(pf[i], 4));
                    o.put("lprobability" + r[i], round(pl[i], 4));
                    o.put("fkelly" + r[i], round(l.first[i] * meanFirst[i], 4));
                    o.put("lkelly" + r[i], round(l.last[i] * meanLast[i], 4));
                }
                o.put("firstOdds", round(pf[3], 4));
                o.put("odds", round(pl[3], 4));
            } else {
                o.put("firstHomeOdds", l.first[0]);
                o.put("firstHandicap", l.first[1]);
                o.put("firstAwayOdds", l.first[2]);
                o.put("fOdds", round(pf[3], 4));
                o.put("lastHomeOdds", l.last[0]);
                o.put("lastHandicap", l.last[1]);
                o.put("lastAwayOdds", l.last[2]);
                o.put("lOdds", round(pl[3], 4));
                o.put("homeOddsTrend", Double.compare(l.last[0], l.prev[0]));
                o.put("awayOddsTrend", Double.compare(l.last[2], l.prev[2]));
                for (int i : new int[] {0, 2}) {
                    String r = i == 0 ? "3" : "0";
                    o.put("fpanlu" + r, round(pf[i], 4));
                    o.put("lpanlu" + r, round(pl[i], 4));
                    o.put("fkelly" + r, round((1 + l.first[i]) * meanFirst[i], 4));
                    o.put("lkelly" + r, round((1 + l.last[i]) * meanLast[i], 4));
                }
            }
            list.add(o);
        }
        return list;
    }

    /** One company's (gcid) changes, newest first, at most cnt when given. */
    private Response oddsChanges(Request req, MatchFeed.Match m, boolean euro) {
        List<MatchFeed.Change> seen = MatchFeed.published(
                (euro ? m.euro : m.asia).get(parseInt(req.param("gcid"), -1)), now());
        int max = parseInt(req.param("cnt"), seen.size());
        JSONArray list = new JSONArray();
        for (int i = seen.size() - 1; i >= 0 && list.size() < max; i--) {
            MatchFeed.Change c = seen.get(i);
            JSONObject o = new JSONObject(true);
            if (euro) {
                o.put("Odds3", c.v[0]);
                o.put("Odds1", c.v[1]);
                o.put("Odds0", c.v[2]);
                o.put("Odds", round(probability(c.v, true)[3], 4));
            } else {
                o.put("HomeOdds", c.v[0]);
                o.put("Handicap", c.v[1]);
                o.put("AwayOdds", c.v[2]);
            }
            o.put("UpdateTime", MatchFeed.time(c.time));
            list.add(o);
        }
        return Response.json(list);
    }

    private Response brief(Request req, MatchFeed.Match m) {
        long now = now();
        MatchFeed feed = feed();
        JSONObject o = new JSONObject(true);
        List<Line> euro = lines(m, true, now);
        List<Line> asia = lines(m, false, now);
        JSONObject ouPei = new JSONObject(true);
        JSONObject rst = new JSONObject(true);
        double[] p = null;
        if (!euro.isEmpty()) {
            double[] last = euro.get(0).last;
            ouPei.put("LastOdds3", String.valueOf(last[0]));
            ouPei.put("LastOdds1", String.valueOf(last[1]));
            ouPei.put("LastOdds0", String.valueOf(last[2]));
            p = meanProbability(euro, false, true, 1);
            rst.put("lprob3", percent(p[0]));
            rst.put("lprob1", percent(p[1]));
            rst.put("lprob0", percent(p[2]));
        }
        o.put("ouPei", ouPei);
        JSONObject yaZhi = new JSONObject(true);
        if (!asia.isEmpty()) {
            double[] last = asia.get(0).last;
            yaZhi.put("LastHomeOdds", String.valueOf(last[0]));
            yaZhi.put("LastHandicap", handicap(last[1]));
            yaZhi.put("LastAwayOdds", String.valueOf(last[2]));
        }
        o.put("yaZhi", yaZhi);
        o.put("rstProbability", rst);
        JSONObject bets = new JSONObject(true);
        JSONObject wucha = new JSONObject(true);
        if (m.bets != null) {
            bets.put("s", m.bets[0] + "%");
            bets.put("p", m.bets[1] + "%");
            bets.put("f", m.bets[2] + "%");
            if (p != null) {
                wucha.put("wc3", round(m.bets[0] - p[0] * 100, 2));
                wucha.put("wc1", round(m.bets[1] - p[1] * 100, 2));
                wucha.put("wc0", round(m.bets[2] - p[2] * 100, 2));
            }
        }
        o.put("betRatio", bets);
        o.put("wucha", wucha);
        JSONObject xinShui = new JSONObject(true);
        if (m.xinShui != null) {
            xinShui.put("Index", m.xinShui[0]);
            xinShui.put("Explain", m.xinShui[1]);
        }
        o.put("xinShui", xinShui);
        // The favourite: the side the lottery handicap or, level, the odds favour.
        boolean homeFavoured = m.lotLose != 0 ? m.lotLose < 0 : p == null || p[0] >= p[2];
        JSONObject winNotLose = new JSONObject(true);
        winNotLose.put("lotLose", m.lotLose);
        winNotLose.put("loseFlag", homeFavoured ? -1 : 1);
        winNotLose.put("spfRatio", m.bets != null ? m.bets[homeFavoured ? 0 : 2]
                : p != null ? (int) Math.round(p[homeFavoured ? 0 : 2] * 100) : 0);
        o.put("winNotLose", winNotLose);
        JSONObject history = new JSONObject(true);
        history.put("home", winDrawLose(feed.record(m.home.id, m.kickoff, 0, 0, now), m.home.id, now));
        history.put("away", winDrawLose(feed.record(m.away.id, m.kickoff, 0, 0, now), m.away.id, now));
        o.put("historyStat", history);
        List<MatchFeed.Match> vs = new ArrayList<>();
        for (MatchFeed.Match r : feed.record(m.home.id, m.kickoff, 0, 0, now)) {
            if (r.involves(m.away.id)) {
                vs.add(r);
            }
        }
        o.put("twoTeamHisStat", winDrawLose(vs, m.home.id, now));
        return Response.json(o);
    }

    /** {w, d, l} of a team over finished matches, at most the last ten. */
    private static JSONObject winDrawLose(List<MatchFeed.Match> matches, int team, long now) {
        int[] wdl = new int[3];
        for (MatchFeed.Match m : matches.subList(0, Math.min(10, matches.size()))) {
            int r = m.result(now);
            if (m.away.id == team) {
                r = r == 1 ? 1 : 3 - r;
            }
            wdl[r == 3 ? 0 : r == 1 ? 1 : 2]++;
        }
        JSONObject o = new JSONObject(true);
        o.put("w", wdl[0]);
        o.put("d", wdl[1]);
        o.put("l", wdl[2]);
        return o;
    }

    /**
     * tp: finished matches whose first odds of the company (gcid) and kind (otype 1 euro, else
     * asia) equal the given "a_b_c" odds; rv 1 swaps home and away odds. curStat and curTpList keep
     * those of curLeagueId.
     */
    private Response sameOdds(Request req, MatchFeed.Match m) {
        long now = now();
        MatchFeed feed = feed();
        boolean euro = "1".equals(req.param("otype"));
        int company = parseInt(req.param("gcid"), -1);
        int league = parseInt(req.param("curLeagueId"), 0);
        String[] parts = String.valueOf(req.param("odds")).split("_");
        if (parts.length != 3) {
            return Response.text("null");
        }
        double[] wanted = new double[3];
        for (int i = 0; i < 3; i++) {
            wanted[i] = Double.parseDouble(parts[i].replace(',', '.'));
        }
        if ("1".equals(req.param("rv"))) {
            double t = wanted[0];
            wanted[0] = wanted[2];
            wanted[2] = t;
        }
        JSONArray all = new JSONArray();
        JSONArray current = new JSONArray();
        int[] allStat = new int[3];
        int[] curStat = new int[3];
        for (MatchFeed.Match r : feed.matches) {
            List<MatchFeed.Change> seen = MatchFeed.published((euro ? r.euro : r.asia).get(company), now);
            if (r == m || !r.over(now) || seen.isEmpty() || !same(seen.get(0).v, wanted)) {
                continue;
            }
            int[] g = r.goals(now);
            double[] first = seen.get(0).v;
            double[] last = seen.get(seen.size() - 1).v;
            double diff = g[0] - g[1] - (euro ? 0 : first[1]);
            int result = diff > 0 ? 3 : diff == 0 ? 1 : 0;
            JSONObject o = new JSONObject(true);
            o.put("LeagueID", r.league.id);
            o.put("LeagueName", r.league.name);
            o.put("MatchTime", r.date());
            o.put("HomeName", r.home.name);
            o.put("AwayName", r.away.name);
            o.put("Result", result);
            o.put("HomeWholeGoals", g[0]);
            o.put("AwayWholeGoals", g[1]);
            String[] k = {"3", "1", "0"};
            for (int i = 0; i < 3; i++) {
                o.put("FirstOdds" + k[i], String.valueOf(first[i]));
                o.put("LastOdds" + k[i], String.valueOf(last[i]));
            }
            int slot = result == 3 ? 0 : result == 1 ? 1 : 2;
            all.add(o);
            allStat[slot]++;
            if (r.league.id == league) {
                current.add(o);
                curStat[slot]++;
            }
        }
        JSONObject odds = new JSONObject(true);
        odds.put("odds3", parts[0]);
        odds.put("odds1", parts[1]);
        odds.put("odds0", parts[2]);
        JSONObject o = new JSONObject(true);
        o.put("curLeagueId", league);
        o.put("gcName", feed.companies.get(company));
        o.put("odds", odds);
        o.put("stat", stat(allStat));
        o.put("curStat", stat(curStat));
        o.put("allTpList", all);
        o.put("curTpList", current);
        return Response.json(o);
    }

    private static boolean same(double[] a, double[] b) {
        for (int i = 0; i < 3; i++) {
            if (Math.abs(a[i] - b[i]) > 0.005) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject stat(int[] s) {
        JSONObject o = new JSONObject(true);
        o.put("times", s[0] + s[1] + s[2]);
        o.put("s", s[0]);
        o.put("p", s[1]);
        o.put("f", s[2]);
        return o;
    }

    /** A handicap as written on the board: 0.25 as "0/0.5", 0.75 as "0.5/1", -0.25 as "-0/0.5". */
    private static String handicap(double h) {
        double a = Math.abs(h);
        String sign = h < 0 ? "-" : "";
        double quarter = a * 4 % 2;
        return quarter == 1 ? sign + plain(a - 0.25) + "/" + plain(a + 0.25) : sign + plain(a);
    }

    private static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** In percent without the sign: BriefReportFragment reads a number and adds the "%" itself. */
    private static String percent(double p) {
        return String.format(Locale.ROOT, "%.2f", p * 100);
    }

    private static double round(double d, int places) {
        double f = Math.pow(10, places);
        return Math.round(d * f) / f;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
