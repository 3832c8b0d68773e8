/*
 * Runs the profile and settings screens (user tab, profile edit, feedback, cache clearing, version
 * check with APK download) under Robolectric, with StubServer answering their requests. Each test
 * builds a screen, acts on it, then polls with waitFor until the view or the server's store shows
 * the effect. The store holds the accounts map, the feedback list, and the version and apks maps.
 * me() reads the signed-in user's record from the store, so tests can set fields before a screen
 * loads them or check what a screen saved. Only tests that need a session call logIn; setUp only
 * starts the server.
 */
package com.qihoo.lotterymate.activity.setting;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FeedbackActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.activity.NewSplashActivity;
import com.qihoo.lotterymate.activity.UserInfoModifyActivity;
import com.qihoo.lotterymate.api.DownloadService;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.dialog.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.server.AccountModule;
import stubs.server.StubServer;

/** Profile and settings jobs through their screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** The "user" tab shows the name the server holds for the signed-in user. */
    @Test
    public void userTabShowsTheUsersName() throws Exception {
        logIn();
        // Set on the server record before the screen is built, so the tab can only show this name
        // by loading it.
        me().username = "球迷小王";
        // KEY_TAB with "user" opens MainActivity straight on the user tab.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.KEY_TAB, "user");
        final Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The name view may not exist until the tab's layout is inflated, hence the null check
        // before reading it.
        waitFor(() -> screen.findViewById(R.id.tv_user_name) != null
                && "球迷小王".contentEquals(((TextView) screen.findViewById(R.id.tv_user_name)).getText()));
    }

    /** A height picked on the edit screen is stored and shown after a reload. */
    @Test
    public void pickedHeightShowsAfterReload() throws Exception {
        logIn();
        final Activity edit = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        final TextView height = (TextView) edit.findViewById(R.id.tv_height);
        // Waits until the profile has loaded (hint or text present) before opening the picker.
        waitFor(() -> height.getHint() != null || height.getText().length() > 0);
        height.performClick();
        // Confirms without moving the picker, so the expected 175 is the picker's initial choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "175cm".contentEquals(height.getText()));
        // The record holds the bare number; the screen adds the "cm".
        assertEquals("175", me().height);

        // A newly built screen must show the saved height from a fresh load.
        final Activity again = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        waitFor(() -> "175cm".contentEquals(((TextView) again.findViewById(R.id.tv_height)).getText()));
    }

    /** An empty text is refused on the screen; a filled one is kept by the server. */
    @Test
    public void feedbackNeedsTextThenReachesTheServer() throws Exception {
        logIn();
        final Activity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The store's own list object, so its size can be compared before and after the submits.
        final List<Map<String, String>> kept = StubServer.store().list("feedback");
        int before = kept.size();
        ((EditText) screen.findViewById(R.id.edit_feedback_message)).setText("   ");
        // Submits a message made only of spaces.
        screen.findViewById(R.id.btn_submit).performClick();
        // A fixed pause plus a looper idle, not waitFor, because the check is that nothing
        // arrives: no request may reach the feedback path.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        for (stubs.server.Request sent : StubServer.requests()) {
            assertFalse(sent.path().equals("/bmlivefollow/feedback"));
        }

        ((EditText) screen.findViewById(R.id.edit_feedback_message)).setText("比赛列表加载太慢，请改进一下");
        ((EditText) screen.findViewById(R.id.edit_phonenum)).setText("13900000002");
        screen.findViewById(R.id.btn_submit).performClick();
        // Exactly one new entry, at index `before`.
        waitFor(() -> kept.size() == before + 1);
        // The sent message carries a " VerName:" suffix after the typed text, so only its start is
        // compared.
        assertTrue(kept.get(before).get("msg").startsWith("比赛列表加载太慢，请改进一下 VerName:"));
        assertEquals("13900000002", kept.get(before).get("contact"));
        // After a successful send the screen empties the message field.
        waitFor(() -> ((EditText) screen.findViewById(R.id.edit_feedback_message)).getText().length() == 0);
    }

    /** Confirming "clear cache" empties the cache folder, closes the app's screens and starts it again. */
    @Test
    public void clearCacheEmptiesTheCacheAndRestarts() throws Exception {
        // MainActivity is built first so the test can check that clearing the cache finishes it as
        // well.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity screen = Robolectric.buildActivity(CommonSettingsActivity.class).setup().get();
        // A file inside a subfolder, so emptying the cache must reach nested files.
        File cached = new File(screen.getCacheDir(), "image/a.cnt");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        screen.findViewById(R.id.text_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        // Runs the work the confirm posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        // The cache folder itself stays, but holds nothing.
        assertEquals(0, screen.getCacheDir().list().length);
        assertTrue(main.isFinishing() && screen.isFinishing());
        // The restart shows up as the splash screen being the next started activity.
        assertEquals(NewSplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** "check version" offers the stand-in's newer version with its notes. */
    @Test
    public void checkVersionOffersTheNewerOne() throws Exception {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.layout_check_version).performClick();
        // The version check is asynchronous; polls until a CustomDialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The dialog's text is the update_content from the server's version map.
        assertEquals(StubServer.store().map("version").get("update_content"),
                ((TextView) offer.findViewById(R.id.dialog_tv_content)).getText().toString());

        // "upgrade": DownloadService fetches the APK to the storage card and hands it to the installer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is set to mounted just before this, so the confirm goes on to the
        // download.
        offer.findViewById(R.id.dialog_btn_confirm).performClick();
        // Other services may have been started earlier; the loop skips them until
        // DownloadService's intent.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric does not run started services by itself, so the service is created and
        // handed that intent by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found.
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The package-archive MIME type marks the installer intent.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file at the intent's data path must hold exactly the bytes the server serves as
        // zqb_1.1.apk.
        assertArrayEquals(StubServer.store().<String, byte[]>map("apks").get("zqb_1.1.apk"),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    /** The stand-in's account of the signed-in user. */
    private static AccountModule.Account me() {
        // Keyed by the current account's qid.
        return StubServer.store().<String, AccountModule.Account>map("accounts")
                .get(UserSessionManager.getInstance().getCurAccount().getQid());
    }
}
