/*
 * Exercises team and channel posts, replies, likes, follows and saved news from end to end through
 * the app's own request models. Each test registers fresh accounts with register, writes through
 * post, which packs sorted fields into one encrypted "parad" value, and reads back with load or
 * run. The StubServer store is reset before every test. Team membership is written straight into
 * its "teams" map by team, so a team test must call team before posting to TEAM. An account is a
 * three-element array of qid, session and user name, and the session travels as the "ct"
 * parameter.
 */
package com.qihoo.lotterymate.group;

import static com.qihoo.lotterymate.server.job.JobRunner.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.model.AttentionUserModel;
import com.qihoo.lotterymate.group.model.CollectionTokenModel;
import com.qihoo.lotterymate.group.model.MsgNumModel;
import com.qihoo.lotterymate.group.model.PostListModel;
import com.qihoo.lotterymate.group.model.PostsListRequestBody;
import com.qihoo.lotterymate.group.model.PostsReplayItem;
import com.qihoo.lotterymate.group.model.PostsReplayModel;
import com.qihoo.lotterymate.group.model.ReplyListModel;
import com.qihoo.lotterymate.group.model.SupportMeListModel;
import com.qihoo.lotterymate.group.model.UserInfoModel;
import com.qihoo.lotterymate.model.AppCommenModel;
import com.qihoo.lotterymate.model.NewsListModel;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.forum.PostsInfoModel;
import com.qihoo.lotterymate.model.forum.PraiseModel;
import com.qihoo.lotterymate.model.forum.ReplayItem;
import com.qihoo.lotterymate.model.forum.ReplayListModel;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.utils.DesUtil;
import com.qihoo.lotterymate.utils.MD5Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.server.StubServer;

/**
 * Team and channel posts, replies, likes, follows and saved news through the app's models against the
 * stand-in comment, follow and news servers. Writes that the app signs with a model not compiled yet
 * (WalletBaseModel) send "parad" packed the way StringUtil.getParard packs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Team id that every team request sends, and the key under which team stores the members in
     * the "teams" map.
     */
    private static final String TEAM = "7";
    /**
     * Prefix for comment-server paths; post puts it in front of any path that starts with a slash.
     */
    private static final String CMT = ServerGroup.GROUP_SERVER_PATH;
    /**
     * Prefix for follow and user-page URLs, which post receives already complete and passes on
     * unchanged.
     */
    private static final String LOT = ServerGroup.LOT_DAY_SERVER_PATH;

    /** What the team stand-in keeps in the store map "teams": members with their role (1 leader, 0 member). */
    public static class Team {
        /**
         * Keyed by qid, so a later put for the same qid replaces the earlier member; listing the
         * leader again among the members would store the leader with role 0.
         */
        public final Map<String, Member> members = new HashMap<>();
    }

    /**
     * One membership as stored under a qid; team gives the leader role 1 with a team nickname and
     * every other member role 0 with an empty one.
     */
    public static class Member {
        public final int role;
        public final String nickInTeam;

        Member(int role, String nickInTeam) {
            this.role = role;
            this.nickInTeam = nickInTeam;
        }
    }

    /**
     * Counter for register's phone numbers. JUnit builds a new instance for each test, so the
     * count starts at 0 and the first account of every test gets 13900000001; these numbers only
     * stay unique because the store is reset.
     */
    private int mobile;

    @Before
    public void setUp() {
        StubServer.start();
        // Clears the maps register and team rely on (sessions, sms-codes, teams), so each test
        // starts with no accounts and repeated phone numbers do not collide.
        StubServer.store().reset();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        JobRunner.useSession(null);
    }

    @Test
    public void teamFeedLikesAndARepliedReply() throws Exception {
        String[] leader = register();
        String[] member = register();
        String[] visitor = register();
        team(leader, member);
        // With show 0 the post is visible outside the team and with show 1 only to members, as the
        // feed counts below confirm.
        post("/Team/addPosts", member, "PARAD_KEY_PLACEHOLDER", "teamId", TEAM, "show", "0", "content", "周六约了友谊赛");
        post("/Team/addPosts", member, "PARAD_KEY_PLACEHOLDER", "teamId", TEAM, "show", "1", "content", "队内：周五收队费");

        // A non-member gets auth 2 and only the show-0 post; a member gets auth 0 and both posts,
        // newest first, so index 1 is the older, public post.
        com.qihoo.lotterymate.model.forum.PostListModel feed = teamFeed(visitor);
        assertEquals(0, feed.getCode());
        assertEquals(2, feed.getAuth());
        assertEquals(1, feed.getList().size());
        feed = teamFeed(member);
        assertEquals(0, feed.getAuth());
        assertEquals(2, feed.getList().size());
        assertEquals(1, feed.getList().get(0).getShow());
        String pid = feed.getList().get(1).getPid();

        PraiseModel praise = new PraiseModel();
        // The like uses PraiseModel's own parameters plus the leader's ct; a reply of 9999 with
        // message "add" marks a new like.
        HashMap<String, String> likeIt = praise.formatRequestParms(TEAM, pid);
        likeIt.put("ct", leader[1]);
        praise = (PraiseModel) JobRunner.run(new DownloadJob(com.qihoo.lotterymate.net.ServerUri.URL_FORUM_LIKE_IT, praise, likeIt));
        assertEquals(9999, praise.getCode());
        assertEquals("add", praise.getMessage());
        // The post detail then reports one like and one support, with the leader first in the like
        // list and auth 1 for the leader.
        PostsInfoModel info = (PostsInfoModel) load(com.qihoo.lotterymate.net.ServerUri.URL_FORUM_GET_POSTS_INFO,
                new PostsInfoModel(), "teamId", TEAM, "pid", pid, "ct", leader[1]);
        assertEquals(1, info.getValue().getLike());
        assertEquals(1, info.getValue().getSupport());
        assertEquals(leader[0], info.getValue().getLikeList().get(0).getQid());
        assertEquals(1, info.getValue().getAuth());

        post("/Team/addMsg", leader, "PARD_KEY", "teamId", TEAM, "pid", pid, "content", "几点开球？");
        String asked = replies(pid, member).getValue().getMsgList().get(0).getId();
        // Passing the question's message id as comments_on turns the answer into a layer-2 reply
        // that quotes the question; replies lists oldest first, so index 1 is the answer.
        post("/Team/addMsg", member, "PARD_KEY", "teamId", TEAM, "pid", pid, "content", "下午三点", "comments_on", asked);
        List<ReplayItem> list = replies(pid, member).getValue().getMsgList();
        assertEquals(2, list.get(1).getLayer());
        assertEquals("几点开球？", list.get(1).getMsgReply().getContent());
        // The feed's msgNum counts both the question and the answer.
        assertEquals(2, teamFeed(member).getList().get(1).getMsgNum());
    }

    @Test
    public void onlyManagersPinAndOnlyAuthorsOrManagersDelete() throws Exception {
        String[] leader = register();
        String[] member = register();
        String[] other = register();
        team(leader, member, other);
        post("/Team/addPosts", member, "PARAD_KEY_PLACEHOLDER", "teamId", TEAM, "show", "0", "content", "旧贴");
        post("/Team/addPosts", member, "PARAD_KEY_PLACEHOLDER", "teamId", TEAM, "show", "0", "content", "新贴");
        // The feed is newest first, so index 1 is the older post and index 0 the newer one.
        String old = teamFeed(member).getList().get(1).getPid();
        String last = teamFeed(member).getList().get(0).getPid();

        // A plain member gets 2103 when pinning; the leader gets 9999, and the pinned older post
        // then tops the feed with type "1".
        assertEquals(2103, post("/Team/topPosts", member, "PARD_KEY", "teamId", TEAM, "pid", old, "flag", "1").getCode());
        assertEquals(9999, post("/Team/topPosts", leader, "PARD_KEY", "teamId", TEAM, "pid", old, "flag", "1").getCode());
        assertEquals("1", teamFeed(member).getList().get(0).getType());
        assertEquals(old, teamFeed(member).getList().get(0).getPid());

        // A member who is not the author gets 2103 on delete and the author gets 9999; the deleted
        // pid's detail then answers 2108 and the feed keeps one post.
        assertEquals(2103, post("/Team/delPosts", other, "PARD_KEY", "teamId", TEAM, "pid", last).getCode());
        assertEquals(9999, post("/Team/delPosts", member, "PARD_KEY", "teamId", TEAM, "pid", last).getCode());
        assertEquals(2108, ((PostsInfoModel) load(com.qihoo.lotterymate.net.ServerUri.URL_FORUM_GET_POSTS_INFO,
                new PostsInfoModel(), "teamId", TEAM, "pid", last, "ct", member[1])).getCode());
        assertEquals(1, teamFeed(member).getList().size());
    }

    @Test
    public void repliesAndLikesReachTheAuthorAndWhoeverIsNamed() throws Exception {
        String[] a = register();
        String[] b = register();
        String[] c = register();
        // Channel posts: a writes in gid 1 and c in gid 2, and neither post belongs to a team.
        post("/Comment/addPosts", a, "PARAD_KEY_PLACEHOLDER", "gid", "1", "content", "新球鞋开箱");
        post("/Comment/addPosts", c, "PARAD_KEY_PLACEHOLDER", "gid", "2", "content", "周日缺一名门将");
        PostsListRequestBody body = new PostsListRequestBody();
        body.setGid("1");
        body.setOrder(1);
        // b reads channel 1 with order 1, and c's own posts by qid, to obtain the two pids.
        PostListModel channel = (PostListModel) run(CMT + ServerGroup.GROUP_GET_POSTS_LIST, new PostListModel(),
                PostListModel.formatRequestParms(body), b);
        String pid = channel.getPostListItems().get(0).getPid();
        String other = ((PostListModel) run(CMT + ServerGroup.GROUP_POST_GET_USER_POSTS_LIST, new PostListModel(),
                params("qid", c[0], "start", "1", "count", "20"), b)).getPostListItems().get(0).getPid();

        post("/Comment/addMsg", b, "YOUR_WALLET_PARAD_KEY", "gid", "1", "pid", pid, "content", "好看");
        // Naming a as @ plus the user name reaches a even though the post belongs to c.
        post("/Comment/addMsg", b, "YOUR_WALLET_PARAD_KEY", "gid", "2", "pid", other, "content", "@" + a[2] + " 你来吗");
        com.qihoo.lotterymate.group.model.PraiseModel praise = new com.qihoo.lotterymate.group.model.PraiseModel();
        assertEquals("add", ((AppCommenModel) run(CMT + ServerGroup.GROUP_POSTS_LIKE, praise,
                praise.formatRequestParms("1", pid), b)).getMessage());

        // a's counters: two at-me entries (b's reply on a's post and the mention) and one like.
        MsgNumModel counts = (MsgNumModel) load(CMT + ServerGroup.GROUP_GET_MSG_NUM + "?ct=" + a[1], new MsgNumModel());
        assertEquals(2, counts.getAtMeNum());
        assertEquals(1, counts.getPraiseNum());
        PostsReplayModel toMe = (PostsReplayModel) run(CMT + ServerGroup.GROUP_POST_REPLAY_ME, new PostsReplayModel(),
                PostsReplayModel.formatRequestParms(new PostsReplayModel.RequestData()), a);
        assertEquals(2, toMe.getRecordCount());
        // Index 0 is the mention: it carries the text of c's post and b's qid as the replier.
        PostsReplayItem named = toMe.getPostsReplayItems().get(0);
        assertEquals("周日缺一名门将", named.getPostsText());
        assertEquals(b[0], named.getQid());
        SupportMeListModel likes = (SupportMeListModel) run(ServerGroup.QUERY_SUPPORT_ME_LSIT, new SupportMeListModel(),
                params("start", "1"), a);
        assertEquals(1, likes.getTotalCount());
        assertEquals(pid, likes.getList().get(0).getPostId());
        // After a has read both lists, both counters are back to 0.
        counts = (MsgNumModel) load(CMT + ServerGroup.GROUP_GET_MSG_NUM + "?ct=" + a[1], new MsgNumModel());
        assertEquals(0, counts.getAtMeNum());
        assertEquals(0, counts.getPraiseNum());

        // Reusing body with the pid set asks for that post's messages, where b's reply comes
        // first.
        body.setPid(pid);
        ReplyListModel replies = (ReplyListModel) run(CMT + ServerGroup.GROUP_GET_MSG_BY_PID, new ReplyListModel(),
                ReplyListModel.formatRequestParms(body), a);
        assertEquals(9999, replies.getCode());
        assertEquals("好看", replies.getReplyValue().getMsgReplies().get(0).getContent());
    }

    @Test
    public void followFollowBackAndUnfollow() throws Exception {
        String[] a = register();
        String[] b = register();
        // A second follow of the same user answers 248 instead of 0; a second unfollow, further
        // down, answers 250.
        assertEquals(0, post(LOT + ServerGroup.SHARE_ORDER_ATTENTION, b, "PARAD_KEY_PLACEHOLDER", "fuid", a[0]).getCode());
        assertEquals(248, post(LOT + ServerGroup.SHARE_ORDER_ATTENTION, b, "PARAD_KEY_PLACEHOLDER", "fuid", a[0]).getCode());
        // a's page as b sees it: one fan, and isAttentioned true for the viewer b.
        UserInfoModel page = (UserInfoModel) run(LOT + ServerGroup.SHARE_ORDER_USER_INFO, new UserInfoModel(),
                params("userid", a[0]), b);
        assertEquals(1, page.getFansNum());
        assertTrue(page.isAttentioned());

        AttentionUserModel fans = (AttentionUserModel) run(LOT + ServerGroup.SHARE_ORDER_FANS, new AttentionUserModel(),
                params("page", "1", "pageSize", "20"), a);
        // In a's fan list, b's isAttention stays false until a follows b back, after which the
        // same entry reads true.
        assertEquals(b[0], fans.getAttentionUserList().get(0).getQid());
        assertFalse(fans.getAttentionUserList().get(0).isAttention());
        post(LOT + ServerGroup.SHARE_ORDER_ATTENTION, a, "PARAD_KEY_PLACEHOLDER", "fuid", b[0]);
        fans = (AttentionUserModel) run(LOT + ServerGroup.SHARE_ORDER_FANS, new AttentionUserModel(),
                params("page", "1", "pageSize", "20"), a);
        assertTrue(fans.getAttentionUserList().get(0).isAttention());

        assertEquals(0, post(LOT + ServerGroup.SHARE_ORDER_CANCEL_ATTENTION, b, "PARAD_KEY_PLACEHOLDER", "fuid", a[0]).getCode());
        assertEquals(250, post(LOT + ServerGroup.SHARE_ORDER_CANCEL_ATTENTION, b, "PARAD_KEY_PLACEHOLDER", "fuid", a[0]).getCode());
        // After b unfollows, a has no fans but still follows b, so attentionNum stays 1.
        page = (UserInfoModel) run(LOT + ServerGroup.SHARE_ORDER_USER_INFO, new UserInfoModel(), params("userid", a[0]), b);
        assertEquals(0, page.getFansNum());
        assertEquals(1, page.getAttentionNum());
    }

    @Test
    public void savedNewsPagedAfterTheCursorNewestFirst() throws Exception {
        String[] a = register();
        // Two saved items; the list comes back newest first, with 1003 ahead of 1002.
        run(ServerUri.NEWS_COLLECTION_ACTION_URL, new AppCommenModel(), params("newsID", "1002", "title", "北港联三球完胜白石城"), a);
        run(ServerUri.NEWS_COLLECTION_ACTION_URL, new AppCommenModel(), params("newsID", "1003", "title", "组图"), a);
        NewsListModel list = favorites(a, 0);
        assertEquals(2, list.getTotalCount());
        assertEquals(1003, list.getNewsInfoList().get(0).getNewsID());
        // Passing the first item's favoriteId as cursor returns only the items after it, here just
        // the older 1002.
        NewsListModel after = favorites(a, list.getNewsInfoList().get(0).getFavoriteId());
        assertEquals(1, after.getNewsInfoList().size());
        assertEquals(1002, after.getNewsInfoList().get(0).getNewsID());
    }

    /** MyFavoritesFragment's two steps: a token, then the page after the cursor. */
    private static NewsListModel favorites(String[] user, int cursor) throws Exception {
        // A fresh token is fetched for every page, with the user's session in the query string.
        String token = ((CollectionTokenModel) load(ServerUri.GET_COLLECTION_TOKEN + "?ct=" + user[1],
                new CollectionTokenModel())).getToken();
        return (NewsListModel) load(ServerUri.QUERY_NEWS_COLLECTION_LIST, new NewsListModel(),
                "cursor", String.valueOf(cursor), "token", token);
    }

    /** A new account by SMS registration: qid, session (T), user name. */
    private String[] register() throws Exception {
        // The increment happens before formatting, so the suffix is 0001 for the first account and
        // 0002 for the second, always four digits while the counter is below 10000.
        String phone = "1390000" + String.format("%04d", ++mobile);
        // Sending the code fills "sms-codes", and the register call then reads the code straight
        // from that map.
        run(ServerUri.QUERY_ACCOUNT_SEND, new AppCommenModel(), params("mobile", phone, "type", "0"), null);
        LoginModel login = (LoginModel) run(ServerUri.QUERY_ACCOUNT_REGISTER, new LoginModel(), params("mobile", phone,
                "password", MD5Tool.md5("secret"), "code",
                StubServer.store().<String, String>map("sms-codes").get(phone)), null);
        String qid = login.getValue().getQid();
        String session = null;
        // The session token is the key whose value is this qid. If several keys match, the last
        // one iterated wins, and if none match the session stays null.
        for (Map.Entry<String, String> s : StubServer.store().<String, String>map("sessions").entrySet()) {
            session = qid.equals(s.getValue()) ? s.getKey() : session;
        }
        return new String[] {qid, session, login.getValue().getUserName()};
    }

    /** The leader and the members of TEAM, as the team stand-in keeps them. */
    private static void team(String[] leader, String[]... members) {
        // Replaces any earlier team stored under TEAM, so a single call must list everyone.
        Team team = new Team();
        team.members.put(leader[0], new Member(1, "队长"));
        for (String[] m : members) {
            team.members.put(m[0], new Member(0, ""));
        }
        StubServer.store().map("teams").put(TEAM, team);
    }

    /** A signed write: the fields packed into "parad" with the key the app's model uses. */
    private static AppCommenModel post(String path, String[] user, String key, String... fields) throws Exception {
        // TreeMap keeps the fields in key order, so the packed string is sorted by name; an
        // addPosts call gives content, encode, qid, show, sign, teamId, time.
        TreeMap<String, String> f = new TreeMap<>();
        // The fields alternate name and value; an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            // Only content is URL-encoded as UTF-8, so text containing & or = cannot break the
            // pairs; other values go in raw.
            f.put(fields[i], fields[i].equals("content") ? URLEncoder.encode(fields[i + 1], "UTF-8") : fields[i + 1]);
        }
        // These four are added after the caller's fields and overwrite any caller field with the
        // same name.
        f.put("encode", "1");
        f.put("qid", user[0]);
        f.put("time", String.valueOf(System.currentTimeMillis()));
        f.put("sign", "unchecked");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            // Joins the fields as name=value pairs, with & between them and none before the first.
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        // Paths that start with / are comment-server paths and get CMT in front; full URLs pass
        // through unchanged.
        String url = path.startsWith("/") ? CMT + path : path;
        // Only the encrypted string goes out as parad, next to the ct that run adds.
        return (AppCommenModel) run(url, new AppCommenModel(), params("parad", DesUtil.encryptDES(plain.toString(), key)), user);
    }

    private static com.qihoo.lotterymate.model.forum.PostListModel teamFeed(String[] user) throws Exception {
        // Always the first 20 posts of TEAM as this user sees them; tests index into it expecting
        // newest first, with pinned posts on top.
        return (com.qihoo.lotterymate.model.forum.PostListModel) load(com.qihoo.lotterymate.net.ServerUri.URL_FORUM_GET_POST_LIST,
                new com.qihoo.lotterymate.model.forum.PostListModel(), "teamId", TEAM, "start", "1", "count", "20", "ct", user[1]);
    }

    private static ReplayListModel replies(String pid, String[] user) throws Exception {
        // order 1 with the first 20 messages; the first test relies on index 0 being the earliest
        // message.
        return (ReplayListModel) load(com.qihoo.lotterymate.net.ServerUri.URL_FORUM_GET_MSG_BY_PID, new ReplayListModel(),
                "pid", pid, "teamId", TEAM, "start", "1", "count", "20", "order", "1", "ct", user[1]);
    }

    private static HashMap<String, String> params(String... kv) {
        // Turns alternating name and value arguments into a new mutable map that run can add ct
        // to; a repeated name keeps its last value.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** POSTs the params (with ct, the user's session, when there is a user). */
    private static IModel run(String url, IModel model, HashMap<String, String> params, String[] user) throws Exception {
        // With a null user, as during registration, no ct is sent.
        if (user != null) {
            params.put("ct", user[1]);
        }
        // Returns the model JobRunner filled from the reply; callers cast it back to the type they
        // passed in.
        return JobRunner.run(new DownloadJob(url, model, params));
    }
}
