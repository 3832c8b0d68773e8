package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's team server on www.appserver.example (net.ServerUri): teams
 * (/qiubanteam/*: create, edit, search, recommend, team info, default logos, logo and photo
 * uploads, members, managers, family photo, honours) and players (/qiubanplayer/*: the user's
 * team, apply to join, team messages and join requests, fire, leave, nickname, number, position;
 * selectPlayer finds players by name in the teams of a province, the "wz" the app takes from the
 * field nearest the device).
 * The user is the one of the session: Cookie T (else the ct field) looked up in the store map
 * "sessions" (T to qid, kept by the account stand-in); where the app sends the caller's own qid
 * field (ParamsTools.dealParamsTools) and no session, that qid. An unknown T answers code -1.
 * Teams live in the store map "teams" (teamId to Team: its public fields, "members" a map of qid
 * to Member with role, nickInTeam, assignedNumber and assignedPosition, written as a list by
 * fastjson; and honours), pending join
 * requests in "team.requests" (msgId to Message), other team messages in "team.messages" (also
 * those of the finance and match stand-ins: a new fee or expense to its members, a new match to
 * the team, with the item's ftId or matchId);
 * uploads take a post token from "post-tokens" (token to qid, handed out by the account
 * stand-in). Members' names, avatars and sex come from the account stand-in's accounts.
 */
public final class TeamModule implements StubServer.Module {

    static final String HOST = "www.appserver.example";
    /** ChangePlayerInfoActivity sends the 1-based index into the app's assign_postion list. */
    static final String[] POSITIONS = {"门将", "左后卫", "中后卫", "右后卫", "后腰", "左前卫", "中场",
            "右前卫", "前腰", "边锋", "前锋"};
    static final int LEADER = 1;
    static final int MANAGER = 3;
    static final int MEMBER = 0;
    static final int VISITOR = 2;
    static final int MSG_JOINED = 8002;
    static final int MSG_FIRED = 8003;
    static final int MSG_REQUEST_JOIN = 8021;
    static final int MSG_SIGN_UP = 8009;
    static final int MSG_FINANCE = 8039;
    private static final int LOGOS = 6;
    private static final int PAGE_SIZE = 10;
    private static final int INFO_HONOURS = 10;

    /** One team. */
    public static final class Team {
        public final String teamId;
        public final String teamLeader;
        public String teamName;
        public String teamLogo;
        public String location;
        public String verifyFlag;
        public String teamSlogan;
        public String teamBirth;
        public String familyPhoto = "";
        final String createTime = format(new Date(), "yyyy-MM-dd HH:mm:ss");
        /** qid to member, in joining order; written as a JSON list ("members") by fastjson. */
        @JSONField(serialize = false)
        public final Map<String, Member> members = new LinkedHashMap<>();
        final List<JSONObject> honours = new ArrayList<>();

        public Team(String teamId, String teamLeader) {
            this.teamId = teamId;
            this.teamLeader = teamLeader;
        }

        /** The member of that qid, or null. */
        public Member member(String qid) {
            return members.get(qid);
        }

        @JSONField(name = "members")
        public List<Member> getMemberList() {
            return new ArrayList<>(members.values());
        }
    }

    /** One player of a team. */
    public static final class Member {
        public final String qid;
        /** 1 leader, 3 manager, 0 member. */
        public int role;
        public String nickInTeam = "";
        public String assignedNumber = "";
        public String assignedPosition = "";

        public Member(String qid, int role) {
            this.qid = qid;
            this.role = role;
        }
    }

    /** A team message for one user (or, for a join request, for the team's managers). */
    static final class Message {
        final String to;
        final JSONObject body = new JSONObject();

        Message(String to, int code, String teamId, String applicant, String content, String memo) {
            this.to = to;
            body.put("msgId", String.valueOf(StubServer.store().nextId("team.msg")));
            body.put("ftId", "");
            body.put("qid", applicant);
            body.put("msgCode", code);
            body.put("msgContent", content);
            body.put("msgTime", nextTime());
            body.put("teamId", teamId);
            body.put("matchId", "");
            body.put("msgMemo", memo == null ? "" : memo);
        }
    }

    private interface UserHandler {
        Response handle(Request req, String qid) throws Exception;
    }

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(() -> {
            for (int i = 1; i <= LOGOS; i++) {
                StubServer.store().<String, byte[]>map("uploads").put("team-logo-" + i + ".png",
                        png(Color.getHSBColor(i / (float) LOGOS, 0.6f, 0.8f)));
            }
        });
        route("/qiubanteam/getDefaultTeamLogos", false, false, (req, qid) -> {
            JSONArray urls = new JSONArray();
            for (int i = 1; i <= LOGOS; i++) {
                urls.add("http://images.example/u/team-logo-" + i + ".png");
            }
            return Response.json(urls);
        });
        route("/qiubanteam/addTeam", true, true, TeamModule::addTeam);
        route("/qiubanteam/editTeam", true, true, TeamModule::editTeam);
        route("/qiubanteam/uploadLogo", true, true, (req, qid) -> upload(req, qid, "logo"));
        route("/qiubanteam/uploadPhoto", true, true, (req, qid) -> upload(req, qid, "photo"));
        route("/qiubanteam/getTeamInfoByTeamId", false, false, (req, qid) -> {
            Team t = team(req.param("teamId"));
            return t == null ? result(1, "球队不存在") : Response.json(teamJson(t, qid, true));
        });
        route("/qiubanteam/getAllTeams", true, false, (req, qid) -> {
            String name = req.param("teamName");
            List<Team> found = empty(name) ? others(qid) : search(name, null);
            return Response.json(page(teamsJson(found, qid), 1, intParam(req, "pageSize", PAGE_SIZE)));
        });
        route("/qiubanteam/getRecommendTeams", true, false, (req, qid) -> {
            List<Team> found = others(qid);
            return Response.json(result(0, "成功", "xValue",
                    teamsJson(found.subList(0, Math.min(found.size(), intParam(req, "pageSize", 3))), qid)));
        });
        route("/qiubanteam/findTeams", false, false, (req, qid) -> {
            String province = "-1".equals(req.param("location")) ? null : req.param("location");
            return Response.json(page(teamsJson(search(req.param("teamName"), province), qid),
                    intParam(req, "curPage", 1), PAGE_SIZE));
        });
        route("/qiubanteam/getTeamAllPlayers", false, false, (req, qid) -> {
            Team t = team(req.param("teamId"));
            return t == null ? result(1, "球队不存在") : Response.json(result(0, null, "xValue", membersJson(t)));
        });
        route("/qiubanteam/setAdmin", false, true, TeamModule::setAdmin);
        route("/qiubanteam/upFamilyPhoto", false, true, (req, qid) -> manage(req, qid, t -> {
            t.familyPhoto = req.param("photo");
            return result(0, "保存成功");
        }));
        route("/qiubanteam/getHonourList", false, false, TeamModule::honourList);
        route("/qiubanteam/addHonour", false, true, (req, qid) -> manage(req, qid, t -> {
            JSONObject h = new JSONObject();
            h.put("honourId", String.valueOf(StubServer.store().nextId("honour")));
            h.put("qid", qid);
            Response r = setHonour(req, h, "新建成功");
            if (h.containsKey("honourTime")) {
                t.honours.add(h);
            }
            return r;
        }));
        route("/qiubanteam/editHonour", false, true, (req, qid) -> manage(req, qid, t -> {
            JSONObject h = honour(t, req.param("honourId"));
            return h == null ? result(1, "该荣誉不存在") : setHonour(req, h, "修改成功");
        }));
        route("/qiubanteam/delHonour", false, true, (req, qid) -> manage(req, qid, t -> {
            JSONObject h = honour(t, req.param("honourId"));
            t.honours.remove(h);
            return h == null ? result(1, "该荣誉不存在") : result(0, "删除成功");
        }));
        route("/qiubanplayer/getPlayerInfoInTeam", true, true, TeamModule::playerInfo);
        route("/qiubanplayer/applyTeam", true, true, TeamModule::applyTeam);
        route("/qiubanplayer/getMessageList", false, true, TeamModule::messageList);
        route("/qiubanplayer/confirmMsg", false, true, TeamModule::confirmMsg);
        route("/qiubanplayer/dismiss", false, true, TeamModule::dismiss);
        route("/qiubanplayer/leave", false, true, (req, qid) -> {
            Team t = team(req.param("teamId"));
            Member m = t == null ? null : t.member(qid);
            if (m == null) {
                return result(1, "您不在该球队中");
            }
            if (m.role == LEADER) {
                return result(1, "领队不能退出球队");
            }
            t.members.remove(qid);
            return result(0, "已退出球队");
        });
        route("/qiubanplayer/changePlayerNick", false, true, (req, qid) -> {
            // ChangeNicknameInTeamActivity sends no teamId: the caller's own team.
            Team t = req.param("teamId") == null ? teamOf(qid) : team(req.param("teamId"));
            Member m = t == null ? null : t.member(qid);
            if (m == null) {
                return result(1, "您不在该球队中");
            }
            if (empty(req.param("nickInTeam"))) {
                return result(1, "昵称不能为空");
            }
            m.nickInTeam = req.param("nickInTeam");
            return result(0, "修改成功");
        });
        route("/qiubanplayer/changePlayerInfo", false, true, TeamModule::changePlayerInfo);
        route("/qiubanplayer/selectPlayer", false, false, (req, qid) ->
                Response.json(page(players(req.param("name"), req.param("wz")), intParam(req, "curPage", 1), PAGE_SIZE)));
    }

    /** The team of that id, or null. */
    public static Team team(String teamId) {
        return teamId == null ? null : StubServer.store().<String, Team>map("teams").get(teamId);
    }

    /** The team the user plays in, or null. */
    public static Team teamOf(String qid) {
        for (Team t : teams()) {
            if (t.member(qid) != null) {
                return t;
            }
        }
        return null;
    }

    /** The caller's qid, "" when the session is unknown (the app then logs out), null when anonymous. */
    static String caller(Request req, boolean qidField) {
        String t = req.cookie("T") != null && !req.cookie("T").isEmpty() ? req.cookie("T") : req.param("ct");
        if (!empty(t)) {
            String qid = StubServer.store().<String, String>map("sessions").get(t);
            return qid == null ? "" : qid;
        }
        return qidField && !empty(req.param("qid")) ? req.param("qid") : null;
    }

    private static void route(String path, boolean qidField, boolean login, UserHandler h) {
        StubServer.route(HOST, path, req -> {
            String qid = caller(req, qidField);
            return "".equals(qid) || login && qid == null ? AccountModule.expired()
                    : h.handle(req, qid);
        });
    }

    private static Response addTeam(Request req, String qid) {
        if (teamOf(qid) != null) {
            return result(1, "您已经有所属球队");
        }
        Response refused = checkTeamFields(req);
        if (refused != null) {
            return refused;
        }
        Team t = new Team(String.valueOf(StubServer.store().nextId("team")), qid);
        t.members.put(qid, new Member(qid, LEADER));
        setTeamFields(req, t);
        StubServer.store().<String, Team>map("teams").put(t.teamId, t);
        return Response.json(result(0, "创建成功", "teamId", t.teamId));
    }

    private static Response editTeam(Request req, String qid) {
        return manage(req, qid, t -> {
            Response refused = checkTeamFields(req);
            if (refused != null) {
                return refused;
            }
            setTeamFields(req, t);
            return Response.json(result(0, "修改成功", "teamId", t.teamId));
        });
    }

    private static Response checkTeamFields(Request req) {
        if (empty(req.param("teamName"))) {
            return result(1, "请输入球队名称");
        }
        if (empty(req.param("teamLogo"))) {
            return result(1, "请选择球队队徽");
        }
        return empty(req.param("location")) ? result(1, "请选择球队所在地") : null;
    }

    private static void setTeamFields(Request req, Team t) {
        t.teamName = req.param("teamName");
        t.teamLogo = req.param("teamLogo");
        t.location = req.param("location");
        t.verifyFlag = "1".equals(req.param("verifyFlag")) ? "1" : "0";
        t.teamSlogan = str(req.param("teamSlogan"));
        t.teamBirth = str(req.param("teamBirth"));
    }

    private static Response upload(Request req, String qid, String field) {
        String token = req.param("token");
        if (token == null || !qid.equals(StubServer.store().<String, String>map("post-tokens").remove(token))) {
            return result(1, "token无效，请重试");
        }
        Request.Part file = req.part(field);
        if (file == null || file.fileName == null || file.bytes.length == 0) {
            return result(1, "请选择图片");
        }
        JSONArray urls = new JSONArray();
        urls.add(StubServer.saveUpload(file.bytes, file.fileName));
        return Response.json(urls);
    }

    private static Response playerInfo(Request req, String qid) {
        Team t = teamOf(qid);
        Member m = t == null ? null : t.member(qid);
        JSONObject o = new JSONObject();
        o.put("inTeamFlag", t == null ? 0 : 1);
        o.put("teamId", t == null ? "" : t.teamId);
        o.put("qid", qid);
        o.put("nickInTeam", m == null ? "" : m.nickInTeam);
        o.put("role", m == null ? VISITOR : m.role);
        o.put("origImg", imageUrl(qid));
        o.put("curSignUpMatchId", 0);
        o.put("lastFinishMatchId", 0);
        o.put("curIngMatchId", 0);
        o.put("teamLogo", t == null ? "" : t.teamLogo);
        o.put("teamLeader", t == null ? "" : t.teamLeader);
        o.put("teamName", t == null ? "" : t.teamName);
        return Response.json(o);
    }

    private static Response applyTeam(Request req, String qid) {
        Team t = team(req.param("applyTeamId"));
        if (t == null) {
            return result(1, "球队不存在");
        }
        if (teamOf(qid) != null) {
            return result(1, "您已经有所属球队");
        }
        if ("0".equals(t.verifyFlag)) {
            t.members.put(qid, new Member(qid, MEMBER));
            return result(10, "加入球队成功");
        }
        if (pendingRequest(t, qid) == null) {
            Message m = new Message(null, MSG_REQUEST_JOIN, t.teamId, qid,
                    name(qid) + "申请加入" + t.teamName, req.param("applyMessage"));
            requests().put(m.body.getString("msgId"), m);
        }
        return result(0, "申请已提交，请等待审核");
    }

    private static Response messageList(Request req, String qid) {
        List<JSONObject> mine = new ArrayList<>();
        for (Message m : requests().values()) {
            Member me = team(m.body.getString("teamId")).member(qid);
            if (me != null && me.role != MEMBER) {
                mine.add(m.body);
            }
        }
        for (Message m : StubServer.store().<Message>list("team.messages")) {
            if (m.to.equals(qid)) {
                mine.add(m.body);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("msgTime")).reversed());
        int total = mine.size();
        String cursor = req.param("cursor");
        if (!empty(cursor) && !"0".equals(cursor)) {
            long before = Long.parseLong(cursor);
            mine.removeIf(m -> m.getLongValue("msgTime") >= before);
        }
        int size = intParam(req, "pageSize", PAGE_SIZE);
        JSONObject o = new JSONObject();
        o.put("total", total);
        o.put("pages", (total + size - 1) / size);
        o.put("curPage", intParam(req, "curPage", 1));
        o.put("record", new JSONArray(new ArrayList<>(mine.subList(0, Math.min(size, mine.size())))));
        return Response.json(o);
    }

    private static Response confirmMsg(Request req, String qid) {
        Message m = requests().get(req.param("msgId"));
        if (m == null) {
            return result(1007, "该申请已过期");
        }
        Team t = team(m.body.getString("teamId"));
        Member me = t.member(qid);
        if (me == null || me.role == MEMBER) {
            return result(1, "您没有处理入队申请的权限");
        }
        requests().remove(req.param("msgId"));
        String applicant = m.body.getString("qid");
        if (teamOf(applicant) != null) {
            return result(1007, "该申请已过期");
        }
        if (!"1".equals(req.param("isPass"))) {
            return result(0, "已忽略该申请");
        }
        t.members.put(applicant, new Member(applicant, MEMBER));
        message(applicant, MSG_JOINED, t, "你已加入球队" + t.teamName);
        return result(0, "已同意" + name(applicant) + "加入球队");
    }

    private static Response dismiss(Request req, String qid) {
        Team t = team(req.param("teamId"));
        Member me = t == null ? null : t.member(qid);
        Member target = t == null ? null : t.member(req.param("qid"));
        if (target == null) {
            return result(1, "该队员已不在球队中");
        }
        if (me == null || me.role == MEMBER || target.role == LEADER || me.role == MANAGER && target.role != MEMBER) {
            return result(9999, "您的权限已变更");
        }
        t.members.remove(target.qid);
        message(target.qid, MSG_FIRED, t, "你已被移出球队" + t.teamName);
        return result(0, "已将" + name(target.qid) + "移出球队");
    }

    private static Response setAdmin(Request req, String qid) {
        Team t = team(req.param("teamId"));
        Member me = t == null ? null : t.member(qid);
        if (me == null || me.role != LEADER) {
            return result(1, "只有领队可以设置管理员");
        }
        List<String> admins = Arrays.asList(str(req.param("admin")).split("_"));
        for (Member m : t.members.values()) {
            if (m.role != LEADER) {
                m.role = admins.contains(m.qid) ? MANAGER : MEMBER;
            }
        }
        return result(0, "设置成功");
    }

    private static Response changePlayerInfo(Request req, String qid) {
        Team t = team(req.param("teamId"));
        Member me = t == null ? null : t.member(qid);
        Member target = t == null ? null : t.member(req.param("qid"));
        if (me == null || target == null) {
            return result(1, "该队员不在球队中");
        }
        boolean admin = req.param("admin") != null;
        if (me != target && (me.role == MEMBER || me.role == MANAGER && target.role != MEMBER)
                || admin && (me.role != LEADER || target.role == LEADER)) {
            return result(1, "您没有修改该队员资料的权限");
        }
        target.nickInTeam = str(req.param("nickInTeam"));
        if (admin) {
            target.role = "3".equals(req.param("admin")) ? MANAGER : MEMBER;
        }
        int number = intParam(req, "assignedNumber", -1);
        if (number == -2) {
            target.assignedNumber = "";
        } else if (number >= 0 && number < 100) {
            target.assignedNumber = String.valueOf(number);
        }
        int position = intParam(req, "assignedPosition", 0);
        if (position > 0 && position <= POSITIONS.length) {
            target.assignedPosition = POSITIONS[position - 1];
        }
        return result(0, "修改成功");
    }

    private static Response honourList(Request req, String qid) {
        Team t = team(req.param("teamId"));
        if (t == null) {
            return result(1, "球队不存在");
        }
        JSONObject value = page(sortedHonours(t), intParam(req, "curPage", 1), intParam(req, "pageSize", 20));
        value.put("role", role(t, qid));
        return Response.json(result(0, null, "xValue", value));
    }

    private static Response setHonour(Request req, JSONObject h, String done) {
        String time = str(req.param("honourTime"));
        if (time.matches("\\d{4}-\\d{2}")) {
            time += "-01";
        }
        if (!time.matches("\\d{4}-\\d{2}-\\d{2}") || empty(req.param("honourTitle"))) {
            return result(1, "描述或时间不能为空");
        }
        h.put("honourTime", time);
        h.put("honourTitle", req.param("honourTitle"));
        return result(0, done);
    }

    private interface TeamAction {
        Response act(Team t);
    }

    /** Runs the action when the caller manages the request's team (leader or manager). */
    private static Response manage(Request req, String qid, TeamAction action) {
        Team t = team(req.param("teamId"));
        Member m = t == null ? null : t.member(qid);
        return m == null || m.role == MEMBER ? result(1, "您没有管理该球队的权限") : action.act(t);
    }

    private static JSONObject honour(Team t, String honourId) {
        for (JSONObject h : t.honours) {
            if (h.getString("honourId").equals(honourId)) {
                return h;
            }
        }
        return null;
    }

    private static List<JSONObject> sortedHonours(Team t) {
        List<JSONObject> list = new ArrayList<>(t.honours);
        list.sort(Comparator.comparing((JSONObject h) -> h.getString("honourTime")).reversed());
        return list;
    }

    private static Message pendingRequest(Team t, String qid) {
        for (Message m : requests().values()) {
            if (m.body.getString("teamId").equals(t.teamId) && m.body.getString("qid").equals(qid)) {
                return m;
            }
        }
        return null;
    }

    private static void message(String to, int code, Team t, String content) {
        StubServer.store().<Message>list("team.messages").add(new Message(to, code, t.teamId, to, content, null));
    }

    /** A message to one member about an item of the team: the field (ftId or matchId) names it. */
    static void message(String to, int code, String teamId, String content, String field, String id) {
        Message m = new Message(to, code, teamId, to, content, null);
        m.body.put(field, id);
        StubServer.store().<Message>list("team.messages").add(m);
    }

    /** Message times in seconds, strictly increasing so that a time cursor pages without gaps. */
    private static long nextTime() {
        Map<String, Long> clock = StubServer.store().map("team.clock");
        long t = Math.max(System.currentTimeMillis() / 1000, clock.getOrDefault("last", 0L) + 1);
        clock.put("last", t);
        return t;
    }

    private static JSONObject teamJson(Team t, String viewer, boolean withHonours) {
        JSONObject o = new JSONObject();
        o.put("teamId", t.teamId);
        o.put("teamName", t.teamName);
        o.put("teamLogo", t.teamLogo);
        o.put("teamBirth", t.teamBirth);
        o.put("createTime", t.createTime);
        o.put("location", t.location);
        o.put("verifyFlag", t.verifyFlag);
        o.put("teamSlogan", t.teamSlogan);
        o.put("totalPlayers", String.valueOf(t.members.size()));
        o.put("virtualFlag", "0");
        o.put("teamLeader", t.teamLeader);
        o.put("totalMatches", 0);
        o.put("totalHonour", t.honours.size());
        o.put("totalComment", 0);
        o.put("familyPhoto", t.familyPhoto);
        int role = role(t, viewer);
        o.put("role", role);
        o.put("state", role != VISITOR ? 2 : viewer != null && pendingRequest(t, viewer) != null ? 1 : 0);
        o.put("mainTitle", t.teamName);
        o.put("subTitle", t.teamSlogan);
        o.put("teamUrl", "http://" + HOST + "/team/" + t.teamId);
        o.put("inviteMainTitle", "快来加入" + t.teamName);
        o.put("inviteSubTitle", t.teamSlogan);
        if (withHonours) {
            List<JSONObject> honours = sortedHonours(t);
            o.put("honour", honours.subList(0, Math.min(INFO_HONOURS, honours.size())));
        }
        return o;
    }

    private static List<JSONObject> teamsJson(List<Team> teams, String viewer) {
        List<JSONObject> list = new ArrayList<>();
        for (Team t : teams) {
            list.add(teamJson(t, viewer, false));
        }
        return list;
    }

    /** Leader first, then managers, then members, each in joining order. */
    private static JSONArray membersJson(Team t) {
        List<Member> members = t.getMemberList();
        members.sort(Comparator.comparingInt(m -> m.role == LEADER ? 0 : m.role == MANAGER ? 1 : 2));
        JSONArray list = new JSONArray();
        for (Member m : members) {
            JSONObject o = new JSONObject();
            o.put("qid", m.qid);
            o.put("userName", name(m.qid));
            o.put("imageUrl", imageUrl(m.qid));
            o.put("sex", AccountModule.account(m.qid) == null ? "" : str(AccountModule.account(m.qid).sex));
            o.put("role", m.role);
            o.put("nickInTeam", m.nickInTeam);
            o.put("assignedNumber", m.assignedNumber);
            o.put("assignedPosition", m.assignedPosition);
            list.add(o);
        }
        return list;
    }

    /** Players whose name or in-team nickname holds the word, in teams of the province (any when empty). */
    private static List<Object> players(String word, String province) {
        List<Object> list = new ArrayList<>();
        for (Team t : search(null, province)) {
            for (Object o : membersJson(t)) {
                JSONObject m = (JSONObject) o;
                if (empty(word) || m.getString("userName").contains(word) || m.getString("nickInTeam").contains(word)) {
                    m.put("teamId", t.teamId);
                    m.put("teamName", t.teamName);
                    m.put("teamLogo", t.teamLogo);
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static int role(Team t, String qid) {
        Member m = qid == null ? null : t.member(qid);
        return m == null ? VISITOR : m.role;
    }

    /** Teams other than the user's own, newest first. */
    private static List<Team> others(String qid) {
        List<Team> list = new ArrayList<>();
        for (Team t : teams()) {
            if (qid == null || t.member(qid) == null) {
                list.add(0, t);
            }
        }
        return list;
    }

    /** Teams whose name holds the word (any when empty) in the province (any when null), newest first. */
    private static List<Team> search(String word, String province) {
        List<Team> list = new ArrayList<>();
        for (Team t : teams()) {
            if ((empty(word) || t.teamName.contains(word))
                    && (empty(province) || t.location.startsWith(province + "_"))) {
                list.add(0, t);
            }
        }
        return list;
    }

    private static JSONObject page(List<?> items, int curPage, int size) {
        int from = Math.min(items.size(), Math.max(0, (curPage - 1) * size));
        JSONObject o = new JSONObject();
        o.put("curPage", curPage);
        o.put("pages", (items.size() + size - 1) / size);
        o.put("total", items.size());
        o.put("record", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
        return o;
    }

    private static Collection<Team> teams() {
        return StubServer.store().<String, Team>map("teams").values();
    }

    private static Map<String, Message> requests() {
        return StubServer.store().map("team.requests");
    }

    private static String name(String qid) {
        AccountModule.Account a = AccountModule.account(qid);
        return a == null || empty(a.username) ? qid : a.username;
    }

    private static String imageUrl(String qid) {
        AccountModule.Account a = AccountModule.account(qid);
        return a == null ? "" : str(a.imageUrl);
    }

    private static Response result(int code, String message) {
        return Response.json(result(code, message, null, null));
    }

    private static JSONObject result(int code, String message, String key, Object value) {
        JSONObject o = new JSONObject();
        o.put("xCode", code);
        if (message != null) {
            o.put("xMessage", message);
        }
        if (key != null) {
            o.put(key, value);
        }
        return o;
    }

    private static int intParam(Request req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
