/*
 * Routes each finance path through one of two gates. read checks only the session and team
 * membership. write also spends the post token, removing it from the map before the manager check,
 * and then needs a leader or manager role. Balances, totals and the public account are not stored:
 * every request recomputes them by summing over the team's items from teamItems, newest genTime
 * first. An edit builds a fresh Item in place of the old one under the same ftId, and add carries
 * over each member's fpId from the old entries so payFinance can still find them. Amounts are
 * parsed by tenths, which gives -1 on unreadable text, so a bad amount fails the checks in save.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the team-finance part of the app server (www.appserver.example, /qiubanteam/...
 * and /qiubanplayer/...): income items (type 1: a fee per member, inType 1, or another income of
 * the team, inType 2) and expense items (type 2) with their members' amounts; the public account,
 * each member's balance and the team's totals, computed from the items and the confirmed
 * payments; the change log of every creation, edit, deletion and payment.
 * <p>
 * <p>
 * Money is kept in tenths (the app sends and shows one decimal). A paid fee adds its amount to
 * the member's balance; an unpaid one counts once the leader confirms it (payFinance). Another
 * income adds to the public account. An expense takes its public part from the public account and
 * each member's share from that member's balance. Writes need a manager's session and a post
 * token from the account stand-in's /Account/getPostToken (store map "post-tokens", token to the
 * qid it was issued to), used once. Sessions and teams are read as MatchManageModule describes.
 * Items live in store map "finance.items" (ftId to Item), members from outside the team in
 * "finance.virtual" (vpId to {teamId, nickInTeam}), the change log in list "finance.log". A new
 * item sends its other members a team message (TeamModule).
 */
public final class FinanceModule implements StubServer.Module {

    private static final String PUBLIC_ACCOUNT = "公共账户";
    private static final String MEMBER_ACCOUNT = "球员账户";
    private static final String COMBINED_ACCOUNT = "组合账户";

    /** One member's part of an item: a team member (qid) or an outside member (vpId). */
    public static final class Entry {
        public String fpId;
        public String qid;
        public String vpId;
        public String nickInTeam;
        public long amount;
        /** 1 paid, 2 unpaid. */
        public int status;

        String key() {
            return qid != null ? qid : vpId;
        }
    }

    public static final class Item {
        public String ftId;
        public String teamId;
        public int type;
        public int inType;
        /** Fee per member (type 1, inType 1). */
        public long avg;
        /** Other income, or the whole expense. */
        public long total;
        /** The public account's part of an expense. */
        public long pub;
        public String genTime;
        public String memo;
        public final List<Entry> entries = new ArrayList<>();

        boolean fee() {
            return type == 1 && inType == 1;
        }

        /** Signed change of the member's balance by this item. */
        long effect(String key) {
            long sum = 0;
            for (Entry e : entries) {
                if (e.key().equals(key)) {
                    sum += type == 2 ? -e.amount : fee() && e.status == 1 ? e.amount : 0;
                }
            }
            return sum;
        }

        long paid(int status) {
            long sum = 0;
            for (Entry e : entries) {
                sum += e.status == status ? e.amount : 0;
            }
            return sum;
        }

        int count(int status) {
            int n = 0;
            for (Entry e : entries) {
                n += e.status == status ? 1 : 0;
            }
            return n;
        }

        long income() {
            return type != 1 ? 0 : fee() ? paid(1) : total;
        }

        String accountType() {
            if (type == 1) {
                return fee() ? MEMBER_ACCOUNT : PUBLIC_ACCOUNT;
            }
            return pub == total ? PUBLIC_ACCOUNT : pub == 0 ? MEMBER_ACCOUNT : COMBINED_ACCOUNT;
        }
    }

    @Override
    public void register(StubServer server) {
        route("/qiubanteam/getTeamAccount", req -> read(req, (teamId, qid) -> MatchManageModule.value(header(teamId))));
        route("/qiubanteam/getTeamFinanceList", req -> read(req, (teamId, qid) -> list(req, teamId)));
        route("/qiubanteam/getTeamFinanceDetail", req -> read(req, (teamId, qid) -> detail(req, teamId, qid)));
        route("/qiubanteam/getTeamStatPlayers", req -> read(req, (teamId, qid) -> selMembers(req, teamId)));
        route("/qiubanteam/getTeamBalanceList", req -> read(req, (teamId, qid) -> balances(req, teamId)));
        route("/qiubanteam/getTeamFinanceLog", req -> read(req, (teamId, qid) -> log(req, teamId)));
        route("/qiubanplayer/getPlayerAccount", req -> read(req, (teamId, qid) -> playerAccount(teamId, qid)));
        route("/qiubanplayer/getPlayerFinanceList", req -> read(req, (teamId, qid) -> playerList(req, teamId, qid)));
        route("/qiubanteam/addFinance", req -> write(req, (teamId, qid) -> save(req, teamId, qid, null)));
        route("/qiubanteam/editFinance", req -> write(req, (teamId, qid) -> edit(req, teamId, qid)));
        route("/qiubanteam/delFinance", req -> write(req, (teamId, qid) -> delete(req, teamId, qid)));
        route("/qiubanteam/payFinance", req -> write(req, (teamId, qid) -> pay(req, teamId, qid)));
    }

    private interface TeamHandler {
        Response handle(String teamId, String qid);
    }

    private static void route(String path, StubServer.Handler h) {
        StubServer.route(MatchManageModule.HOST, path, h);
    }

    /** A member of the team reads its accounts. */
    private static Response read(Request req, TeamHandler h) {
        String qid = MatchManageModule.sessionQid(req);
        if (qid == null) {
            return AccountModule.expired();
        }
        String teamId = req.param("teamId");
        JSONObject team = MatchManageModule.team(teamId);
        if (MatchManageModule.role(team, qid) == MatchManageModule.VISITOR) {
            return MatchManageModule.result(1007, "您不是该球队的成员");
        }
        return h.handle(teamId, qid);
    }

    /** A leader or manager changes the accounts, once per post token. */
    private static Response write(Request req, TeamHandler h) {
        String qid = MatchManageModule.sessionQid(req);
        if (qid == null) {
            return AccountModule.expired();
        }
        if (!qid.equals(StubServer.store().<String, String>map("post-tokens").remove(String.valueOf(req.param("token"))))) {
            return MatchManageModule.result(1106, "请求已失效，请刷新后重试");
        }
        String teamId = req.param("teamId");
        if (!MatchManageModule.isManager(MatchManageModule.role(MatchManageModule.team(teamId), qid))) {
            return MatchManageModule.result(2, "只有队长或管理员可以管理财务");
        }
        return h.handle(teamId, qid);
    }

    private static Map<String, Item> items() {
        return StubServer.store().map("finance.items");
    }

    private static Map<String, JSONObject> virtual() {
        return StubServer.store().map("finance.virtual");
    }

    private static List<Item> teamItems(String teamId, String type) {
        List<Item> list = new ArrayList<>();
        for (Item item : items().values()) {
            if (item.teamId.equals(teamId) && (type == null || type.isEmpty() || type.equals(String.valueOf(item.type)))) {
                list.add(item);
            }
        }
        list.sort(Comparator.comparing((Item i) -> i.genTime).thenComparing(i -> Long.parseLong(i.ftId)).reversed());
        return list;
    }

    static String money(long tenths) {
        return String.format(Locale.ROOT, "%.1f", tenths / 10.0);
    }

    private static long tenths(String s) {
        try {
            return Math.round(Math.abs(Double.parseDouble(s.trim())) * 10);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static long balance(String teamId, String key) {
        long sum = 0;
        for (Item item : teamItems(teamId, null)) {
            sum += item.effect(key);
        }
        return sum;
    }

    static long pubBalance(String teamId) {
        long sum = 0;
        for (Item item : teamItems(teamId, null)) {
            sum += item.type == 2 ? -item.pub : item.fee() ? 0 : item.total;
        }
        return sum;
    }

    private static JSONObject header(String teamId) {
        long income = 0;
        long outlay = 0;
        for (Item item : teamItems(teamId, null)) {
            income += item.income();
            outlay += item.type == 2 ? item.total : 0;
        }
        JSONObject h = new JSONObject(true);
        h.put("balance", money(income - outlay));
        h.put("income", money(income));
        h.put("outlay", money(outlay));
        return h;
    }

    /** Team members, then outside members of the team, as {qid or vpId, nickInTeam, imageUrl}. */
    private static List<JSONObject> accounts(String teamId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : MatchManageModule.members(MatchManageModule.team(teamId))) {
            JSONObject a = new JSONObject(true);
            a.put("qid", m.getString("qid"));
            String nick = MatchManageModule.str(m.get("nickInTeam"));
            a.put("nickInTeam", nick.isEmpty() ? MatchManageModule.str(m.get("userName")) : nick);
            a.put("imageUrl", MatchManageModule.str(m.get("imageUrl")));
            list.add(a);
        }
        for (Map.Entry<String, JSONObject> v : virtual().entrySet()) {
            if (v.getValue().getString("teamId").equals(teamId)) {
                JSONObject a = new JSONObject(true);
                a.put("vpId", v.getKey());
                a.put("nickInTeam", v.getValue().getString("nickInTeam"));
                a.put("imageUrl", "");
                list.add(a);
            }
        }
        return list;
    }

    private static String key(JSONObject account) {
        return account.containsKey("qid") ? account.getString("qid") : account.getString("vpId");
    }

    private static String nick(String teamId, String qid) {
        for (JSONObject a : accounts(teamId)) {
            if (key(a).equals(qid)) {
                return a.getString("nickInTeam");
            }
        }
        return qid;
    }

    private static String signed(Item item, long tenths) {
        return (item.type == 2 && tenths != 0 ? "-" : "") + money(tenths);
    }

    private static Response list(Request req, String teamId) {
        List<JSONObject> records = new ArrayList<>();
        for (Item item : teamItems(teamId, req.param("type"))) {
            JSONObject r = new JSONObject(true);
            r.put("ftId", item.ftId);
            r.put("teamId", teamId);
            r.put("type", item.type);
            r.put("inType", item.inType);
            r.put("memo", item.memo);
            r.put("genTime", item.genTime);
            r.put("amount", signed(item, item.type == 2 ? item.total : item.income()));
            r.put("unpayAmount", money(item.fee() ? item.paid(2) : 0));
            r.put("accountType", item.accountType());
            r.put("status", item.count(2) > 0 ? 2 : 1);
            records.add(r);
        }
        return MatchManageModule.value(MatchManageModule.page(records, req));
    }

    private static JSONObject pubAccount(String teamId) {
        JSONObject team = MatchManageModule.team(teamId);
        JSONObject p = new JSONObject(true);
        p.put("pubLogo", MatchManageModule.str(team.get("teamLogo")));
        p.put("pubBalance", money(pubBalance(teamId)));
        p.put("pubName", PUBLIC_ACCOUNT);
        return p;
    }

    private static Response detail(Request req, String teamId, String qid) {
        Item item = items().get(req.param("ftId"));
        if (item == null || !item.teamId.equals(teamId)) {
            return MatchManageModule.result(1007, "该条记录已被删除");
        }
        JSONObject v = pubAccount(teamId);
        v.put("payNum", item.count(1));
        v.put("unpayNum", item.count(2));
        v.put("pubAmount", signed(item, item.type == 2 ? item.pub : item.fee() ? 0 : item.total));
        v.put("avgAmount", money(item.avg));
        v.put("totalAmount", signed(item, item.type == 2 ? item.total : item.income()));
        v.put("unpayAmount", money(item.fee() ? item.paid(2) : 0));
        v.put("accountType", item.accountType());
        v.put("type", item.type);
        v.put("genTime", item.genTime);
        v.put("inType", item.inType);
        v.put("memo", item.memo);
        v.put("ftId", item.ftId);
        v.put("teamId", teamId);
        v.put("role", MatchManageModule.role(MatchManageModule.team(teamId), qid));
        List<JSONObject> detail = new ArrayList<>();
        for (Entry e : item.entries) {
            JSONObject d = new JSONObject(true);
            d.put("fpId", e.fpId);
            d.put("qid", e.qid);
            d.put("vpId", e.vpId);
            d.put("nickInTeam", e.nickInTeam);
            d.put("status", e.status);
            d.put("balance", money(balance(teamId, e.key())));
            d.put("curAmount", signed(item, e.amount));
            d.put("imageUrl", e.qid == null ? "" : imageUrl(teamId, e.qid));
            detail.add(d);
        }
        v.put("detail", detail);
        return MatchManageModule.value(v);
    }

    private static String imageUrl(String teamId, String qid) {
        for (JSONObject a : accounts(teamId)) {
            if (key(a).equals(qid)) {
                return a.getString("imageUrl");
            }
        }
        return "";
    }

    /** Every account of the team, with its part in the item ftId (status 0 when it has none). */
    private static Response selMembers(Request req, String teamId) {
        Item item = items().get(MatchManageModule.str(req.param("ftId")));
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject a : accounts(teamId)) {
            Entry part = null;
            for (Entry e : item == null ? new ArrayList<Entry>() : item.entries) {
                part = e.key().equals(key(a)) ? e : part;
            }
            JSONObject r = new JSONObject(true);
            r.putAll(a);
            r.put("fpId", part == null ? null : part.fpId);
            r.put("status", part == null ? 0 : part.status);
            r.put("curAmount", part == null ? "0.0" : signed(item, part.amount));
            r.put("balance", money(balance(teamId, key(a))));
            records.add(r);
        }
        JSONObject v = MatchManageModule.page(records, req, 20);
        JSONObject pub = pubAccount(teamId);
        pub.put("pubAmount", item == null || item.type != 2 ? "0.0" : signed(item, item.pub));
        v.put("pubAccount", pub);
        return MatchManageModule.value(v);
    }

    private static Response balances(Request req, String teamId) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject a : accounts(teamId)) {
            JSONObject r = new JSONObject(true);
            r.putAll(a);
            r.put("teamId", teamId);
            r.put("balance", money(balance(teamId, key(a))));
            records.add(r);
        }
        JSONObject v = MatchManageModule.page(records, req);
        v.put("pubAccount", pubAccount(teamId));
        return MatchManageModule.value(v);
    }

    private static List<JSONObject> logs() {
        return StubServer.store().list("finance.log");
    }

    private static void log(Item item, String qid, String text) {
        JSONObject l = new JSONObject(true);
        l.put("ftId", item.ftId);
        l.put("teamId", item.teamId);
        l.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        l.put("msgContent", nick(item.teamId, qid) + text);
        logs().add(l);
    }

    private static Response log(Request req, String teamId) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject l : logs()) {
            if (l.getString("teamId").equals(teamId) && l.getString("ftId").equals(req.param("ftId"))) {
                JSONObject r = new JSONObject(true);
                r.put("createTime", l.get("createTime"));
                r.put("msgContent", l.get("msgContent"));
                records.add(0, r);
            }
        }
        return MatchManageModule.value(MatchManageModule.page(records, req, 20));
    }

    private static Response playerAccount(String teamId, String qid) {
        long income = 0;
        long outlay = 0;
        for (Item item : teamItems(teamId, null)) {
            long effect = item.effect(qid);
            income += effect > 0 ? effect : 0;
            outlay += effect < 0 ? -effect : 0;
        }
        JSONObject h = new JSONObject(true);
        h.put("balance", money(income - outlay));
        h.put("income", money(income));
        h.put("outlay", money(outlay));
        return MatchManageModule.value(h);
    }

    private static Response playerList(Request req, String teamId, String qid) {
        List<JSONObject> records = new ArrayList<>();
        for (Item item : teamItems(teamId, req.param("type"))) {
            for (Entry e : item.entries) {
                if (e.key().equals(qid)) {
                    JSONObject r = new JSONObject(true);
                    r.put("ftId", item.ftId);
                    r.put("teamId", teamId);
                    r.put("type", item.type);
                    r.put("amount", signed(item, e.amount));
                    r.put("genTime", item.genTime);
                    r.put("memo", item.memo);
                    r.put("status", e.status);
                    records.add(r);
                }
            }
        }
        return MatchManageModule.value(MatchManageModule.page(records, req));
    }

    // ---- writes ----

    private static Response edit(Request req, String teamId, String qid) {
        Item old = items().get(MatchManageModule.str(req.param("ftId")));
        if (old == null || !old.teamId.equals(teamId)) {
            return MatchManageModule.result(1007, "该条记录已被删除");
        }
        return save(req, teamId, qid, old);
    }

    /** Adds an item (old == null) or replaces the fields and members of old. */
    private static Response save(Request req, String teamId, String qid, Item old) {
        Item item = new Item();
        item.teamId = teamId;
        item.type = old != null ? old.type : MatchManageModule.intParam(req, "type", 0);
        item.inType = old != null ? old.inType : item.type == 1 ? MatchManageModule.intParam(req, "inType", 0) : 0;
        item.genTime = MatchManageModule.str(req.param("genTime"));
        item.memo = MatchManageModule.str(req.param("memo"));
        if (item.type != 1 && item.type != 2 || item.type == 1 && item.inType != 1 && item.inType != 2) {
            return MatchManageModule.result(3, "收支类型错误");
        }
        if (item.memo.isEmpty() || item.genTime.isEmpty()) {
            return MatchManageModule.result(3, "请填写说明和时间");
        }
        String error = readEntries(req, item, old);
        if (error != null) {
            return MatchManageModule.result(3, error);
        }
        if (item.fee()) {
            item.avg = tenths(MatchManageModule.str(req.param("avgAmount")));
            if (item.avg <= 0 || item.entries.isEmpty()) {
                return MatchManageModule.result(3, "请填写人均金额并至少选择一名成员");
            }
        } else {
            item.total = tenths(MatchManageModule.str(req.param("totalAmount")));
            item.pub = item.type == 2 ? tenths(MatchManageModule.str(req.param("amount"))) : item.total;
            long shares = item.paid(1) + item.paid(2);
            if (item.total <= 0 || item.pub < 0 || item.type == 1 && !item.entries.isEmpty()
                    || item.type == 2 && item.pub + shares != item.total) {
                return MatchManageModule.result(3, "金额与分摊金额不一致");
            }
        }
        if (old == null) {
            item.ftId = String.valueOf(StubServer.store().nextId("finance.item"));
            items().put(item.ftId, item);
            log(item, qid, "创建了" + (item.type == 1 ? "收入" : "支出") + "“" + item.memo + "”，金额"
                    + money(item.fee() ? item.avg * item.entries.size() : item.total));
            for (Entry e : item.entries) {
                if (e.qid != null && !e.qid.equals(qid)) {
                    TeamModule.message(e.qid, TeamModule.MSG_FINANCE, teamId, "球队" + (item.type == 1 ? "收入" : "支出")
                            + "“" + item.memo + "”：你的金额" + money(e.amount), "ftId", item.ftId);
                }
            }
        } else {
            item.ftId = old.ftId;
            items().put(item.ftId, item);
            log(item, qid, "修改了记录：" + changes(old, item));
        }
        JSONObject v = new JSONObject(true);
        v.put("ftId", item.ftId);
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", old == null ? "添加成功" : "修改成功");
        o.put("xValue", v);
        return Response.json(o);
    }

    /** payQidsInfo/unpayQidsInfo ("qid_amount;...") and payNamesInfo/unpayNamesInfo ([{amount, nickInTeam, vpId}]). */
    private static String readEntries(Request req, Item item, Item old) {
        for (int status = 1; status <= 2; status++) {
            String prefix = status == 1 ? "pay" : "unpay";
            for (String part : MatchManageModule.str(req.param(prefix + "QidsInfo")).split(";")) {
                if (part.isEmpty()) {
                    continue;
                }
                int cut = part.lastIndexOf('_');
                String qid = cut < 0 ? part : part.substring(0, cut);
                if (MatchManageModule.member(MatchManageModule.team(item.teamId), qid) == null) {
                    return "成员不在球队中";
                }
                Entry e = new Entry();
                e.qid = qid;
                e.nickInTeam = nick(item.teamId, qid);
                if (!add(item, old, e, cut < 0 ? "" : part.substring(cut + 1), status)) {
                    return "金额错误";
                }
            }
            JSONArray outers;
            try {
                outers = JSON.parseArray(MatchManageModule.str(req.param(prefix + "NamesInfo")));
            } catch (JSONException ex) {
                return "外部成员数据错误";
            }
            for (int i = 0; outers != null && i < outers.size(); i++) {
                JSONObject o = outers.getJSONObject(i);
                Entry e = new Entry();
                e.nickInTeam = MatchManageModule.str(o.get("nickInTeam")).trim();
                e.vpId = o.getString("vpId");
                if (e.nickInTeam.isEmpty() || e.vpId != null && !virtual().containsKey(e.vpId)) {
                    return "外部成员数据错误";
                }
                if (e.vpId == null) {
                    e.vpId = "vpId_" + StubServer.store().nextId("finance.virtual");
                    JSONObject v = new JSONObject(true);
                    v.put("teamId", item.teamId);
                    v.put("nickInTeam", e.nickInTeam);
                    virtual().put(e.vpId, v);
                }
                if (!add(item, old, e, MatchManageModule.str(o.get("amount")), status)) {
                    return "金额错误";
                }
            }
        }
        return null;
    }

    /** Adds the entry with its amount, keeping the fpId it had in the old item. */
    private static boolean add(Item item, Item old, Entry e, String amount, int status) {
        e.amount = tenths(amount);
        e.status = status;
        for (Entry o : old == null ? new ArrayList<Entry>() : old.entries) {
            e.fpId = o.key().equals(e.key()) ? o.fpId : e.fpId;
        }
        if (e.fpId == null) {
            e.fpId = String.valueOf(StubServer.store().nextId("finance.part"));
        }
        item.entries.add(e);
        return e.amount >= 0;
    }

    private static String changes(Item old, Item now) {
        List<String> c = new ArrayList<>();
        if (old.avg != now.avg) {
            c.add("人均金额 " + money(old.avg) + " 改为 " + money(now.avg));
        }
        if (old.total != now.total) {
            c.add("总金额 " + money(old.total) + " 改为 " + money(now.total));
        }
        if (old.pub != now.pub && now.type == 2) {
            c.add("公共账户支出 " + money(old.pub) + " 改为 " + money(now.pub));
        }
        Map<String, String> before = new LinkedHashMap<>();
        for (Entry e : old.entries) {
            before.put(e.key(), e.nickInTeam + " " + money(e.amount) + (e.status == 2 ? "（未付）" : ""));
        }
        Map<String, String> after = new LinkedHashMap<>();
        for (Entry e : now.entries) {
            after.put(e.key(), e.nickInTeam + " " + money(e.amount) + (e.status == 2 ? "（未付）" : ""));
        }
        if (!before.equals(after)) {
            c.add("成员 " + String.join("、", before.values()) + " 改为 " + String.join("、", after.values()));
        }
        if (!old.memo.equals(now.memo)) {
            c.add("说明 “" + old.memo + "” 改为 “" + now.memo + "”");
        }
        if (!old.genTime.equals(now.genTime)) {
            c.add("时间 " + old.genTime + " 改为 " + now.genTime);
        }
        return c.isEmpty() ? "无变化" : String.join("；", c);
    }

    private static Response delete(Request req, String teamId, String qid) {
        Item item = items().get(MatchManageModule.str(req.param("ftId")));
        if (item == null || !item.teamId.equals(teamId)) {
            return MatchManageModule.result(1007, "该条记录已被删除");
        }
        items().remove(item.ftId);
        log(item, qid, "删除了" + (item.type == 1 ? "收入" : "支出") + "“" + item.memo + "”");
        JSONObject o = new JSONObject(true);
        o.put("xCode", 0);
        o.put("xMessage", "删除成功");
        o.put("xValue", header(teamId));
        return Response.json(o);
    }

    private static Response pay(Request req, String teamId, String qid) {
        for (Item item : teamItems(teamId, null)) {
            for (Entry e : item.entries) {
                if (e.fpId.equals(req.param("fpId"))) {
                    if (!item.fee() || e.status != 2) {
                        return MatchManageModule.result(3, "该成员没有待收款项");
                    }
                    e.status = 1;
                    log(item, qid, "确认收到" + e.nickInTeam + "的付款" + money(e.amount));
                    return MatchManageModule.result(0, "确认收款成功");
                }
            }
        }
        return MatchManageModule.result(1007, "该条记录已被删除");
    }
}
