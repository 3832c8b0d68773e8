/*
 * Registers handlers on three hosts with StubServer.route, wrapping each in read or write: both
 * resolve the caller from the session store and answer an unknown session with
 * AccountModule.expired(), and write also turns away anonymous callers with code 1003. Handlers
 * that act on a named post go through onPost, which opens parad with that route's key and then
 * looks the post up with post(), so a deleted post, or a team post hidden from a non-member, gets
 * 2108 before the handler runs. All state lives in StubServer.store() maps and lists shared across
 * requests, and most lists are cut by page() from start and count, 20 per page by default. The Me
 * tab counters compare reply and like times with read marks that the replies, likes and
 * team-interaction lists set for the caller, so reading a list clears its count until newer items
 * arrive.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stands in for the comment server (comment.lottery.example: the team posts of /Team/* and the
 * social channels' posts of /Comment/*), the follow server (www.lottery.example /Account/*: follow,
 * unfollow, following and fans lists, personal page info), the own-info call of the account host
 * (www.sportsapp.example /Account/userInfo, the Me tab's counters) and the saved-news calls
 * (/qiubannewsapp/getToken, getFavoriteList and the favourite action of api.ServerUri).
 * Posts carry text and uploaded pictures (a thumbnail is made of each), replies and replies to
 * replies (a reply naming "@user" also reaches that user), likes, pins (team managers), deletes
 * and reports. Writes come DES-packed in "parad" (utils/StringUtil.getParard with the key each
 * model passes; signatures are not checked). The user is the one of the session (Cookie T, else
 * ct, looked up in the store map "sessions" of the account stand-in); names, avatars and sex come
 * from its "accounts". Team roles and in-team nicknames are read from the team stand-in's store
 * map "teams" (teamId to an object with public "members": qid to an object with public int "role"
 * and String "nickInTeam"). Channels come from stubs/server/data/posts.json ("posts.channels");
 * posts live in "posts" (pid to Post), pictures in "posts.pictures", reports in the list
 * "posts.reports", follows in the list "follows", read marks in "posts.read", saved news in
 * "favorites" (qid to records) and their one-time tokens in "favorite-tokens".
 */
public final class PostsModule implements StubServer.Module {

    static final String CMT = "comment.lottery.example";
    static final String LOT = "www.lottery.example";
    static final String MOB = "www.sportsapp.example";

    /** getParard keys: model.forum (reply, delete, pin); group PostModel, AttentionModel, DeletePostModel; group ReplyModel. */
    private static final String TEAM_KEY = "PARD_KEY";
    private static final String GROUP_KEY = "PARAD_KEY_PLACEHOLDER";
    private static final String WALLET_KEY = "YOUR_WALLET_PARAD_KEY";

    private static final int OK = 9999;
    private static final int NOT_LOGGED_IN = 1003;
    private static final int NO_RIGHT = 2103;
    private static final int NOT_MEMBER = 2104;
    private static final int EMPTY = 2101;
    private static final int DELETED = 2108;
    private static final int STALE = 1106;
    private static final int PICTURE_TOO_BIG = 1101;
    private static final int PICTURE_BAD = 1110;
    private static final int FOLLOWED = 248;
    private static final int NOT_FOLLOWED = 250;
    private static final int FOLLOW_SELF = 251;

    private static final int LEADER = 1;
    private static final int MANAGER = 3;
    private static final int MEMBER = 0;
    private static final int VISITOR = 2;
    /** Team posts: type "1" pinned. Channel posts: 1 pinned, 2 notice. */
    private static final int PINNED = 1;
    /** DynamicMessageItem types: a reply to the post, a reply to a reply, a like. */
    private static final int REPLY = 1;
    private static final int REPLY_TO_REPLY = 2;
    private static final int LIKE = 3;

    private static final int PAGE = 20;
    private static final int LIKE_AVATARS = 20;
    private static final int FAVORITES_PAGE = 10;
    private static final int MAX_PICTURE = 10 * 1024 * 1024;
    private static final int THUMB = 240;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A post of a channel (gid) or of a team (teamId). */
    static final class Post {
        final String pid;
        final String qid;
        final String gid;
        final String teamId;
        final String content;
        final List<Picture> pictures;
        final long time;
        /** Team: 1 only for members. */
        final int show;
        int type;
        long lastReply;
        boolean deleted;
        /** qid to the time of the like, in order. */
        final Map<String, Long> likes = new LinkedHashMap<>();
        /** In floor order, deleted ones kept. */
        final List<Reply> replies = new ArrayList<>();

        Post(String qid, String gid, String teamId, String content, List<Picture> pictures, int show) {
            this.pid = String.valueOf(StubServer.store().nextId("post"));
            this.qid = qid;
            this.gid = gid;
            this.teamId = teamId;
            this.content = content;
            this.pictures = pictures;
            this.show = show;
            this.time = System.currentTimeMillis();
            this.lastReply = time;
        }

        List<Reply> live() {
            List<Reply> live = new ArrayList<>();
            for (Reply r : replies) {
                if (!r.deleted) {
                    live.add(r);
                }
            }
            return live;
        }
    }

    /** A reply to a post, or to another reply of it. */
    static final class Reply {
        final String mid;
        final Post post;
        final String qid;
        final String content;
        final Reply to;
        final int layer;
        final long time = System.currentTimeMillis();
        boolean deleted;

        Reply(Post post, String qid, String content, Reply to) {
            this.mid = String.valueOf(StubServer.store().nextId("reply"));
            this.post = post;
            this.qid = qid;
            this.content = content;
            this.to = to;
            this.layer = post.replies.size() + 1;
        }
    }

    /** An uploaded picture and its thumbnail. */
    static final class Picture {
        final String id = String.valueOf(StubServer.store().nextId("picture"));
        final String owner;
        final String url;
        final String thumb;

        Picture(String owner, String url, String thumb) {
            this.owner = owner;
            this.url = url;
            this.thumb = thumb;
        }
    }

    /** qid follows who, since when. */
    static final class Follow {
        final long id = StubServer.store().nextId("follow");
        final String from;
        final String to;

        Follow(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }

    private interface UserHandler {
        Response handle(Request req, String qid) throws Exception;
    }

    private interface PostHandler {
        Response handle(Map<String, String> f, Post p, String qid);
    }

    @Override
    public void register(StubServer server) {
        StubServer.store().seed(PostsModule::seedChannels);
        // team posts
        read(CMT, "/Team/getPostsList", PostsModule::teamPosts);
        read(CMT, "/Team/getPostsInfo", PostsModule::teamPostInfo);
        read(CMT, "/Team/getMsgByPid", (req, me) -> replies(req, me, true));
        read(CMT, "/Team/getLikeList", PostsModule::likeList);
        write(CMT, "/Team/getMsgList", PostsModule::teamInteractions);
        write(CMT, "/Team/uploadPicture", PostsModule::upload);
        write(CMT, "/Team/addPosts", (req, me) -> addPost(req, me, true));
        write(CMT, "/Team/likeIt", PostsModule::like);
        write(CMT, "/Team/addMsg", onPost(TEAM_KEY, (f, p, me) -> addReply(f, p, me, true)));
        write(CMT, "/Team/delMsg", onPost(TEAM_KEY, PostsModule::deleteReply));
        write(CMT, "/Team/delPosts", onPost(TEAM_KEY, PostsModule::deletePost));
        write(CMT, "/Team/topPosts", onPost(TEAM_KEY, PostsModule::pin));
        // channel posts
        read(CMT, "/Comment/getGroupsList", (req, me) -> channelInfo(req.param("gid")));
        read(CMT, "/Comment/getPostsList", PostsModule::channelPosts);
        read(CMT, "/Comment/getHotList", PostsModule::hotPosts);
        read(CMT, "/Comment/getUserPostsList", PostsModule::userPosts);
        read(CMT, "/Comment/getPostsInfo", PostsModule::channelPostInfo);
        read(CMT, "/Comment/getMsgByPid", (req, me) -> replies(req, me, false));
        write(CMT, "/Comment/getRMsgList", PostsModule::repliesToMe);
        write(CMT, "/Comment/getSupportNotifyList", PostsModule::likesToMe);
        write(CMT, "/Comment/getMsgNum", PostsModule::counters);
        write(CMT, "/Comment/uploadPicture", PostsModule::upload);
        write(CMT, "/Comment/addPosts", (req, me) -> addPost(req, me, false));
        write(CMT, "/Comment/postsLike", PostsModule::like);
        write(CMT, "/Comment/addMsg", onPost(WALLET_KEY, (f, p, me) -> addReply(f, p, me, false)));
        write(CMT, "/Comment/delMsg", onPost(GROUP_KEY, PostsModule::deleteReply));
        write(CMT, "/Comment/delPosts", onPost(GROUP_KEY, PostsModule::deletePost));
        // follows and personal pages
        read(LOT, "/Account/userInfo", (req, me) -> userInfo(empty(req.param("userid")) ? me : req.param("userid"), me));
        write(LOT, "/Account/addrec", (req, me) -> follow(req, me, true));
        write(LOT, "/Account/cancel", (req, me) -> follow(req, me, false));
        read(LOT, "/Account/list", (req, me) -> followList(req, me, true));
        read(LOT, "/Account/fans", (req, me) -> followList(req, me, false));
        // saved news
        read(MOB, "/qiubannewsapp/getToken", PostsModule::favoriteToken);
        StubServer.route(MOB, "/qiubannewsapp/getFavoriteList", PostsModule::favorites);
        write(MOB, "/qiubannewsapp/favorite", PostsModule::favorite);
    }

    // ---- sessions, accounts, teams

    /** The caller's qid: null when anonymous, "" when the session is unknown. */
    private static String caller(Request req) {
        String t = !empty(req.cookie("T")) ? req.cookie("T") : req.param("ct");
        if (empty(t)) {
            return null;
        }
        String qid = StubServer.store().<String, String>map("sessions").get(t);
        return qid == null ? "" : qid;
    }

    /** A route open to anonymous callers (me is null). */
    private static void read(String host, String path, UserHandler h) {
        StubServer.route(host, path, req -> {
            String me = caller(req);
            return "".equals(me) ? AccountModule.expired() : h.handle(req, me);
        });
    }

    /** A route for logged-in callers only. */
    private static void write(String host, String path, UserHandler h) {
        StubServer.route(host, path, req -> {
            String me = caller(req);
            return me == null ? result(NOT_LOGGED_IN, "请先登录") : "".equals(me) ? AccountModule.expired()
                    : h.handle(req, me);
        });
    }

    private static String name(String qid) {
        AccountModule.Account a = AccountModule.account(qid);
        return a == null ? qid : a.username;
    }

    private static String avatar(String qid) {
        AccountModule.Account a = AccountModule.account(qid);
        return a == null || a.imageUrl == null ? "" : a.imageUrl;
    }

    private static String sex(String qid) {
        AccountModule.Account a = AccountModule.account(qid);
        return a == null || a.sex == null ? "" : a.sex;
    }

    /** The role of qid in the team stand-in's team: 1 leader, 3 manager, 0 member, else 2. */
    private static int role(String teamId, String qid) {
        Object role = field(member(teamId, qid), "role");
        return role instanceof Integer ? (Integer) role : VISITOR;
    }

    private static boolean isMember(String teamId, String qid) {
        int role = role(teamId, qid);
        return role == LEADER || role == MANAGER || role == MEMBER;
    }

    private static String nick(String teamId, String qid) {
        Object nick = field(member(teamId, qid), "nickInTeam");
        return nick == null ? "" : nick.toString();
    }

    private static Object member(String teamId, String qid) {
        Object members = field(teamId == null ? null : StubServer.store().map("teams").get(teamId), "members");
        return members instanceof Map && qid != null ? ((Map<?, ?>) members).get(qid) : null;
    }

    private static Object field(Object o, String name) {
        try {
            return o == null ? null : o.getClass().getField(name).get(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ---- posts

    private static Map<String, Post> posts() {
        return StubServer.store().map("posts");
    }

    private static Map<String, JSONObject> channels() {
        return StubServer.store().map("posts.channels");
    }

    private static void seedChannels() {
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/posts.json")),
                    StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object o : data.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            String gid = c.getString("gid");
            c.put("icon", image("channel-" + gid + "-icon.png", 96, 96, c.getString("icon")));
            c.put("img", image("channel-" + gid + "-bg.png", 360, 120, c.getString("img")));
            channels().put(gid, c);
        }
    }

    /** A solid-colour PNG served as an upload, by URL. */
    private static String image(String name, int w, int h, String colour) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, w, h);
        g.dispose();
        StubServer.store().<String, byte[]>map("uploads").put(name, png(img, "png"));
        return "http://images.example/u/" + name;
    }

    private static byte[] png(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A live post the caller may see, or null. */
    private static Post post(String pid, String me) {
        Post p = pid == null ? null : posts().get(pid);
        return p == null || p.deleted || !visible(p, me) ? null : p;
    }

    private static boolean visible(Post p, String me) {
        return p.teamId == null || p.show == 0 || isMember(p.teamId, me);
    }

    private static List<Post> find(Predicate<Post> which, Comparator<Post> order) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts().values()) {
            if (!p.deleted && which.test(p)) {
                list.add(p);
            }
        }
        list.sort(order);
        return list;
    }

    private static final Comparator<Post> NEWEST = (a, b) -> Long.compare(b.time, a.time);

    private static Response teamPosts(Request req, String me) {
        String teamId = req.param("teamId");
        List<Post> list = find(p -> p.teamId != null && p.teamId.equals(teamId) && visible(p, me),
                Comparator.<Post>comparingInt(p -> p.type == PINNED ? 0 : 1).thenComparing(NEWEST));
        JSONObject o = json(0, "");
        o.put("auth", me == null ? VISITOR : role(teamId, me));
        JSONArray items = new JSONArray();
        for (Post p : page(list, req, o)) {
            items.add(teamItem(p, me));
        }
        o.put("list", items);
        return Response.json(o);
    }

    private static JSONObject teamItem(Post p, String me) {
        JSONObject o = new JSONObject(true);
        o.put("pid", p.pid);
        o.put("teamId", p.teamId);
        o.put("qid", p.qid);
        o.put("userName", name(p.qid));
        o.put("teamNickName", nick(p.teamId, p.qid));
        o.put("headImageUrl", avatar(p.qid));
        o.put("content", p.content);
        o.put("createTime", time(p.time));
        counts(o, p, me);
        o.put("role", role(p.teamId, p.qid));
        o.put("show", p.show);
        o.put("type", String.valueOf(p.type));
        o.put("img", pictures(p));
        return o;
    }

    private static void counts(JSONObject o, Post p, String me) {
        o.put("like", me != null && p.likes.containsKey(me) ? 1 : 0);
        o.put("support", p.likes.size());
        o.put("msgNum", p.live().size());
    }

    private static JSONArray pictures(Post p) {
        JSONArray img = new JSONArray();
        for (Picture pic : p.pictures) {
            JSONObject pair = new JSONObject(true);
            pair.put("o", pic.url);
            pair.put("s", pic.thumb);
            img.add(pair);
        }
        return img;
    }

    private static Response teamPostInfo(Request req, String me) {
        Post p = posts().get(req.param("pid"));
        if (p == null || p.deleted) {
            return result(DELETED, "该贴子已删除");
        }
        if (!visible(p, me)) {
            return result(NOT_MEMBER, "仅球队成员可见");
        }
        JSONObject v = teamItem(p, me);
        v.put("auth", me == null ? VISITOR : role(p.teamId, me));
        JSONArray likes = new JSONArray();
        List<String> likers = new ArrayList<>(p.likes.keySet());
        for (int i = likers.size() - 1; i >= 0 && likes.size() < LIKE_AVATARS; i--) {
            JSONObject a = new JSONObject(true);
            a.put("qid", likers.get(i));
            a.put("imageUrl", avatar(likers.get(i)));
            a.put("userName", name(likers.get(i)));
            likes.add(a);
        }
        v.put("likeList", likes);
        return result(OK, "", v);
    }

    private static Response likeList(Request req, String me) {
        Post p = post(req.param("pid"), me);
        if (p == null) {
            return result(DELETED, "该贴子已删除");
        }
        List<String> likers = new ArrayList<>(p.likes.keySet());
        Collections.reverse(likers);
        JSONObject o = json(0, "");
        JSONArray items = new JSONArray();
        for (String qid : page(likers, req, o)) {
            JSONObject a = new JSONObject(true);
            a.put("qid", qid);
            a.put("imageUrl", avatar(qid));
            a.put("userName", name(qid));
            a.put("teamNickName", nick(p.teamId, qid));
            items.add(a);
        }
        o.put("list", items);
        return Response.json(o);
    }

    private static Response channelInfo(String gid) {
        if (empty(gid)) {
            JSONArray all = new JSONArray();
            for (String id : channels().keySet()) {
                all.add(channelJson(id));
            }
            return Response.json(all);
        }
        return channels().containsKey(gid) ? Response.json(channelJson(gid)) : result(2102, "频道不存在");
    }

    private static JSONObject channelJson(String gid) {
        JSONObject c = channels().get(gid);
        Set<String> people = new LinkedHashSet<>();
        int count = 0;
        for (Post p : posts().values()) {
            if (!p.deleted && gid.equals(p.gid)) {
                count++;
                people.add(p.qid);
                for (Reply r : p.live()) {
                    people.add(r.qid);
                }
            }
        }
        JSONObject o = json(0, "");
        o.put("gid", gid);
        o.put("title", c.getString("title"));
        o.put("content", c.getString("content"));
        o.put("icon", c.getString("icon"));
        o.put("img", c.getString("img"));
        o.put("num", people.size());
        o.put("m_num", count);
        return o;
    }

    private static Response channelPosts(Request req, String me) {
        String gid = req.param("gid");
        Comparator<Post> order = "2".equals(req.param("order"))
                ? (a, b) -> Long.compare(b.lastReply, a.lastReply) : NEWEST;
        return postPage(req, me, find(p -> gid != null && gid.equals(p.gid),
                Comparator.<Post>comparingInt(p -> p.type > 0 ? 0 : 1).thenComparing(order)), null, false);
    }

    /** Channel posts by likes plus replies; nonius keeps the pages to the posts of the first one. */
    private static Response hotPosts(Request req, String me) {
        long nonius = number(req.param("nonius"), 0);
        if (nonius <= 0) {
            for (String pid : posts().keySet()) {
                nonius = Math.max(nonius, Long.parseLong(pid));
            }
        }
        final long last = nonius;
        List<Post> list = find(p -> p.gid != null && Long.parseLong(p.pid) <= last,
                Comparator.<Post>comparingInt(p -> -(p.likes.size() + p.live().size())).thenComparing(NEWEST));
        return postPage(req, me, list, nonius, true);
    }

    private static Response userPosts(Request req, String me) {
        String qid = empty(req.param("qid")) ? me : req.param("qid");
        return postPage(req, me, find(p -> p.qid.equals(qid) && visible(p, me), NEWEST), null, false);
    }

    private static Response postPage(Request req, String me, List<Post> list, Long nonius, boolean hot) {
        JSONObject o = new JSONObject(true);
        o.put("nonius", nonius == null ? 0 : nonius);
        JSONArray items = new JSONArray();
        for (Post p : page(list, req, o)) {
            JSONObject item = channelItem(p, me);
            if (hot) {
                item.put("hotGroupName", channels().get(p.gid).getString("title"));
                item.put("hotGroupIcon", channels().get(p.gid).getString("icon"));
            }
            items.add(item);
        }
        o.put("list", items);
        return Response.json(o);
    }

    private static JSONObject channelItem(Post p, String me) {
        JSONObject o = new JSONObject(true);
        o.put("pid", p.pid);
        o.put("gid", p.gid);
        o.put("teamId", p.teamId);
        o.put("qid", p.qid);
        o.put("userName", name(p.qid));
        o.put("teamNickName", p.teamId == null ? "" : nick(p.teamId, p.qid));
        o.put("sex", sex(p.qid));
        o.put("level", 0);
        o.put("imgUrl", avatar(p.qid));
        o.put("content", p.content);
        o.put("creatTime", time(p.time));
        counts(o, p, me);
        o.put("type", p.type);
        o.put("groupName", p.gid == null ? "" : channels().get(p.gid).getString("title"));
        o.put("img", pictures(p));
        return o;
    }

    private static Response channelPostInfo(Request req, String me) {
        Post p = post(req.param("pid"), me);
        if (p == null || p.gid == null) {
            return result(DELETED, "该贴子已删除");
        }
        JSONObject v = channelItem(p, me);
        v.put("imageUrl", avatar(p.qid));
        v.put("attention", me != null && follows(me, p.qid) ? 1 : 0);
        v.put("banned", false);
        return result(OK, "", v);
    }

    private static Response upload(Request req, String me) throws IOException {
        if (req.path().startsWith("/Team/") && !isMember(req.param("teamId"), me)) {
            return result(NOT_MEMBER, "只有球队成员才能发表动态");
        }
        Request.Part part = req.part("pic");
        if (part == null || part.fileName == null) {
            return result(PICTURE_BAD, "没有收到图片");
        }
        if (part.bytes.length > MAX_PICTURE) {
            return result(PICTURE_TOO_BIG, "图片不能超过10M");
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.bytes));
        if (img == null) {
            return result(PICTURE_BAD, "图片格式不支持");
        }
        double scale = Math.min(1.0, (double) THUMB / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        Picture pic = new Picture(me, StubServer.saveUpload(part.bytes, part.fileName),
                StubServer.saveUpload(png(thumb, "jpg"), "thumb.jpg"));
        StubServer.store().<String, Picture>map("posts.pictures").put(pic.id, pic);
        JSONObject v = new JSONObject(true);
        v.put("picId", pic.id);
        return result(OK, "上传成功", v);
    }

    private static Response addPost(Request req, String me, boolean team) {
        Map<String, String> f = parad(req, GROUP_KEY);
        if (f == null) {
            return result(1001, "参数错误");
        }
        String teamId = team ? f.get("teamId") : null;
        String gid = team ? null : f.get("gid");
        if (team ? !isMember(teamId, me) : !channels().containsKey(gid)) {
            return team ? result(NOT_MEMBER, "只有球队成员才能发表动态") : result(2102, "频道不存在");
        }
        List<Picture> pictures = new ArrayList<>();
        for (String id : empty(f.get("pic")) ? new String[0] : f.get("pic").split(",")) {
            Picture pic = StubServer.store().<String, Picture>map("posts.pictures").get(id);
            if (pic == null || !pic.owner.equals(me)) {
                return result(PICTURE_BAD, "图片不存在, 请重新上传");
            }
            pictures.add(pic);
        }
        String content = text(f);
        if (content.trim().isEmpty() && pictures.isEmpty()) {
            return result(EMPTY, "内容不能为空");
        }
        Post p = new Post(me, gid, teamId, content, pictures, team && "1".equals(f.get("show")) ? 1 : 0);
        posts().put(p.pid, p);
        return result(OK, "发表成功");
    }

    /** The content field, URL-decoded when encode=1. */
    private static String text(Map<String, String> f) {
        String content = f.getOrDefault("content", "");
        return "1".equals(f.get("encode")) ? URLDecoder.decode(content, StandardCharsets.UTF_8) : content;
    }

    private static Response like(Request req, String me) {
        Post p = post(req.param("pid"), me);
        if (p == null) {
            return result(DELETED, "该贴子已删除");
        }
        if (p.likes.remove(me) != null) {
            return result(OK, "del");
        }
        p.likes.put(me, System.currentTimeMillis());
        return result(OK, "add");
    }

    private static Response addReply(Map<String, String> f, Post p, String me, boolean team) {
        Reply to = null;
        if (!empty(f.get("comments_on"))) {
            for (Reply r : p.replies) {
                if (r.mid.equals(f.get("comments_on"))) {
                    to = r;
                }
            }
            if (to == null || to.deleted) {
                return result(STALE, "该评论已删除，请刷新后再试");
            }
        }
        String content = text(f).trim();
        if ("1".equals(f.get("type"))) {
            JSONObject report = new JSONObject(true);
            report.put("qid", me);
            report.put("pid", p.pid);
            report.put("mid", to == null ? null : to.mid);
            report.put("reason", content);
            StubServer.store().<JSONObject>list("posts.reports").add(report);
            // Channel reports come back in a ReplyModel, whose value the app reads: status 0, not a published reply.
            return team ? result(OK, "举报成功") : result(OK, "举报成功", JSON.parseObject("{\"status\":0}"));
        }
        if (content.isEmpty()) {
            return result(EMPTY, "请填写回复内容");
        }
        Reply r = new Reply(p, me, content, to);
        p.replies.add(r);
        p.lastReply = r.time;
        JSONObject info = new JSONObject(true);
        info.put("content", r.content);
        info.put("layer", r.layer);
        info.put("sex", sex(me));
        info.put("userName", name(me));
        if (team) {
            info.put("role", role(p.teamId, me));
            info.put("teamNickName", nick(p.teamId, me));
            info.put("commentsOn", to == null ? "" : to.mid);
        } else {
            info.put("imageUrl", avatar(me));
            info.put("level", 0);
        }
        JSONObject v = new JSONObject(true);
        v.put("messageId", r.mid);
        if (!team) {
            v.put("status", 1);
        }
        v.put("info", info);
        return result(OK, "回复成功", v);
    }

    private static Response replies(Request req, String me, boolean team) {
        Post p = post(req.param("pid"), me);
        if (p == null) {
            return result(DELETED, "该贴子已删除");
        }
        List<Reply> list = p.live();
        if (!"1".equals(req.param("order"))) {
            Collections.reverse(list);
        }
        JSONObject v = new JSONObject(true);
        JSONArray items = new JSONArray();
        JSONObject quoted = new JSONObject(true);
        for (Reply r : page(list, req, v)) {
            items.add(replyJson(r, team));
            if (r.to != null && (!team || !r.to.deleted)) {
                JSONObject q = replyJson(r.to, team);
                if (r.to.deleted) {
                    q.put("content", "该回复已被删除");
                }
                quoted.put(r.to.mid, q);
            }
        }
        v.put(team ? "msgList" : "msglist", items);
        v.put("msgreplyList", quoted.isEmpty() ? "[]" : quoted.toJSONString());
        return result(OK, "", v);
    }

    private static JSONObject replyJson(Reply r, boolean team) {
        JSONObject o = new JSONObject(true);
        o.put("id", r.mid);
        o.put("qid", r.qid);
        o.put("userName", name(r.qid));
        o.put("imgUrl", avatar(r.qid));
        o.put("sex", sex(r.qid));
        o.put("content", r.content);
        o.put("createTime", time(r.time));
        o.put("layer", r.layer);
        o.put("commentsOn", r.to == null ? "" : r.to.mid);
        if (team) {
            o.put("teamNickName", nick(r.post.teamId, r.qid));
            o.put("role", role(r.post.teamId, r.qid));
        } else {
            o.put("level", 0);
            o.put("status", r.deleted ? 0 : 1);
        }
        return o;
    }

    private static Response deleteReply(Map<String, String> f, Post p, String me) {
        for (Reply r : p.live()) {
            if (r.mid.equals(f.get("mid"))) {
                if (!r.qid.equals(me) && !manages(p, me)) {
                    return result(NO_RIGHT, "只能删除自己的回复");
                }
                r.deleted = true;
                return result(OK, "删除成功");
            }
        }
        return result(STALE, "该回复已删除，请刷新后再试");
    }

    private static boolean manages(Post p, String me) {
        int role = role(p.teamId, me);
        return p.teamId != null && (role == LEADER || role == MANAGER);
    }

    private static Response deletePost(Map<String, String> f, Post p, String me) {
        if (!p.qid.equals(me) && !manages(p, me)) {
            return result(NO_RIGHT, "只能删除自己的贴子");
        }
        p.deleted = true;
        return result(OK, "删除成功");
    }

    private static Response pin(Map<String, String> f, Post p, String me) {
        if (p.teamId == null) {
            return result(DELETED, "该贴子已删除");
        }
        if (!manages(p, me)) {
            return result(NO_RIGHT, "只有队长和管理员可以置顶");
        }
        p.type = "1".equals(f.get("flag")) ? PINNED : 0;
        return result(OK, p.type == PINNED ? "置顶成功" : "已取消置顶");
    }

    /** A route on a post named in "parad" (opened with the key): errors when it does not open or the post is gone. */
    private static UserHandler onPost(String key, PostHandler h) {
        return (req, me) -> {
            Map<String, String> f = parad(req, key);
            if (f == null) {
                return result(1001, "参数错误");
            }
            Post p = post(f.get("pid"), me);
            if (p == null) {
                return result(DELETED, "该贴子已删除");
            }
            return h.handle(f, p, me);
        };
    }

    /** The fields of "parad", packed with the first of the keys that opens it. */
    private static Map<String, String> parad(Request req, String... keys) {
        for (String key : keys) {
            Map<String, String> f = AccountModule.parad(req.param("parad"), key);
            if (f != null && f.containsKey("sign")) {
                return f;
            }
        }
        return null;
    }

    // ---- what happened to my posts and replies

    /** Live replies by others to my posts, to my replies, or naming "@me", newest first. */
    private static List<Reply> repliesTo(String qid, Predicate<Post> where) {
        List<Reply> list = new ArrayList<>();
        String mention = "@" + name(qid);
        for (Post p : posts().values()) {
            if (p.deleted || !where.test(p)) {
                continue;
            }
            for (Reply r : p.live()) {
                boolean toMe = r.to == null ? p.qid.equals(qid) : r.to.qid.equals(qid);
                if (!r.qid.equals(qid) && (toMe || r.content.contains(mention))) {
                    list.add(r);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** Likes by others of my posts: {post, qid, time}, newest first. */
    private static List<Object[]> likesTo(String qid, Predicate<Post> where) {
        List<Object[]> list = new ArrayList<>();
        for (Post p : posts().values()) {
            if (!p.deleted && p.qid.equals(qid) && where.test(p)) {
                for (Map.Entry<String, Long> like : p.likes.entrySet()) {
                    if (!like.getKey().equals(qid)) {
                        list.add(new Object[] {p, like.getKey(), like.getValue()});
                    }
                }
            }
        }
        list.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        return list;
    }

    private static Response repliesToMe(Request req, String me) {
        String qid = empty(req.param("userid")) ? me : req.param("userid");
        List<Reply> list = repliesTo(qid, p -> visible(p, me));
        if (qid.equals(me)) {
            markRead(me, "replies");
        }
        JSONObject o = new JSONObject(true);
        JSONArray items = new JSONArray();
        for (Reply r : page(list, req, o)) {
            Post p = r.post;
            JSONObject item = new JSONObject(true);
            item.put("mid", r.mid);
            item.put("qid", r.qid);
            item.put("gid", p.gid);
            item.put("pid", p.pid);
            item.put("content", r.content);
            item.put("imageUrl", avatar(r.qid));
            item.put("ctime", time(r.time));
            item.put("to_qid", r.to == null ? p.qid : r.to.qid);
            item.put("to_mid", r.to == null ? 0 : Integer.parseInt(r.to.mid));
            item.put("to_content", r.to == null ? "" : r.to.content);
            item.put("p_content", p.content);
            item.put("userName", name(r.qid));
            item.put("sex", sex(r.qid));
            item.put("teamId", p.teamId);
            item.put("p_img", p.pictures.isEmpty() ? "" : p.pictures.get(0).thumb);
            item.put("msg_num", p.live().size());
            item.put("to_userName", name(r.to == null ? p.qid : r.to.qid));
            item.put("level", 0);
            items.add(item);
        }
        o.put("list", items);
        return Response.json(o);
    }

    private static Response likesToMe(Request req, String me) {
        List<Object[]> list = likesTo(me, p -> true);
        markRead(me, "likes");
        JSONObject o = new JSONObject(true);
        JSONArray items = new JSONArray();
        for (Object[] like : page(list, req, o)) {
            Post p = (Post) like[0];
            String qid = (String) like[1];
            JSONObject item = new JSONObject(true);
            item.put("qid", qid);
            item.put("userName", name(qid));
            item.put("sex", sex(qid));
            item.put("imageUrl", avatar(qid));
            item.put("time", time((Long) like[2]));
            item.put("gid", p.gid);
            item.put("teamId", p.teamId);
            item.put("pid", p.pid);
            item.put("content", p.content);
            item.put("img", p.pictures.isEmpty() ? "" : p.pictures.get(0).thumb);
            items.add(item);
        }
        o.put("list", items);
        return Response.json(o);
    }

    /** My team's new interactions: replies and likes by others on my posts and replies there. */
    private static Response teamInteractions(Request req, String me) {
        String teamId = req.param("teamId");
        Predicate<Post> inTeam = p -> p.teamId != null && p.teamId.equals(teamId);
        List<JSONObject> items = new ArrayList<>();
        for (Reply r : repliesTo(me, inTeam)) {
            items.add(interaction(r.post, r.qid, r.content, r.time, r.to == null ? REPLY : REPLY_TO_REPLY));
        }
        for (Object[] like : likesTo(me, inTeam)) {
            items.add(interaction((Post) like[0], (String) like[1], "", (Long) like[2], LIKE));
        }
        items.sort((a, b) -> Long.compare(b.getLongValue("at"), a.getLongValue("at")));
        for (JSONObject item : items) {
            item.remove("at");
        }
        markRead(me, "team");
        return Response.json(items);
    }

    private static JSONObject interaction(Post p, String qid, String content, long at, int type) {
        JSONObject o = new JSONObject(true);
        o.put("teamId", p.teamId);
        o.put("pid", p.pid);
        o.put("content", p.content);
        o.put("img", pictures(p));
        o.put("create_time", time(p.time));
        o.put("msg_qid", qid);
        o.put("msg_content", content);
        o.put("msg_create_time", time(at));
        o.put("type", type);
        o.put("msg_userName", name(qid));
        o.put("msg_imageUrl", avatar(qid));
        o.put("msg_sex", sex(qid));
        o.put("msg_teamNickName", nick(p.teamId, qid));
        o.put("msg_inTeam", isMember(p.teamId, qid) ? 1 : 0);
        o.put("at", at);
        return o;
    }

    private static void markRead(String qid, String what) {
        StubServer.store().<String, Long>map("posts.read").put(qid + ":" + what, System.currentTimeMillis());
    }

    private static long readMark(String qid, String what) {
        return StubServer.store().<String, Long>map("posts.read").getOrDefault(qid + ":" + what, 0L);
    }

    /** The Me tab's unread counts; private messages and chats are counted by the chat stand-in. */
    private static Response counters(Request req, String me) {
        int replies = 0;
        for (Reply r : repliesTo(me, p -> true)) {
            replies += r.time > readMark(me, "replies") ? 1 : 0;
        }
        int likes = 0;
        int team = 0;
        for (Object[] like : likesTo(me, p -> true)) {
            likes += (Long) like[2] > readMark(me, "likes") ? 1 : 0;
            team += ((Post) like[0]).teamId != null && (Long) like[2] > readMark(me, "team") ? 1 : 0;
        }
        for (Reply r : repliesTo(me, p -> p.teamId != null)) {
            team += r.time > readMark(me, "team") ? 1 : 0;
        }
        JSONObject o = json(0, "");
        o.put("msg", 0);
        o.put("team", 0);
        o.put("chatNum", 0);
        o.put("teamMsg", team);
        o.put("fans", followers(me).size());
        o.put("notify", replies);
        o.put("support", likes);
        return Response.json(o);
    }

    // ---- follows

    private static List<Follow> follows() {
        return StubServer.store().list("follows");
    }

    private static boolean follows(String from, String to) {
        for (Follow f : follows()) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    private static List<Follow> followers(String qid) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows()) {
            if (f.to.equals(qid)) {
                list.add(0, f);
            }
        }
        return list;
    }

    private static Response follow(Request req, String me, boolean on) {
        Map<String, String> f = parad(req, GROUP_KEY, WALLET_KEY);
        if (f == null) {
            return result(1001, "参数错误");
        }
        String to = f.get("fuid");
        if (AccountModule.account(to) == null) {
            return result(252, "用户不存在");
        }
        if (to.equals(me)) {
            return result(FOLLOW_SELF, "不能关注自己");
        }
        if (on) {
            if (follows(me, to)) {
                return result(FOLLOWED, "已经关注过了");
            }
            follows().add(new Follow(me, to));
            return result(0, "关注成功");
        }
        if (!follows().removeIf(x -> x.from.equals(me) && x.to.equals(to))) {
            return result(NOT_FOLLOWED, "尚未关注");
        }
        return result(0, "已取消关注");
    }

    /** Whom the user follows (newest first), or who follows the user. */
    private static Response followList(Request req, String me, boolean following) {
        String qid = empty(req.param("userid")) ? me : req.param("userid");
        if (qid == null) {
            return result(NOT_LOGGED_IN, "请先登录");
        }
        List<Follow> list = new ArrayList<>();
        if (following) {
            for (Follow f : follows()) {
                if (f.from.equals(qid)) {
                    list.add(0, f);
                }
            }
        } else {
            list = followers(qid);
        }
        int page = (int) Math.max(1, number(req.param("page"), 1));
        int size = (int) Math.max(1, number(req.param("pageSize"), PAGE));
        JSONObject o = new JSONObject(true);
        o.put("pages", (list.size() + size - 1) / size);
        o.put("total", list.size());
        o.put("curPage", page);
        JSONArray record = new JSONArray();
        for (Follow f : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
            String user = following ? f.to : f.from;
            JSONObject item = new JSONObject(true);
            item.put("name", name(user));
            item.put("imgurl", avatar(user));
            item.put("UserID", user);
            item.put("ID", f.id);
            item.put("FocusUserID", following ? f.from : f.to);
            item.put("Attention", me != null && follows(me, user) ? 1 : 0);
            item.put("sex", sex(user));
            record.add(item);
        }
        o.put("record", record);
        return Response.json(o);
    }

    /** The personal page's name, avatar and counts. */
    private static Response userInfo(String qid, String me) {
        JSONObject o = userCard(qid, me);
        return o == null ? result(252, "用户不存在") : Response.json(o);
    }

    /** The user's name, avatar and counts as the viewer me sees them; null for an unknown user. */
    static JSONObject userCard(String qid, String me) {
        AccountModule.Account a = qid == null ? null : AccountModule.account(qid);
        if (a == null) {
            return null;
        }
        int following = 0;
        for (Follow f : follows()) {
            following += f.from.equals(qid) ? 1 : 0;
        }
        int likes = 0;
        for (Post p : find(p -> p.qid.equals(qid), NEWEST)) {
            likes += p.likes.size();
        }
        JSONObject o = new JSONObject(true);
        o.put("Qid", qid);
        o.put("userName", a.username);
        o.put("imageUrl", a.imageUrl == null ? "" : a.imageUrl);
        o.put("sex", a.sex == null ? "" : a.sex);
        o.put("AtteNum", following);
        o.put("FansNum", followers(qid).size());
        o.put("Attention", me != null && follows(me, qid) ? 1 : 0);
        o.put("join", (System.currentTimeMillis() / 1000 - a.regtime) / 86400 + 1);
        o.put("PostsNum", find(p -> p.qid.equals(qid) && visible(p, me), NEWEST).size());
        o.put("support", likes);
        return o;
    }

    // ---- saved news

    private static Response favoriteToken(Request req, String me) {
        JSONObject o = new JSONObject(true);
        String token = "";
        if (me != null) {
            byte[] b = new byte[12];
            RANDOM.nextBytes(b);
            token = HexFormat.of().formatHex(b);
            StubServer.store().<String, String>map("favorite-tokens").put(token, me);
        }
        o.put("token", token);
        return Response.json(o);
    }

    private static List<JSONObject> favoritesOf(String qid) {
        return StubServer.store().<String, List<JSONObject>>map("favorites").computeIfAbsent(qid, k -> new ArrayList<>());
    }

    /** One page after the cursor (a favoriteId, 0 for the newest), newest first; nothing for an unknown or used token. */
    private static Response favorites(Request req) {
        String qid = req.param("token") == null ? null
                : StubServer.store().<String, String>map("favorite-tokens").remove(req.param("token"));
        List<JSONObject> all = new ArrayList<>(qid == null ? List.of() : favoritesOf(qid));
        Collections.reverse(all);
        long cursor = number(req.param("cursor"), 0);
        List<JSONObject> after = new ArrayList<>();
        for (JSONObject n : all) {
            if (cursor <= 0 || n.getLongValue("favoriteId") < cursor) {
                after.add(n);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("total", all.size());
        o.put("pages", (after.size() + FAVORITES_PAGE - 1) / FAVORITES_PAGE);
        o.put("curPage", 1);
        o.put("now", time(System.currentTimeMillis()));
        o.put("record", after.subList(0, Math.min(after.size(), FAVORITES_PAGE)));
        return Response.json(o);
    }

    /** Saves the news record the page sends (newsID and its other fields), or removes it with act=del. */
    private static Response favorite(Request req, String me) {
        String newsId = req.param("newsID");
        if (empty(newsId)) {
            return result(1001, "参数错误");
        }
        List<JSONObject> list = favoritesOf(me);
        list.removeIf(n -> newsId.equals(n.getString("newsID")));
        if ("del".equals(req.param("act"))) {
            return result(0, "已取消收藏");
        }
        JSONObject n = new JSONObject(true);
        for (Map.Entry<String, String> e : req.params().entrySet()) {
            if (!Arrays.asList("ct", "act", "rand").contains(e.getKey())) {
                n.put(e.getKey(), e.getValue());
            }
        }
        n.put("favoriteId", StubServer.store().nextId("favorite"));
        n.put("favoriteTime", time(System.currentTimeMillis()));
        list.add(n);
        return result(0, "收藏成功");
    }

    // ---- helpers

    /** The page of the list that the request's start (page from 1) and count ask for; sets page, pageSize, total. */
    private static <T> List<T> page(List<T> list, Request req, JSONObject into) {
        int page = (int) Math.max(1, number(req.param("start"), 1));
        int size = (int) number(req.param("count"), PAGE);
        size = size <= 0 ? PAGE : size;
        into.put("page", page);
        into.put("pageSize", size);
        into.put("total", list.size());
        return list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
    }

    private static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static JSONObject json(int code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("xCode", code);
        o.put("xMessage", message);
        return o;
    }

    private static Response result(int code, String message) {
        return Response.json(json(code, message));
    }

    private static Response result(int code, String message, Object value) {
        JSONObject o = json(code, message);
        o.put("xValue", value);
        return Response.json(o);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
