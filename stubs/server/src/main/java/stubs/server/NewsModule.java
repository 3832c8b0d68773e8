/*
 * Seeds the store once and registers every route, and each handler reads data() again on every
 * request, so a test that changes the "news" map changes the next answer with no new registration.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the news server (api.ServerNews and the live links of api.ServerUri on the MOB
 * host: blocks, paged news lists, banners with the header live matches, the live matches now in
 * play and those with a live link), the football database server (api.ServerUriDatabase, DB host:
 * league list, standings, top scorers, fixtures by round) and the web pages the in-app browser
 * opens (guide pages; on the app's own domain app-domain.example, the pages that use its bridge:
 * the quiz page and news articles; clip pages on movie.example, whose <video> the video sniffer
 * finds), and the video player's decoder plugin on downloads.example: a plain stand-in, as the
 * decoder is a native library for a device (a zip of the library's file name, no code).
 * The fixtures are the matches of MatchModule's feed (one set of matches backs both servers); the
 * rest is built from stubs/server/data/news.json, kept in the store map "news" (key "data") where
 * tests may change it: times count from the moment it was loaded (key "loaded"), standings are
 * counted from the played fixtures, scorer ranks from the tallies, and a live match's state and
 * score follow the clock (45 minutes a half, 15 of break).
 */
final class NewsModule implements StubServer.Module {

    static final String MOB = "www.sportsapp.example";
    static final String DB = "match.sportsapp.example";
    static final String ARTICLES = "app-domain.example";
    static final String CLIPS = "movie.example";
    static final String PLUGINS = "downloads.example";
    private static final Path DATA = Paths.get("stubs/server/data");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String PICTURE = "http://images.example/u/news-picture.png";

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            StubServer.store().map("news").put("data",
                    JSON.parseObject(new String(bytes("news.json"), StandardCharsets.UTF_8)));
            StubServer.store().map("news").put("loaded", LocalDateTime.now());
            StubServer.store().<String, byte[]>map("uploads").put("news-picture.png", bytes("news-picture.png"));
        });
        StubServer.route(MOB, "/qiubannewsapp/getAppBlockList", req -> Response.json(blocks()));
        StubServer.route(MOB, "/qiubannewsapp/showAppNewsList", NewsModule::newsList);
        StubServer.route(MOB, "/qiubannewsapp/getBannerList", NewsModule::extraInfo);
        StubServer.route(MOB, "/qiubannewsapp/getAppHeadLiveMatches", req -> Response.json(liveInPlay()));
        StubServer.route(MOB, "/qiubannewsapp/getLiveLinkMatches", req -> Response.json(liveLinked()));
        StubServer.route(DB, "/footballdataapi/getleaguelist", req -> Response.json(leagueList()));
        StubServer.route(DB, "/footballdataapi/getleaguetables", NewsModule::tables);
        StubServer.route(DB, "/footballdataapi/getleaguescorers", NewsModule::scorers);
        StubServer.route(DB, "/footballdataapi/getfixtures", NewsModule::fixtures);
        for (String page : data().getJSONObject("pages").keySet()) {
            int slash = page.indexOf('/');
            StubServer.route(page.substring(0, slash), page.substring(slash), NewsModule::page);
        }
        StubServer.routePrefix(ARTICLES, "/news/", NewsModule::article);
        StubServer.routePrefix(CLIPS, "/play/", NewsModule::clip);
        StubServer.routePrefix(PLUGINS, "/plugins/", NewsModule::plugin);
    }

    private static JSONObject data() {
        return (JSONObject) StubServer.store().map("news").get("data");
    }

    /** The moment the data was loaded: the times of the data file count from it. */
    private static LocalDateTime loaded() {
        return (LocalDateTime) StubServer.store().map("news").get("loaded");
    }

    // ---- news (MOB) ----

    private static JSONArray blocks() {
        JSONArray blocks = new JSONArray();
        blocks.addAll(data().getJSONArray("blocks"));
        blocks.sort(Comparator.comparingInt(b -> ((JSONObject) b).getIntValue("blockIndex")));
        return blocks;
    }

    /** NewsListModel: pinned first, then newest first; curPage and pageSize page the block's news. */
    private static Response newsList(Request req) {
        int block = intParam(req, "blockId", 0);
        int page = Math.max(1, intParam(req, "curPage", 1));
        int size = Math.max(1, intParam(req, "pageSize", 10));
        List<JSONObject> news = new ArrayList<>();
        for (Object o : data().getJSONArray("news")) {
            if (((JSONObject) o).getIntValue("block") == block) {
                news.add((JSONObject) o);
            }
        }
        news.sort(Comparator.comparing((JSONObject n) -> !(n.getIntValue("top") == 1 || n.getIntValue("headline") == 2))
                .thenComparingInt(n -> n.getIntValue("ago")));
        LocalDateTime now = LocalDateTime.now();
        JSONArray record = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(news.size(), page * size); i++) {
            record.add(newsInfo(news.get(i)));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("total", news.size());
        answer.put("pages", (news.size() + size - 1) / size);
        answer.put("curPage", page);
        answer.put("now", TIME.format(now));
        answer.put("record", record);
        return Response.json(answer);
    }

    private static JSONObject newsInfo(JSONObject n) {
        JSONObject info = new JSONObject(true);
        int id = n.getIntValue("id");
        info.put("newsID", id);
        info.put("newsType", n.getIntValue("type"));
        info.put("topFlag", n.getIntValue("top"));
        info.put("headlineFlag", n.getIntValue("headline"));
        info.put("linkType", 2);
        info.put("totalPv", n.getIntValue("pv"));
        // Every news item in this stub reports zero comments, whatever the data file holds.
        info.put("totalCommentNum", 0);
        info.put("title", n.getString("title"));
        info.put("brief", n.getString("brief"));
        // Every item in this stub gets the same single picture, and a three-picture item repeats
        // it.
        info.put("titlePicture", PICTURE);
        if (n.getIntValue("type") == 2) {
            info.put("titlePicTwo", PICTURE);
            info.put("titlePicThree", PICTURE);
        }
        info.put("srcId", "");
        info.put("deployTime", TIME.format(loaded().minusMinutes(n.getIntValue("ago"))));
        info.put("headTag", n.getString("tag"));
        info.put("newsLink", "http://" + ARTICLES + "/news/" + id + ".html");
        return info;
    }

    /** NewsListExtraInfoModel: the block's banners and the live matches its header shows. */
    private static Response extraInfo(Request req) {
        int block = intParam(req, "blockId", 0);
        JSONArray banners = new JSONArray();
        for (Object o : data().getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("block") == block) {
                JSONObject banner = new JSONObject(true);
                banner.put("sliderID", b.getIntValue("id"));
                banner.put("sliderTitle", b.getString("title"));
                banner.put("sliderType", b.getIntValue("type"));
                banner.put("pictureLink", PICTURE);
                banner.put("linkType", b.getIntValue("linkType"));
                banner.put("link", b.getString("link"));
                banner.put("extraParams", b.containsKey("extraParams") ? b.getString("extraParams") : "");
                banners.add(banner);
            }
        }
        JSONArray live = new JSONArray();
        LocalDateTime now = LocalDateTime.now();
        for (Object o : data().getJSONArray("live")) {
            if (((JSONObject) o).getJSONArray("blocks").contains(block)) {
                live.add(liveItem((JSONObject) o, now));
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("banner", banners);
        answer.put("headLive", live);
        return Response.json(answer);
    }

    /** The live matches now in play (first half to second half). */
    private static JSONArray liveInPlay() {
        JSONArray live = new JSONArray();
        LocalDateTime now = LocalDateTime.now();
        for (Object o : data().getJSONArray("live")) {
            JSONObject item = liveItem((JSONObject) o, now);
            int state = item.getIntValue("matchState");
            if (state > 0 && state < 99) {
                live.add(item);
            }
        }
        return live;
    }

    /** LiveLinkMatchModel: the ids of the live matches that have a live link. */
    private static JSONArray liveLinked() {
        JSONArray ids = new JSONArray();
        for (Object o : data().getJSONArray("live")) {
            if ("1".equals(((JSONObject) o).getString("liveLinkFlag"))) {
                ids.add(((JSONObject) o).getIntValue("matchId"));
            }
        }
        return ids;
    }

    /** LiveItem at this moment: kick-off, state, second-half start and the goals scored so far. */
    private static JSONObject liveItem(JSONObject m, LocalDateTime now) {
        LocalDateTime kickoff = loaded().plusMinutes(m.getIntValue("kickoff"));
        long played = Duration.between(kickoff, now).toMinutes();
        int state = played < 0 ? 0 : played < 45 ? 1 : played < 60 ? 2 : played < 105 ? 3 : 99;
        int home = 0;
        int away = 0;
        for (Object g : m.getJSONArray("goals")) {
            JSONArray goal = (JSONArray) g;
            int minute = goal.getIntValue(0);
            if ((minute <= 45 ? minute : minute + 15) <= played) {
                if (goal.getIntValue(1) == 1) {
                    home++;
                } else {
                    away++;
                }
            }
        }
        JSONObject item = new JSONObject(true);
        item.put("matchId", m.getString("matchId"));
        item.put("leagueName", m.getString("league"));
        item.put("homeID", m.getString("home"));
        item.put("homeName", teamName(m.getString("home")));
        item.put("awayID", m.getString("away"));
        item.put("awayName", teamName(m.getString("away")));
        item.put("matchState", state);
        item.put("homeWholeGoals", home);
        item.put("awayWholeGoals", away);
        item.put("matchTime", TIME.format(kickoff));
        item.put("firstMatchTime", state > 0 ? TIME.format(kickoff) : "");
        item.put("halfMatchTime", state >= 3 ? TIME.format(kickoff.plusMinutes(60)) : "");
        item.put("liveLinkFlag", m.getString("liveLinkFlag"));
        return item;
    }

    // ---- football database (DB) ----

    /** DatabaseLeagueListModel: the leagues' own fields, and the ids of those on sale. */
    private static JSONObject leagueList() {
        JSONArray leagues = new JSONArray();
        JSONArray sale = new JSONArray();
        String[] keys = {"AreaID", "CountryID", "CountryName", "CountrySimpName", "LeagueType", "LeagueID",
            "LeagueName", "LeagueSimpName", "CurrSubSeasonID"};
        for (Object o : data().getJSONArray("leagues")) {
            JSONObject l = (JSONObject) o;
            JSONObject league = new JSONObject(true);
            for (String key : keys) {
                league.put(key, l.getString(key));
            }
            leagues.add(league);
            if (l.getBooleanValue("sale")) {
                sale.add(l.getString("LeagueID"));
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("leagues", leagues);
        answer.put("sale", sale);
        return answer;
    }

    /** The league of the request's leagueid, or null when unknown or another season is asked for. */
    private static JSONObject league(Request req) {
        String season = req.param("season");
        for (Object o : data().getJSONArray("leagues")) {
            JSONObject l = (JSONObject) o;
            if (l.getString("LeagueID").equals(req.param("leagueid"))
                    && (season == null || season.isEmpty() || season.equals(l.getString("season")))) {
                return l;
            }
        }
        return null;
    }

    private static boolean isCup(JSONObject league) {
        return "2".equals(league.getString("LeagueType"));
    }

    /** One played or coming fixture: a match of the match centre's feed. */
    private static final class Fixture {
        int id;
        int round;
        String group = "";
        LocalDateTime time;
        String home;
        String away;
        int state;
        Integer homeGoals;
        Integer awayGoals;

        boolean played() {
            return homeGoals != null;
        }
    }

    /**
     * The league's matches in MatchModule's feed, in kick-off order: a league's round is the number
     * in the match's round name, a cup's the RoundID of that name; goals once the match is over.
     */
    private static List<Fixture> fixtures(JSONObject league) {
        boolean cup = isCup(league);
        Map<String, Integer> cupRounds = new LinkedHashMap<>();
        for (Object o : cup ? league.getJSONArray("rounds") : new JSONArray()) {
            cupRounds.put(((JSONObject) o).getString("RoundName"), ((JSONObject) o).getIntValue("RoundID"));
        }
        long now = System.currentTimeMillis();
        List<Fixture> list = new ArrayList<>();
        for (MatchFeed.Match m : MatchModule.feed().matches) {
            if (m.league.id != league.getIntValue("LeagueID")) {
                continue;
            }
            Fixture f = new Fixture();
            f.id = m.id;
            f.round = cup ? cupRounds.get(m.round) : Integer.parseInt(m.round.replaceAll("\\D", ""));
            f.group = m.group == null ? "" : m.group;
            f.time = LocalDateTime.ofInstant(Instant.ofEpochMilli(m.kickoff), ZoneId.systemDefault());
            f.home = String.valueOf(m.home.id);
            f.away = String.valueOf(m.away.id);
            f.state = m.state(now);
            if (m.over(now)) {
                int[] goals = m.goals(now);
                f.homeGoals = goals[0];
                f.awayGoals = goals[1];
            }
            list.add(f);
        }
        return list;
    }

    /** One team's record over a set of played fixtures (all, home or away). */
    private static final class Record {
        final String team;
        int times;
        int win;
        int draw;
        int lose;
        int goals;
        int losses;

        Record(String team) {
            this.team = team;
        }

        void add(int scored, int conceded) {
            times++;
            goals += scored;
            losses += conceded;
            if (scored > conceded) {
                win++;
            } else if (scored == conceded) {
                draw++;
            } else {
                lose++;
            }
        }

        int points() {
            return win * 3 + draw;
        }

        static final Comparator<Record> ORDER = Comparator.comparingInt(Record::points).reversed()
                .thenComparing(Comparator.comparingInt((Record r) -> r.goals - r.losses).reversed())
                .thenComparing(Comparator.comparingInt((Record r) -> r.goals).reversed())
                .thenComparing(r -> r.team);
    }

    /** Ranks (1-based) of the teams by the records of one split. */
    private static Map<String, Integer> ranks(Map<String, Record> records) {
        List<Record> sorted = new ArrayList<>(records.values());
        sorted.sort(Record.ORDER);
        Map<String, Integer> ranks = new LinkedHashMap<>();
        for (Record r : sorted) {
            ranks.put(r.team, ranks.size() + 1);
        }
        return ranks;
    }

    /** Records of every team that plays a fixture of the list, over its played ones: [all, home, away]. */
    private static List<Map<String, Record>> records(List<Fixture> fixtures) {
        List<Map<String, Record>> splits = List.of(new TreeMap<>(), new TreeMap<>(), new TreeMap<>());
        for (Fixture f : fixtures) {
            for (Map<String, Record> split : splits) {
                split.computeIfAbsent(f.home, Record::new);
                split.computeIfAbsent(f.away, Record::new);
            }
            if (f.played()) {
                splits.get(0).get(f.home).add(f.homeGoals, f.awayGoals);
                splits.get(0).get(f.away).add(f.awayGoals, f.homeGoals);
                splits.get(1).get(f.home).add(f.homeGoals, f.awayGoals);
                splits.get(2).get(f.away).add(f.awayGoals, f.homeGoals);
            }
        }
        return splits;
    }

    /**
     * League: LeagueIntegralRankModel, an array of team rows with home and away records, ranks and
     * the colour of the rank's zone. Cup: CupIntegralRankModel, group name to rows of that group.
     */
    private static Response tables(Request req) {
        JSONObject league = league(req);
        if (league == null) {
            return Response.json("[]");
        }
        List<Fixture> fixtures = fixtures(league);
        if (isCup(league)) {
            Map<String, List<Fixture>> groups = new TreeMap<>();
            for (Fixture f : fixtures) {
                if (!f.group.isEmpty()) {
                    groups.computeIfAbsent(f.group, g -> new ArrayList<>()).add(f);
                }
            }
            JSONObject answer = new JSONObject(true);
            for (Map.Entry<String, List<Fixture>> group : groups.entrySet()) {
                Map<String, Record> all = records(group.getValue()).get(0);
                JSONArray rows = new JSONArray();
                for (Map.Entry<String, Integer> rank : ranks(all).entrySet()) {
                    Record r = all.get(rank.getKey());
                    JSONObject row = new JSONObject(true);
                    row.put("TeamId", r.team);
                    row.put("TeamName", teamName(r.team));
                    row.put("Rank", rank.getValue());
                    row.put("ProCount", league.getIntValue("proCount"));
                    row.put("Times", r.times);
                    row.put("WinTimes", r.win);
                    row.put("DrawTimes", r.draw);
                    row.put("LoseTimes", r.lose);
                    row.put("Goals", r.goals);
                    row.put("LoseGoals", r.losses);
                    row.put("GD", r.goals - r.losses);
                    row.put("Points", r.points());
                    rows.add(row);
                }
                answer.put(group.getKey(), rows);
            }
            return Response.json(answer);
        }
        List<Map<String, Record>> splits = records(fixtures);
        Map<String, Integer> allRanks = ranks(splits.get(0));
        Map<String, Integer> homeRanks = ranks(splits.get(1));
        Map<String, Integer> awayRanks = ranks(splits.get(2));
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Integer> rank : allRanks.entrySet()) {
            String team = rank.getKey();
            JSONObject row = new JSONObject(true);
            row.put("TeamID", team);
            row.put("TeamName", teamName(team));
            row.put("LeagueID", league.getString("LeagueID"));
            row.put("LeagueName", league.getString("LeagueSimpName"));
            row.put("LeagueColor", league.getString("color"));
            row.put("AllRank", rank.getValue());
            row.put("HomeRank", homeRanks.get(team));
            row.put("AwayRank", awayRanks.get(team));
            putRecord(row, "Home", splits.get(1).get(team));
            putRecord(row, "Away", splits.get(2).get(team));
            // Always zero in this stub, so the points come only from the counted results.
            row.put("ScoreAdjust", 0);
            for (Object z : league.getJSONArray("zones")) {
                JSONObject zone = (JSONObject) z;
                if (rank.getValue() <= zone.getIntValue("to")) {
                    row.put("Color", zone.getString("color"));
                    row.put("ColorExp", zone.getString("desc"));
                    break;
                }
            }
            rows.add(row);
        }
        return Response.json(rows);
    }

    private static void putRecord(JSONObject row, String side, Record r) {
        row.put(side + "Times", r.times);
        row.put(side + "Win", r.win);
        row.put(side + "Draw", r.draw);
        row.put(side + "Lose", r.lose);
        row.put(side + "Goals", r.goals);
        row.put(side + "Losses", r.losses);
        row.put(side + "Score", r.points());
    }

    /** TopShooterModel: the league's scorers ranked by all, home and away goals. */
    private static Response scorers(Request req) {
        JSONObject league = league(req);
        JSONObject answer = new JSONObject(true);
        answer.put("AllRank", scorerRank(league, -1));
        answer.put("HomeRank", scorerRank(league, 4));
        answer.put("AwayRank", scorerRank(league, 5));
        return Response.json(answer);
    }

    /** Scorers by the goals of column (4 home, 5 away, -1 both), equal goals sharing a rank. */
    private static JSONArray scorerRank(JSONObject league, int column) {
        List<JSONArray> scorers = new ArrayList<>();
        if (league != null) {
            for (Object o : league.getJSONArray("scorers")) {
                scorers.add((JSONArray) o);
            }
        }
        Comparator<JSONArray> byGoals = Comparator.comparingInt(s -> goals(s, column));
        scorers.sort(byGoals.reversed().thenComparingInt(s -> s.getIntValue(0)));
        JSONArray rank = new JSONArray();
        for (int i = 0; i < scorers.size(); i++) {
            JSONArray s = scorers.get(i);
            boolean tie = i > 0 && goals(scorers.get(i - 1), column) == goals(s, column);
            JSONObject row = new JSONObject(true);
            row.put("Rank", tie ? rank.getJSONObject(i - 1).getIntValue("Rank") : i + 1);
            row.put("PlayerID", s.getString(0));
            row.put("PlayerName", s.getString(1));
            row.put("TeamID", s.getString(2));
            row.put("TeamName", teamName(s.getString(2)));
            row.put("Nationality", s.getString(3));
            row.put("HomeScore", s.getIntValue(4));
            row.put("AwayScore", s.getIntValue(5));
            row.put("AllScore", s.getIntValue(4) + s.getIntValue(5));
            row.put("KickScore", s.getIntValue(6));
            rank.add(row);
        }
        return rank;
    }

    private static int goals(JSONArray scorer, int column) {
        return column < 0 ? scorer.getIntValue(4) + scorer.getIntValue(5) : scorer.getIntValue(column);
    }

    /**
     * MatchScheduleModel: the league header (rounds, current round, cup round list) and the matches
     * of one round by day. round is a round number (a cup's RoundID), empty for the current round:
     * the round of the first fixture not played yet (the last round when all are); group narrows a
     * cup round to one group.
     */
    private static Response fixtures(Request req) {
        JSONObject league = league(req);
        if (league == null) {
            return Response.text("unknown league").status(404);
        }
        boolean cup = isCup(league);
        List<Fixture> fixtures = fixtures(league);
        int current = fixtures.get(fixtures.size() - 1).round;
        for (Fixture f : fixtures) {
            if (!f.played()) {
                current = f.round;
                break;
            }
        }
        String asked = req.param("round");
        int round = asked == null || asked.isEmpty() ? current : Integer.parseInt(asked);
        String group = req.param("group") == null ? "" : req.param("group");

        JSONObject head = new JSONObject(true);
        head.put("LeagueName", league.getString("LeagueName"));
        head.put("LeagueSimpName", league.getString("LeagueSimpName"));
        head.put("LeagueType", league.getIntValue("LeagueType"));
        head.put("CountryID", league.getString("CountryID"));
        head.put("AreaID", league.getString("AreaID"));
        head.put("CurrSubSeasonID", league.getString("CurrSubSeasonID"));
        head.put("LeagueColor", league.getString("color"));
        head.put("CurrSeason", league.getString("season"));
        Map<Integer, String> roundNames = new LinkedHashMap<>();
        if (cup) {
            JSONArray cupList = new JSONArray();
            for (Object o : league.getJSONArray("rounds")) {
                JSONObject r = (JSONObject) o;
                JSONObject cr = new JSONObject(true);
                cr.putAll(r);
                cr.put("IsCurRound", r.getIntValue("RoundID") == current ? 1 : 0);
                cupList.add(cr);
                roundNames.put(r.getIntValue("RoundID"), r.getString("RoundName"));
            }
            head.put("CupList", cupList);
            head.put("SumRound", cupList.size());
            head.put("CurrRound", roundNames.get(current));
        } else {
            head.put("SumRound", fixtures.stream().mapToInt(f -> f.round).max().orElse(0));
            head.put("CurrRound", String.valueOf(current));
        }

        Map<String, JSONArray> days = new TreeMap<>();
        for (Fixture f : fixtures) {
            if (f.round == round && (group.isEmpty() || group.equals(f.group))) {
                days.computeIfAbsent(DAY.format(f.time), d -> new JSONArray())
                        .add(fixtureRow(league, f, cup ? roundNames.get(f.round) : String.valueOf(f.round)));
            }
        }
        JSONObject list = new JSONObject(true);
        list.putAll(days);
        JSONObject answer = new JSONObject(true);
        answer.put("League", head);
        answer.put("List", list);
        return Response.json(answer);
    }

    private static JSONObject fixtureRow(JSONObject league, Fixture f, String roundName) {
        JSONObject row = new JSONObject(true);
        row.put("MatchID", f.id);
        row.put("MatchState", f.state);
        row.put("MatchTime", TIME.format(f.time));
        row.put("LeagueID", league.getString("LeagueID"));
        row.put("LeagueSimpName", league.getString("LeagueSimpName"));
        row.put("LeagueType", league.getString("LeagueType"));
        row.put("LeagueColor", league.getString("color"));
        row.put("LeagueSeason", league.getString("season"));
        row.put("LeagueRound", roundName);
        row.put("Grouping", f.group);
        row.put("HomeID", f.home);
        row.put("HomeName", teamName(f.home));
        row.put("AwayID", f.away);
        row.put("AwayName", teamName(f.away));
        if (f.played()) {
            row.put("HomeFinalGoals", f.homeGoals);
            row.put("AwayFinalGoals", f.awayGoals);
            row.put("HomeWholeGoals", String.valueOf(f.homeGoals));
            row.put("AwayWholeGoals", String.valueOf(f.awayGoals));
        }
        row.put("SaleStatus", league.getBooleanValue("sale") ? 1 : 0);
        // Always zero in this stub, whatever the request asks for.
        row.put("SubscribeFlag", 0);
        return row;
    }

    // ---- web pages ----

    private static Response page(Request req) {
        JSONObject page = data().getJSONObject("pages").getJSONObject(req.host() + req.path());
        StringBuilder body = new StringBuilder();
        for (Object p : page.getJSONArray("body")) {
            body.append("<p>").append(escape((String) p)).append("</p>\n");
        }
        return html(req, page.getString("title"), body.toString());
    }

    /** /news/<id>.html: the article of the news item; a video item carries its clip. */
    private static Response article(Request req) {
        JSONObject news = byId(data().getJSONArray("news"), req.path().substring("/news/".length()));
        if (news == null) {
            return Response.notFound();
        }
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(news.getString("title"))).append("</h1>\n");
        if (news.containsKey("video")) {
            JSONObject clip = byId(data().getJSONArray("videos"), news.getString("video"));
            body.append("<video controls src=\"").append(clip.getString("src")).append("\"></video>\n");
        }
        body.append("<p>").append(escape(news.getString("brief"))).append("</p>\n");
        return html(req, news.getString("title"), body.toString());
    }

    /** /play/<id>.html: the page of a clip, its address in a <video>. */
    private static Response clip(Request req) {
        JSONObject clip = byId(data().getJSONArray("videos"), req.path().substring("/play/".length()));
        if (clip == null) {
            return Response.notFound();
        }
        return html(req, clip.getString("title"),
                "<video controls src=\"" + clip.getString("src") + "\"></video>\n");
    }

    /**
     * /plugins/armeabi<suffix>.zip (PlayerView: the suffix of LibUtils.getLibNameSuffix): a zip that
     * PlayerView unpacks into its library folder, holding libmediaplayer-armeabi<suffix>.so, the file
     * LibUtils.isLibraryExist looks for.
     */
    private static Response plugin(Request req) {
        String name = req.path().substring("/plugins/".length());
        if (!name.startsWith("armeabi") || !name.endsWith(".zip")) {
            return Response.notFound();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("libmediaplayer-" + name.substring(0, name.length() - 4) + ".so"));
            zip.write("stand-in for the native video decoder".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Response.bytes(out.toByteArray(), "application/zip");
    }

    /** "<id>.html" names the element of that id. */
    private static JSONObject byId(JSONArray list, String name) {
        String id = name.endsWith(".html") ? name.substring(0, name.length() - 5) : name;
        for (Object o : list) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A page in the text size the browser asks for (font=s|m|l). */
    private static Response html(Request req, String title, String body) {
        String font = req.param("font");
        int size = "s".equals(font) ? 14 : "l".equals(font) ? 20 : 17;
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title>"
                + "<style>body{font-size:" + size + "px}</style></head>\n<body>\n" + body + "</body></html>\n";
        return Response.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers ----

    private static String teamName(String id) {
        return data().getJSONObject("teams").getString(id);
    }

    private static int intParam(Request req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] bytes(String name) {
        try {
            return Files.readAllBytes(DATA.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
