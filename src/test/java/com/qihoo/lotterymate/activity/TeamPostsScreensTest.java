/*
 * Exercises team 7's post screens under Robolectric against StubServer: writing a post with album
 * photos and an emoji, liking, replying, reporting, deleting and pinning posts, the album and
 * preview pickers, and cropping a team logo. Robolectric only records the intents a screen starts,
 * so each test builds the next activity from the recorded intent and hands its result back with
 * receiveResult, in the order the app would. The helpers seed posts through the app's own
 * PostModel request, switch the signed-in user, find views by their text, and register a media
 * store provider over JPEG files written at test time. Server answers arrive asynchronously, so
 * every check on them goes through waitFor, which idles the main looper and polls.
 */
package com.qihoo.lotterymate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static com.qihoo.lotterymate.activity.TeamMatchScreensTest.text;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.group.SelectPhotoUtil;
import com.qihoo.lotterymate.group.ServerGroup;
import com.qihoo.lotterymate.group.activity.SelectPhotoActivity;
import com.qihoo.lotterymate.group.model.PostModel;
import com.qihoo.lotterymate.model.TeamFixture;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;
import com.qihoo.lotterymate.widgets.photopannel.PhotoPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import stubs.server.AccountModule;
import stubs.server.StubServer;

/** Team posts and the photo helpers through their screens against the stand-in comment server (team 7 of TeamFixture). */
@RunWith(RobolectricTestRunner.class)
public class TeamPostsScreensTest {

    @Before
    public void setUp() throws Exception {
        TeamFixture.setUp();
        // Every test starts signed in as qid 11, the author that seedPost("11", ...) writes as; a
        // test changes user only by calling signIn again, which also moves the session its
        // requests use.
        signIn("11");
    }

    @Test
    public void postWithTwoAlbumPhotosAndAnEmojiTopsTheTeamFeed() throws Exception {
        // The media store provider must be registered before the album screen opens, since that
        // screen queries it when it starts.
        album();
        ActivityController<FootballTeamHomeActivity> home = teamHome();
        home.get().findViewById(R.id.post_btn).performClick();
        // The post button starts the create screen for a result; the test builds that screen from
        // the recorded intent and keeps the intent to hand the result back to the home later.
        Intent toCreate = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        Activity create = Robolectric.buildActivity(CreateDynamicPostActivity.class, toCreate).setup().get();
        // With no text and no photo yet, the publish menu starts disabled.
        assertFalse(create.findViewById(R.id.header_right_menu).isEnabled());

        // Only two of the three files album() wrote are listed, the 8-pixel one being under the
        // size the album accepts, so the selected count reads "2".
        Activity album = albumWithBothPhotos(create);
        assertEquals("2", ((TextView) album.findViewById(R.id.btn_sel_num)).getText().toString());
        album.findViewById(R.id.btn_finish).performClick();
        // The album's own start intent identifies the request, so the create screen receives the
        // selection as if the album had returned to it.
        shadowOf(create).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        ((TextView) create.findViewById(R.id.edit_emojicon)).setText("周六约球");
        create.findViewById(R.id.image_emotion).performClick();
        // The emoji board is a PopupWindow whose grid is filled after it opens, so the test waits
        // for the grid before reaching into it.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> board.getContentView().findViewById(R.id.Emoji_GridView) != null);
        GridView emojis = (GridView) board.getContentView().findViewById(R.id.Emoji_GridView);
        // The first emoji's view is built from the adapter rather than taken from the grid's
        // children; the check below only asserts that the text grew, not which character was
        // added.
        emojis.getAdapter().getView(0, null, emojis).findViewById(R.id.emojicon_icon).performClick();
        String text = ((TextView) create.findViewById(R.id.edit_emojicon)).getText().toString();
        assertTrue(text.length() > "周六约球".length());

        create.findViewById(R.id.header_right_menu).performClick();
        // The screen finishes with RESULT_OK only after its requests are done, so waiting for it
        // to finish also waits for the uploads.
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // One upload request per selected photo, so two here.
        assertEquals(2, StubServer.requests().stream().filter(r -> r.path().equals("/Team/uploadPicture")).count());
        // The home reloads only on this result; after it, the new post with its text and emoji
        // must head the feed with its photo panel shown.
        shadowOf(home.get()).receiveResult(toCreate, Activity.RESULT_OK, null);
        waitFor(() -> firstRowText(home.get(), text)
                && firstRow(home.get()).findViewById(R.id.photo_panel).getVisibility() == View.VISIBLE);
    }

    @Test
    public void memberLikesAndRepliesAndTheAuthorSeesThemAmongNewInteractions() throws Exception {
        // The post is written as 11 before switching to 12, so the like and reply below come from
        // a member who is not its author.
        seedPost("11", "周六约了友谊赛");
        signIn("12");
        ActivityController<FootballTeamHomeActivity> home = teamHome();
        waitFor(() -> firstRowText(home.get(), "周六约了友谊赛"));
        firstRow(home.get()).findViewById(R.id.tv_praise).performClick();
        // The like counter on the row reads "1" once the server has answered.
        waitFor(() -> "1".contentEquals(((TextView) firstRow(home.get()).findViewById(R.id.tv_praise)).getText()));
        firstRow(home.get()).findViewById(R.id.layout_item).performClick();
        Intent toInfo = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        // The row starts the detail for a result; it is built from the recorded intent, and its
        // list must show the post body.
        Activity info = Robolectric.buildActivity(PostsInfoActivity.class, toInfo).setup().get();
        waitFor(() -> text(info.findViewById(R.id.list_view), "周六约了友谊赛"));
        ((TextView) info.findViewById(R.id.emojicon_edit_text)).setText("几点开球？");
        info.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(info.findViewById(R.id.list_view), "几点开球？"));

        info.findViewById(R.id.praise_frame).performClick();
        // The like list is started without a request code, so its intent is read from the
        // application's started activities rather than the detail's results.
        Activity likers = Robolectric.buildActivity(PraiseListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> text(likers.findViewById(R.id.list_view), "阿乙"));

        // Back as the author, the interactions screen for team 7 must list the reply that 12
        // wrote.
        signIn("11");
        Intent toNews = new Intent(RuntimeEnvironment.getApplication(), DynamicMessageListActivity.class).putExtra("team_id", "7");
        Activity news = Robolectric.buildActivity(DynamicMessageListActivity.class, toNews).setup().get();
        waitFor(() -> text(news.findViewById(R.id.recycler_view), "几点开球？"));
    }

    @Test
    public void replyDeletedByItsWriterAndPostPinnedByTheLeader() throws Exception {
        seedPost("11", "旧贴");
        seedPost("11", "新贴");
        // Post ids are numeric strings; comparing them as integers picks the first seeded post,
        // "旧贴", even once ids pass 9, where string order would put "10" before "9".
        Activity info = postInfo(StubServer.store().<String, Object>map("posts").keySet().stream()
                .min(java.util.Comparator.comparingInt(Integer::parseInt)).get());
        waitFor(() -> text(info.findViewById(R.id.list_view), "旧贴"));
        ((TextView) info.findViewById(R.id.emojicon_edit_text)).setText("写错了");
        info.findViewById(R.id.submit_btn).performClick();
        // The reply shows as its own row once the server answer reloads the list.
        waitFor(() -> reply(info, "写错了") != null);
        // A long press on the reply's frame, not the post's, opens the dialog whose "删除" item
        // deletes it; click matches that item by exact text.
        reply(info, "写错了").findViewById(R.id.layout_frame).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        waitFor(() -> reply(info, "写错了") == null);

        // User 10 now pins the older post from the team home.
        signIn("10");
        ActivityController<FootballTeamHomeActivity> home = teamHome();
        waitFor(() -> firstRowText(home.get(), "新贴"));
        // The newest post sits in row 0, so the older post "旧贴" is row 1 before it is pinned.
        View row = ((android.support.v7.widget.RecyclerView) home.get().findViewById(R.id.list_view)).getChildAt(1);
        row.findViewById(R.id.layout_item).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "置顶");
        ViewGroup list = (ViewGroup) home.get().findViewById(R.id.list_view);
        // The pin first shows as the top mark on that same row, without moving it.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.tip_top).getVisibility() == View.VISIBLE);
        // The home is destroyed and opened anew so the order comes from a fresh server load, where
        // the pinned older post must head the feed with its mark.
        home.pause().stop().destroy();
        ActivityController<FootballTeamHomeActivity> again = teamHome();
        waitFor(() -> firstRowText(again.get(), "旧贴") && firstRow(again.get()).findViewById(R.id.tip_top).getVisibility() == View.VISIBLE);
    }

    @Test
    public void albumPreviewKeepsTheCheckedPhotoAndThePanelPreviewDeletesIt() throws Exception {
        album();
        // Opened directly, the create screen takes the team id under "gid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDynamicPostActivity.class).putExtra("gid", "7");
        Activity create = Robolectric.buildActivity(CreateDynamicPostActivity.class, intent).setup().get();
        Activity album = albumWithBothPhotos(create);
        album.findViewById(R.id.btn_preview).performClick();
        Intent toPreview = shadowOf(album).getNextStartedActivityForResult().intent;
        Activity preview = Robolectric.buildActivity(PreviewImageActivity.class, toPreview).setup().get();
        // The preview opens on the first of the two checked photos, so its index reads "1/2".
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.preview_page_index)).getText().toString());
        // Unticking the current photo leaves one checked; committing returns to the album, which
        // finishes on that result and passes the single photo on to the create screen.
        preview.findViewById(R.id.preview_check).performClick();
        preview.findViewById(R.id.preview_commit).performClick();
        shadowOf(album).receiveResult(toPreview, shadowOf(preview).getResultCode(), null);
        assertTrue(album.isFinishing());
        shadowOf(create).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
        PhotoPanel panel = (PhotoPanel) create.findViewById(R.id.photo_panel);
        // SelectPhotoUtil's static size is the count of photos still selected; one photo alone is
        // enough to enable publishing.
        assertEquals(1, SelectPhotoUtil.size());
        assertTrue(create.findViewById(R.id.header_right_menu).isEnabled());

        // Tapping a photo in the panel opens the preview again, where the check asks "确定" before
        // removing the photo; afterwards nothing is selected and publishing is disabled again.
        panel.getChildAt(0).performClick();
        Intent toDelete = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity delete = Robolectric.buildActivity(PreviewImageActivity.class, toDelete).setup().get();
        delete.findViewById(R.id.preview_check).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(delete.isFinishing());
        shadowOf(create).receiveResult(toDelete, shadowOf(delete).getResultCode(), null);
        assertEquals(0, SelectPhotoUtil.size());
        assertFalse(create.findViewById(R.id.header_right_menu).isEnabled());
    }

    @Test
    public void albumTitleTappedWhileThePhotosStillLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDynamicPostActivity.class).putExtra("gid", "7");
        Activity create = Robolectric.buildActivity(CreateDynamicPostActivity.class, intent).setup().get();
        create.findViewById(R.id.image_photo).performClick();
        Intent toAlbum = shadowOf(create).getNextStartedActivityForResult().intent;
        // A no-op executor drops the album's loading task, so its photos never load and the title
        // is tapped while the screen is still empty; it must not finish.
        ShadowPausedAsyncTask.overrideExecutor(scan -> { });
        Activity album = Robolectric.buildActivity(SelectPhotoActivity.class, toAlbum).setup().get();
        album.findViewById(R.id.header_title).performClick();
        assertFalse(album.isFinishing());
    }

    @Test
    public void logoFromTheAlbumIsCroppedBeforeItIsUsed() throws Exception {
        album();
        Activity logo = Robolectric.buildActivity(TeamLogoSelActivity.class).setup().get();
        logo.findViewById(R.id.header_right_menu).performClick();
        // Idling lets the menu dialog show before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The item listener belongs to the dialog's list, so the text view found by its label is
        // climbed to its row, and the click goes through performItemClick with that row's
        // position.
        View menu = row(textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), logo.getString(R.string.choose_from_local)));
        AbsListView menus = (AbsListView) menu.getParent();
        menus.performItemClick(menu, menus.getPositionForView(menu), 0);
        Intent toGallery = shadowOf(logo).getNextStartedActivityForResult().intent;
        // IMG_1.jpg is the 240-pixel photo album() wrote; it comes back as the gallery's pick by
        // file URI.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "IMG_1.jpg");
        shadowOf(logo).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The gallery result makes the logo screen start the crop screen for a result before using
        // the photo.
        Intent toClip = shadowOf(logo).getNextStartedActivityForResult().intent;
        Activity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
        clip.findViewById(R.id.header_right_menu).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The crop screen writes to the path it was given in its intent, so that file must exist
        // with content once it reports RESULT_OK.
        String clipped = toClip.getStringExtra("clip_path");
        assertTrue(new File(clipped).length() > 0);
        shadowOf(logo).receiveResult(toClip, Activity.RESULT_OK, null);
        assertTrue(logo.isFinishing());
        // After the crop result the logo screen finishes and hands back the cropped file's path,
        // not the gallery photo's.
        assertEquals(clipped, shadowOf(logo).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void memberReportsThePostAndItsAuthorDeletesItFromTheDetail() throws Exception {
        seedPost("11", "周五收队费");
        // Only one post has been seeded, so the store's first key is its id.
        String pid = StubServer.store().<String, Object>map("posts").keySet().iterator().next();
        signIn("12");
        Activity info = postInfo(pid);
        waitFor(() -> info.findViewById(R.id.header_right_menu) != null);
        info.findViewById(R.id.header_right_menu).performClick();
        // The first reason of R.array.group_reports is picked by its text; the server must record
        // it as reason "1" with reporter qid 12.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getResources().getStringArray(R.array.group_reports)[0]);
        List<Map<String, Object>> reports = StubServer.store().list("posts.reports");
        waitFor(() -> reports.size() == 1 && "1".equals(reports.get(0).get("reason")) && "12".equals(reports.get(0).get("qid")));

        signIn("11");
        ActivityController<FootballTeamHomeActivity> home = teamHome();
        // The home is opened and loaded before the deletion so the test can see the post leave it.
        waitFor(() -> firstRowText(home.get(), "周五收队费"));
        Activity mine = postInfo(pid);
        waitFor(() -> mine.findViewById(R.id.header_right_menu) != null);
        mine.findViewById(R.id.header_right_menu).performClick();
        // For the author the detail menu leads straight to a confirmation; confirming deletes the
        // post and finishes the detail.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(mine::isFinishing);
        // No result is handed back to the home here, so the post must drop from its list without
        // one.
        waitFor(() -> !text(home.get().findViewById(R.id.list_view), "周五收队费"));
    }

    private static Activity postInfo(String pid) {
        // The detail takes the post id under KEY_PID and the team under "teamId", and is built
        // directly rather than through a row tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsInfoActivity.class)
                .putExtra(PostsInfoActivity.KEY_PID, pid).putExtra("teamId", "7");
        return Robolectric.buildActivity(PostsInfoActivity.class, intent).setup().get();
    }

    /** A post of the member on TEAM 7, written through the app's model. */
    private static void seedPost(String qid, String text) throws Exception {
        // The write is sent with the author's session; afterwards the session goes back to whoever
        // UserSessionManager has signed in, so the test's later requests are not made as the
        // author.
        TeamFixture.as(qid);
        PostModel model = new PostModel();
        JobRunner.run(new DownloadJob(ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, "/Team/addPosts"), model,
                model.formatDynamicRequestParams("7", null, text, null, true)));
        TeamFixture.as(UserSessionManager.getInstance().getQID());
    }

    /** The reply row of the post detail that reads so. */
    private static View reply(Activity info, String s) {
        ViewGroup list = (ViewGroup) info.findViewById(R.id.list_view);
        // Child 0 is skipped, the post itself being the first row of the detail's list.
        for (int i = 1; i < list.getChildCount(); i++) {
            // Only rows with a layout_frame count as replies, so a row that merely shows the same
            // text is not returned.
            if (list.getChildAt(i).findViewById(R.id.layout_frame) != null && text(list.getChildAt(i), s)) {
                return list.getChildAt(i);
            }
        }
        // Null once no reply reads so, which is what the deletion wait checks for.
        return null;
    }

    /** The text view under root that reads so, else null. */
    static View textView(View root, String s) {
        // Matches by substring, depth first in child order, and returns the first match, so a view
        // whose text only contains s also counts.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = textView(((ViewGroup) root).getChildAt(i), s);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    static View row(View view) {
        android.view.ViewParent parent = view.getParent();
        // Climbs until the parent is a list, returning that list's direct child; the view must lie
        // inside an AbsListView or RecyclerView, or the walk runs past the window's root.
        while (!(parent instanceof AbsListView) && !(parent instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    /** Clicks the view under root whose text reads so. */
    static void click(View root, String s) {
        // Exact text match, and the search does not stop at a match: every TextView under root
        // that reads s is clicked, and if none does, nothing happens and no error is raised.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), s);
            }
        }
    }

    /** Two photos big enough to list and one too small (5 KB at most), in the phone's media store. */
    private static void album() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        dir.mkdirs();
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE});
        // Sides in pixels for IMG_0, IMG_1 and IMG_2: 200 and 240 make photos large enough to be
        // listed, while 8 by 8 is 64 pixels, small enough to stay under the album's size floor.
        int[] sides = {200, 240, 8};
        // Random noise keeps the JPEG encoder from shrinking the large images, and the fixed seed
        // writes the same bytes on every run.
        Random random = new Random(1);
        for (int i = 0; i < sides.length; i++) {
            BufferedImage image = new BufferedImage(sides[i], sides[i], BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < sides[i]; x++) {
                for (int y = 0; y < sides[i]; y++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            File file = new File(dir, "IMG_" + i + ".jpg");
            ImageIO.write(image, "jpg", file);
            // The cursor's columns are path, bucket name and size, the size being the real file
            // length so any size filter sees the actual bytes.
            rows.addRow(new Object[] {file.getPath(), "Camera", file.length()});
        }
        // The provider answers every media store query with this same cursor, whatever the URI,
        // projection or selection; inserts, updates and deletes change nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The album the create screen's photo button opens, with both of its photos checked. */
    private static Activity albumWithBothPhotos(Activity create) throws Exception {
        create.findViewById(R.id.image_photo).performClick();
        Intent toAlbum = shadowOf(create).getNextStartedActivityForResult().intent;
        Activity album = Robolectric.buildActivity(SelectPhotoActivity.class, toAlbum).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        // Waits until the scan has listed both large photos before selecting.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The clicks go to views the adapter builds fresh, so they select a photo only because the
        // adapter wires click handling onto each view it returns.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        return album;
    }

    private static ActivityController<FootballTeamHomeActivity> teamHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootballTeamHomeActivity.class)
                .putExtra("team_id", "7").putExtra("tab_position", 0);
        ActivityController<FootballTeamHomeActivity> home = Robolectric.buildActivity(FootballTeamHomeActivity.class, intent).setup();
        waitFor(() -> home.get().findViewById(R.id.post_btn) != null);
        return home;
    }

    /** Whether the team feed's first post reads so. */
    private static boolean firstRowText(Activity home, String s) {
        // False while the feed is absent or empty, so waitFor keeps polling instead of failing on
        // a null row.
        return firstRow(home) != null && text(firstRow(home), s);
    }

    private static View firstRow(Activity home) {
        ViewGroup list = (ViewGroup) home.findViewById(R.id.list_view);
        return list == null || list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /** Signs in the app's way: the account in UserSessionManager, its session as the cookie. */
    static void signIn(String qid) throws Exception {
        Map<String, AccountModule.Account> accounts = StubServer.store().map("accounts");
        // The account is created once per qid, through the class's private single-string
        // constructor, with the username "user" + qid that the login below also carries.
        if (!accounts.containsKey(qid)) {
            Constructor<AccountModule.Account> account = AccountModule.Account.class.getDeclaredConstructor(String.class);
            account.setAccessible(true);
            accounts.put(qid, account.newInstance(qid));
            accounts.get(qid).username = "user" + qid;
        }
        // before the login, whose team info request (MemberInfoTools) takes the session
        TeamFixture.as(qid);
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid(qid);
        login.getValue().setUserName("user" + qid);
        UserSessionManager.getInstance().loginSuccess(login);
    }

}
