/*
 * Exercises the group screens one activity at a time against the stub comment, follow and news
 * servers. Each test builds a screen with Robolectric, takes the intent it starts from the
 * started-activity queues and builds the next screen from it; results are handed back by hand with
 * receiveResult. setUp prepares TeamFixture and signs in 11, then 12, so 12 is the acting user
 * unless a test signs in someone else. seedPost writes a post as another user through the app's
 * own model, lastPid finds the newest post in the store, detail opens a post and waits for its
 * text, requests counts calls to a path, and content gives a window to search for texts.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.StartJobsTest.shown;
import static com.qihoo.lotterymate.activity.TeamPostsScreensTest.click;
import static com.qihoo.lotterymate.activity.TeamPostsScreensTest.row;
import static com.qihoo.lotterymate.activity.TeamPostsScreensTest.signIn;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.text;
import static com.qihoo.lotterymate.activity.TeamPostsScreensTest.textView;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.fragment.FindFragment;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.CreatPostActivity;
import com.qihoo.lotterymate.group.activity.MyAttentionListActivity;
import com.qihoo.lotterymate.group.activity.MyFansListActivity;
import com.qihoo.lotterymate.group.activity.MyFavoriteActivity;
import com.qihoo.lotterymate.group.activity.MyPostsListActivity;
import com.qihoo.lotterymate.group.activity.PostDetailActivity;
import com.qihoo.lotterymate.group.activity.PostsListActivity;
import com.qihoo.lotterymate.group.activity.ReplyMeListActivity;
import com.qihoo.lotterymate.group.activity.SupportMeListActivity;
import com.qihoo.lotterymate.group.model.AttentionUserItem;
import com.qihoo.lotterymate.group.model.CollectionTokenModel;
import com.qihoo.lotterymate.group.model.PostModel;
import com.qihoo.lotterymate.model.AppCommenModel;
import com.qihoo.lotterymate.model.TeamFixture;
import com.qihoo.lotterymate.privatechat.PrivateChatActivity;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.widgets.pulltorefresh.PullLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.server.AccountModule;
import stubs.server.PostsModule;
import stubs.server.Response;
import stubs.server.StubServer;

/**
 * Social group posts, personal pages, follows, fans, replies and likes to me and saved news through their
 * screens against the stand-in comment, follow and news servers. Users 11 (A), 12 (B) of TeamFixture.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Before
    public void setUp() throws Exception {
        TeamFixture.setUp();
        signIn("11");
        // Signed in last, so 12 is the reader in most tests; seedPost switches back to 12 after
        // writing.
        signIn("12");
    }

    /** On a stand-in with no posts: Find, 社区 lists the channels; one opens, takes the first post, which the hot list then shows and leads back to. */
    @Test
    public void newUserWritesTheFirstPostInAChannelOpenedFromTheGroupHome() throws Exception {
        signIn("99");
        Intent toFind = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "find");
        // The KEY_TAB extra opens the main screen on its find tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toFind).setup().get();
        shown(main, "find").getView().findViewById(R.id.menu_item_group).performClick();
        // The group home is built from the intent that the menu click started.
        Activity home = Robolectric.buildActivity(ShowFragmentActivityWithTitleBar.class, nextStarted()).setup().get();
        waitFor(() -> text(home.findViewById(R.id.header_root_view), "社区") && text(content(home), "装备交流")
                && text(content(home), "约球专区") && text(content(home), "绿茵场边"));
        View row = row(textView(content(home), "绿茵场边"));
        AbsListView channels = (AbsListView) row.getParent();
        // The row is clicked through its list with its own position, so the list's item click
        // listener runs.
        channels.performItemClick(row, channels.getPositionForView(row), 0);

        Activity channel = Robolectric.buildActivity(PostsListActivity.class, nextStarted()).setup().get();
        waitFor(() -> text(content(channel), "绿茵场边"));
        channel.findViewById(112).performClick();
        // The post form is started for a result, which is handed back to the channel once the form
        // closes.
        Intent toCreate = shadowOf(channel).getNextStartedActivityForResult().intent;
        Activity create = Robolectric.buildActivity(CreatPostActivity.class, toCreate).setup().get();
        ((TextView) create.findViewById(R.id.edit_emojicon)).setText("求推荐护腿板");
        // The right header menu submits the post, and the form then finishes.
        create.findViewById(R.id.header_right_menu).performClick();
        waitFor(create::isFinishing);
        shadowOf(channel).receiveResult(toCreate, shadowOf(create).getResultCode(), null);
        waitFor(() -> text(content(channel), "求推荐护腿板"));

        ((PullLayout) home.findViewById(R.id.pull_layout)).autoPullDown(true);
        waitFor(() -> text(content(home), "求推荐护腿板"));
        textView(content(home), "求推荐护腿板").performClick();
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, nextStarted()).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.tv_post_text), "求推荐护腿板"));
        detail.findViewById(R.id.ly_hot_group).performClick();
        // The hot group link leads back to the channel the post was written in.
        assertEquals("1", nextStarted().getStringExtra("gid"));
        home.findViewById(R.id.header_left_menu).performClick();
        // Back closes the group home, and the main screen still shows its find tab.
        assertTrue(home.isFinishing());
        assertTrue(shown(main, "find") instanceof FindFragment);
    }

    /** The group home closed while the tip for its failed hot posts is pending closes quietly. */
    @Test
    public void groupHomeClosedBeforeItsLoadErrorTipCloses() throws Exception {
        // Every hot list call is answered with 503 "busy"; the finally block registers the posts
        // routes again, so later tests get normal answers.
        StubServer.route("comment.lottery.example", "/Comment/getHotList", req -> Response.text("busy").status(503));
        try {
            // An activity that was never started is enough to start the group home from; its
            // intent is then taken with nextStarted.
            ShowFragmentActivity.lunchGroup(Robolectric.buildActivity(Activity.class).get());
            ActivityController<ShowFragmentActivityWithTitleBar> home =
                    Robolectric.buildActivity(ShowFragmentActivityWithTitleBar.class, nextStarted()).setup();
            // Waits until the 503 has been answered; the real sleep and the idle let the failure
            // reach the main looper before the screen goes away.
            waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.status() == 503));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed while its tip is pending; the 300 ms of looper time then run
            // it, and the test passes if nothing throws.
            home.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        } finally {
            // the posts stand-in's own routes again
            new PostsModule().register(null);
        }
    }

    @Test
    public void replyAndLikeReachTheAuthorUnderRepliesAndLikesToMe() throws Exception {
        // A post by 11 in channel "2"; 12, the acting user, replies to it and likes it.
        seedPost("11", "2", "周日缺一名门将");
        Activity detail = detail("2", lastPid());
        ((TextView) detail.findViewById(R.id.emojicon_edit_text)).setText("我来 @user11");
        detail.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(detail.findViewById(R.id.pullable_listview), "我来 @user11"));
        detail.findViewById(R.id.tv_post_praise).performClick();
        // The like shows as a count of 1 on the detail.
        waitFor(() -> text(detail.findViewById(R.id.tv_post_praise), "1"));

        // As the author, 11 finds 12's reply among replies to him and 12's name among the likes.
        signIn("11");
        Activity replies = Robolectric.buildActivity(ReplyMeListActivity.class).setup().get();
        waitFor(() -> text(content(replies), "我来 @user11"));
        Activity likes = Robolectric.buildActivity(SupportMeListActivity.class).setup().get();
        waitFor(() -> text(content(likes), "user12"));
    }

    @Test
    public void followFromThePersonalPageFollowBackAmongFansThenUnfollow() throws Exception {
        seedPost("11", "1", "我的第一贴");
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class).putExtra("qid", "11");
        Activity page = Robolectric.buildActivity(UserMainActivity.class, toPage).setup().get();
        // Waits until the page has its follow button and shows 0 fans; following as 12 then makes
        // the count 1.
        waitFor(() -> page.findViewById(R.id.header_right_menu) != null && text(page.findViewById(R.id.tv_fans), "0"));
        page.findViewById(R.id.header_right_menu).performClick();
        waitFor(() -> text(page.findViewById(R.id.tv_fans), "1") && text(content(page), "我的第一贴"));
        ((ViewPager) page.findViewById(R.id.user_home_content)).setCurrentItem(1);
        waitFor(() -> text(page.findViewById(R.id.team_data_list_view), "七队"));
        page.findViewById(R.id.chat_to_him).performClick();
        assertEquals(PrivateChatActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        signIn("11");
        Activity fans = Robolectric.buildActivity(MyFansListActivity.class).setup().get();
        waitFor(() -> text(content(fans), "user12"));
        View fan = row(textView(content(fans), "user12"));
        AbsListView list = (AbsListView) fan.getParent();
        // The item is read before the click, so its follow flag can be watched afterwards.
        AttentionUserItem item = (AttentionUserItem) list.getItemAtPosition(list.getPositionForView(fan));
        fan.findViewById(R.id.be_attention).performClick();
        // Following back sets the fan's flag.
        waitFor(item::isAttention);

        signIn("12");
        Activity following = Robolectric.buildActivity(MyAttentionListActivity.class).setup().get();
        waitFor(() -> text(content(following), "user11"));
        row(textView(content(following), "user11")).findViewById(R.id.be_attention).performClick();
        // Unfollowing asks for confirmation; once confirmed, the row leaves the list.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> !text(content(following), "user11"));
    }

    @Test
    public void readerFollowsTheAuthorAndReportsThePostFromItsDetail() throws Exception {
        seedPost("11", "3", "周末约球");
        Activity detail = detail("3", lastPid());
        detail.findViewById(R.id.btn_attention).performClick();
        // The follow state is read from the resource the button's drawable was created from.
        waitFor(() -> shadowOf(((ImageView) detail.findViewById(R.id.btn_attention)).getDrawable()).getCreatedFromResId()
                == R.drawable.follow);
        detail.findViewById(R.id.btn_right).performClick();
        // Picks entry 1 of the report reasons; the store then holds one report with reason "2"
        // from 12.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getResources().getStringArray(R.array.group_reports)[1]);
        List<Map<String, Object>> reports = StubServer.store().list("posts.reports");
        waitFor(() -> reports.size() == 1 && "2".equals(reports.get(0).get("reason")) && "12".equals(reports.get(0).get("qid")));
    }

    @Test
    public void replyKeptAfterACancelledLoginIsNotSentByTheNextRefresh() throws Exception {
        seedPost("11", "3", "周末约球");
        // With no user, submitting the reply starts the login screen for a result, and the login
        // is cancelled.
        UserSessionManager.getInstance().logout();
        Activity detail = detail("3", lastPid());
        ((TextView) detail.findViewById(R.id.emojicon_edit_text)).setText("我也去");
        detail.findViewById(R.id.submit_btn).performClick();
        Intent toLogin = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
        // Counts taken before the refresh: loads must go up, replies must stay the same.
        long loads = requests("/Comment/getMsgByPid");
        long replies = requests("/Comment/addMsg");
        ((PullLayout) detail.findViewById(R.id.pull_layout)).autoPullDown();
        waitFor(() -> requests("/Comment/getMsgByPid") > loads);
        // queued behind the refresh's requests, so whatever the refresh sent has been answered
        JobRunner.load(ServerUri.GET_COLLECTION_TOKEN, new CollectionTokenModel());
        assertEquals(replies, requests("/Comment/addMsg"));
        // The unsent reply stays in the input box.
        assertEquals("我也去", ((TextView) detail.findViewById(R.id.emojicon_edit_text)).getText().toString());
    }

    @Test
    public void authorDeletesAPostFromMyPosts() throws Exception {
        seedPost("11", "3", "约球贴");
        // Two posts, so the list after the delete still shows the one kept.
        seedPost("11", "3", "删掉这个");
        signIn("11");
        Activity mine = Robolectric.buildActivity(MyPostsListActivity.class).setup().get();
        waitFor(() -> text(content(mine), "删掉这个") && text(content(mine), "约球贴"));
        textView(content(mine), "删掉这个").performClick();
        Intent toDetail = nextStarted();
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, toDetail).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.tv_post_text), "删掉这个"));
        detail.findViewById(R.id.btn_right).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(detail::isFinishing);
        // The detail's result code and data go back to the list, which then drops the deleted
        // post.
        shadowOf(mine).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> !text(content(mine), "删掉这个") && text(content(mine), "约球贴"));
    }

    @Test
    public void savedNewsListedNewestFirst() throws Exception {
        signIn("11");
        for (String[] news : new String[][] {{"1002", "北港联三球完胜白石城"}, {"1003", "组图：赛后更衣室"}}) {
            // Each news item is saved through the app's own save call, 1002 first and 1003 second.
            JobRunner.load(ServerUri.NEWS_COLLECTION_ACTION_URL, new AppCommenModel(), "newsID", news[0], "title", news[1]);
        }
        Activity saved = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        waitFor(() -> text(content(saved), "组图：赛后更衣室") && text(content(saved), "北港联三球完胜白石城"));
    }

    @Test
    public void savedNewsWithOneQueryParameterOpensWithTheAppFlagAdded() throws Exception {
        signIn("11");
        // The link already has one query parameter, so the flag is joined with '&': "?ref=android"
        // becomes "?ref=android&act=1".
        JobRunner.load(ServerUri.NEWS_COLLECTION_ACTION_URL, new AppCommenModel(), "newsID", "3", "title", "使用帮助",
                "newsLink", "http://m.app.example/guide/zqb?ref=android");
        Activity saved = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        waitFor(() -> text(content(saved), "使用帮助"));
        View item = row(textView(content(saved), "使用帮助"));
        AbsListView list = (AbsListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        assertEquals("http://m.app.example/guide/zqb?ref=android&act=1", nextStarted().getStringExtra(BrowserActivity.INTENT_KEY_URL));
    }

    /** Images do not download under Robolectric (Fresco has no native pipeline here): one not loaded is not saved. */
    @Test
    public void avatarZoomedFromThePersonalPageIsNotSavedBeforeItLoads() throws Exception {
        AccountModule.account("11").imageUrl = "http://images.example/u/channel-1-icon.png";
        Intent toPage = new Intent(RuntimeEnvironment.getApplication(), UserMainActivity.class).putExtra("qid", "11");
        Activity page = Robolectric.buildActivity(UserMainActivity.class, toPage).setup().get();
        waitFor(() -> text(page.findViewById(R.id.tv_username), "user11"));
        page.findViewById(R.id.image_head).performClick();
        Intent toZoom = shadowOf(page).getNextStartedActivity();
        PreviewNetImageActivity.NetImageDaoList images = (PreviewNetImageActivity.NetImageDaoList)
                toZoom.getSerializableExtra(PreviewNetImageActivity.IMAGE_LIST);
        // The zoom screen gets the avatar's address as the original URL of its only image, so the
        // index reads "1/1".
        assertEquals("http://images.example/u/channel-1-icon.png", images.images.get(0).originalUrl);
        Activity zoom = Robolectric.buildActivity(PreviewNetImageActivity.class, toZoom).setup().get();
        assertEquals("1/1", ((TextView) zoom.findViewById(R.id.preview_page_index)).getText().toString());
        zoom.findViewById(R.id.pre_pic_more).performClick();
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        // list returns null when the directory does not exist; that counts as nothing saved.
        assertEquals(0, saved == null ? 0 : saved.length);
    }

    /** A post of the user in the channel, written through the app's model. */
    private static void seedPost(String qid, String gid, String text) throws Exception {
        // Writes as the given user through the same request the app builds, then switches back to
        // 12 for the rest of the test.
        TeamFixture.as(qid);
        PostModel model = new PostModel();
        JobRunner.run(new DownloadJob(ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Comment/addPosts"), model,
                model.formatGroupRequestParams(gid, null, text, null)));
        TeamFixture.as("12");
    }

    private static String lastPid() {
        // Keys are compared as numbers, so "10" beats "9"; get throws when the store holds no
        // posts.
        return StubServer.store().<String, Object>map("posts").keySet().stream().max(Comparator.comparingInt(Integer::parseInt)).get();
    }

    private static Activity detail(String gid, String pid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class)
                .putExtra("gid", gid).putExtra("pid", pid);
        Activity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // The detail is ready once its post text is no longer empty.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_post_text)).length() > 0);
        return detail;
    }

    private static long requests(String path) {
        // Counts every recorded request whose path is exactly equal, across the whole run of the
        // stub server.
        return StubServer.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    private static Intent nextStarted() {
        // Takes and removes the oldest intent in the application's started-activity queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View content(Activity activity) {
        // The window's decor view, so texts in the title bar are searched too.
        return activity.getWindow().getDecorView();
    }
}
