package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the data behind the live-score and odds servers (see MatchModule): leagues, teams,
 * bookmakers and matches read from stubs/server/data/match-centre.json. Kick-off times are placed
 * relative to the moment the file is loaded; state, score, events and visible odds follow the clock
 * at each call. A match runs 45 minutes, breaks 15, runs 45 more, then is over.
 */
final class MatchFeed {

    static final int NOT_STARTED = 0;
    static final int FIRST_HALF = 1;
    static final int HALF_TIME = 2;
    static final int SECOND_HALF = 3;
    static final int OVER = 99;

    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long MINUTE = 60_000L;

    static final class League {
        int id;
        String name;
        String color;
        boolean focus;
    }

    static final class Team {
        int id;
        String name;
    }

    /** One match event: minute of play, MatchEventType code, side 1 home / 2 away. */
    static final class Event {
        int minute;
        int type;
        int side;
        String player;
    }

    /** One odds change: euro (odds 3, 1, 0) or asia (home water, handicap, away water). */
    static final class Change {
        long time;
        double[] v;
    }

    final class Match {
        int id;
        League league;
        Team home;
        Team away;
        String round;
        String group;
        long kickoff;
        String lot;
        int lotLose;
        String liveLink;
        int[] score;
        final List<Event> events = new ArrayList<>();
        final Map<Integer, List<Change>> euro = new TreeMap<>();
        final Map<Integer, List<Change>> asia = new TreeMap<>();
        int[] bets;
        String[] xinShui;

        String date() {
            return day(kickoff);
        }

        /** Whole minutes since kick-off (negative before it). */
        long clock(long now) {
            return Math.floorDiv(now - kickoff, MINUTE);
        }

        int state(long now) {
            long m = clock(now);
            if (now < kickoff) {
                return NOT_STARTED;
            }
            return m < 45 ? FIRST_HALF : m < 60 ? HALF_TIME : m < 105 ? SECOND_HALF : OVER;
        }

        boolean over(long now) {
            return state(now) == OVER;
        }

        /** Events that have happened by now, in order of play. */
        List<Event> events(long now) {
            List<Event> seen = new ArrayList<>();
            long m = clock(now);
            for (Event e : events) {
                // Minute k of the first half is clock minute k-1; the second half starts at clock 60.
                long at = e.minute <= 45 ? e.minute - 1 : e.minute + 14;
                if (over(now) || at <= m && now >= kickoff) {
                    seen.add(e);
                }
            }
            return seen;
        }

        /** {home whole, away whole, home half, away half} goals by now. */
        int[] goals(long now) {
            if (score != null) {
                return over(now) ? score.clone() : new int[4];
            }
            int[] g = new int[4];
            for (Event e : events(now)) {
                if (e.type == 1 || e.type == 7 || e.type == 8) {
                    g[e.side - 1]++;
                    if (e.minute <= 45) {
                        g[e.side + 1]++;
                    }
                }
            }
            return g;
        }

        /** Red (red true: types 2 and 9) or yellow cards of a side by now. */
        int cards(long now, int side, boolean red) {
            int n = 0;
            for (Event e : events(now)) {
                if (e.side == side && (red ? e.type == 2 || e.type == 9 : e.type == 3)) {
                    n++;
                }
            }
            return n;
        }

        String matchTime() {
            return time(kickoff);
        }

        String firstMatchTime(long now) {
            return state(now) == NOT_STARTED ? "" : time(kickoff);
        }

        String halfMatchTime(long now) {
            int s = state(now);
            return s == SECOND_HALF || s == OVER ? time(kickoff + 60 * MINUTE) : "";
        }

        boolean involves(int team) {
            return home.id == team || away.id == team;
        }

        /** 3, 1 or 0 for the home side on the final score. */
        int result(long now) {
            int[] g = goals(now);
            return Integer.compare(g[0], g[1]) > 0 ? 3 : g[0] == g[1] ? 1 : 0;
        }
    }

    final Map<Integer, League> leagues = new LinkedHashMap<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<Integer, String> companies = new LinkedHashMap<>();
    final int averageId;
    final String averageName;
    final List<Match> matches = new ArrayList<>();

    MatchFeed(JSONObject data, long loadedAt) {
        for (Object o : data.getJSONArray("leagues")) {
            JSONObject j = (JSONObject) o;
            League l = new League();
            l.id = j.getIntValue("id");
            l.name = j.getString("name");
            l.color = j.getString("color");
            l.focus = j.getBooleanValue("focus");
            leagues.put(l.id, l);
        }
        for (Object o : data.getJSONArray("teams")) {
            JSONObject j = (JSONObject) o;
            Team t = new Team();
            t.id = j.getIntValue("id");
            t.name = j.getString("name");
            teams.put(t.id, t);
        }
        for (Object o : data.getJSONArray("companies")) {
            JSONObject j = (JSONObject) o;
            companies.put(j.getIntValue("id"), j.getString("name"));
        }
        averageId = data.getJSONObject("average").getIntValue("id");
        averageName = data.getJSONObject("average").getString("name");
        LocalDate today = Instant.ofEpochMilli(loadedAt).atZone(ZONE).toLocalDate();
        for (Object o : data.getJSONArray("matches")) {
            JSONObject j = (JSONObject) o;
            Match m = new Match();
            m.id = j.getIntValue("id");
            m.league = leagues.get(j.getIntValue("league"));
            m.home = teams.get(j.getIntValue("home"));
            m.away = teams.get(j.getIntValue("away"));
            m.round = j.getString("round");
            m.group = j.getString("group");
            m.kickoff = j.containsKey("ago") ? loadedAt / MINUTE * MINUTE - j.getLongValue("ago") * MINUTE
                    : today.plusDays(j.getIntValue("day")).atTime(LocalTime.parse(j.getString("time")))
                            .atZone(ZONE).toInstant().toEpochMilli();
            m.lot = j.getString("lot");
            m.lotLose = j.getIntValue("lotLose");
            m.liveLink = j.getString("liveLink");
            m.score = j.containsKey("score") ? j.getObject("score", int[].class) : null;
            JSONArray events = j.getJSONArray("events");
            for (int i = 0; events != null && i < events.size(); i++) {
                JSONArray a = events.getJSONArray(i);
                Event e = new Event();
                e.minute = a.getIntValue(0);
                e.type = a.getIntValue(1);
                e.side = a.getIntValue(2);
                e.player = a.getString(3);
                m.events.add(e);
            }
            readChanges(j.getJSONObject("euro"), m.kickoff, m.euro);
            readChanges(j.getJSONObject("asia"), m.kickoff, m.asia);
            m.bets = j.containsKey("bets") ? j.getObject("bets", int[].class) : null;
            m.xinShui = j.containsKey("xinShui") ? j.getObject("xinShui", String[].class) : null;
            matches.add(m);
        }
        matches.sort(Comparator.comparingLong((Match m) -> m.kickoff).thenComparingInt(m -> m.id));
    }

    private static void readChanges(JSONObject odds, long kickoff, Map<Integer, List<Change>> into) {
        if (odds == null) {
            return;
        }
        for (String company : odds.keySet()) {
            List<Change> list = new ArrayList<>();
            JSONArray rows = odds.getJSONArray(company);
            for (int i = 0; i < rows.size(); i++) {
                JSONArray a = rows.getJSONArray(i);
                Change c = new Change();
                c.time = kickoff - (long) (a.getDoubleValue(0) * 60) * MINUTE;
                c.v = new double[] {a.getDoubleValue(1), a.getDoubleValue(2), a.getDoubleValue(3)};
                list.add(c);
            }
            list.sort(Comparator.comparingLong(c -> c.time));
            into.put(Integer.valueOf(company), list);
        }
    }

    Match match(String id) {
        for (Match m : matches) {
            if (String.valueOf(m.id).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** A company's changes published by now, oldest first (empty if none yet). */
    static List<Change> published(List<Change> all, long now) {
        List<Change> seen = new ArrayList<>();
        for (Change c : all == null ? new ArrayList<Change>() : all) {
            if (c.time <= now) {
                seen.add(c);
            }
        }
        return seen;
    }

    /**
     * Finished matches of a team before a time, newest first: league limits them to that league
     * when above 0, place 1 to home games and 2 to away games.
     */
    List<Match> record(int team, long before, int league, int place, long now) {
        List<Match> list = new ArrayList<>();
        for (Match m : matches) {
            if (m.over(now) && m.kickoff < before && m.involves(team)
                    && (league <= 0 || m.league.id == league)
                    && (place != 1 || m.home.id == team) && (place != 2 || m.away.id == team)) {
                list.add(0, m);
            }
        }
        return list;
    }

    /** Matches of a team after a time that are not over, soonest first. */
    List<Match> future(int team, long after, long now) {
        List<Match> list = new ArrayList<>();
        for (Match m : matches) {
            if (m.kickoff > after && !m.over(now) && m.involves(team)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * A league table over its finished matches: per team {games, win, draw, lose, goals for,
     * goals against, points} at home (place 1), away (2) or both (0).
     */
    Map<Integer, int[]> table(int league, int place, long now) {
        Map<Integer, int[]> table = new LinkedHashMap<>();
        for (Team t : teams.values()) {
            table.put(t.id, new int[7]);
        }
        for (Match m : matches) {
            if (m.league.id != league || !m.over(now)) {
                continue;
            }
            int[] g = m.goals(now);
            if (place != 2) {
                add(table.get(m.home.id), g[0], g[1]);
            }
            if (place != 1) {
                add(table.get(m.away.id), g[1], g[0]);
            }
        }
        table.values().removeIf(row -> row[0] == 0);
        return table;
    }

    private static void add(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
        row[6] = row[1] * 3 + row[2];
    }

    /** Position of a team in a table (points, goal difference, goals), 0 when it has no games. */
    static int rank(Map<Integer, int[]> table, int team) {
        int[] own = table.get(team);
        if (own == null) {
            return 0;
        }
        int rank = 1;
        for (Map.Entry<Integer, int[]> e : table.entrySet()) {
            int[] r = e.getValue();
            int c = r[6] != own[6] ? r[6] - own[6] : r[4] - r[5] != own[4] - own[5]
                    ? r[4] - r[5] - own[4] + own[5] : r[4] != own[4] ? r[4] - own[4] : team - e.getKey();
            if (c > 0) {
                rank++;
            }
        }
        return rank;
    }

    static String day(long millis) {
        return DAY.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }

    static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZONE));
    }
}
