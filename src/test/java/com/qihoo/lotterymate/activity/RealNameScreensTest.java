/*
 * Drives the real-name verification screens under Robolectric against the stub server. setUp logs
 * in a new account, opens the profile edit screen, taps its header menu and builds the
 * verification screen from the intent that tap started. Each test taps a row, builds the input
 * screen from the for-result intent, saves, and hands the input screen's result back to the
 * verification screen with receiveResult. The test then checks two things: the row text, read
 * through row, and what the server stored for the signed-in user's QID, read through mine.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static com.qihoo.lotterymate.activity.UserInfoScreensTest.menu;
import static com.qihoo.lotterymate.activity.UserInfoScreensTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.widgets.EditTextClearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubs.server.StubServer;

/** Real-name verification from the profile screen, its fields kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameScreensTest {

    /**
     * The verification screen built in setUp; every test starts from it, and row reads its rows.
     */
    private Activity verify;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        logIn();
        // the edit screen offers the check where amateur leagues are shown (debug builds)
        DebugSwitch.IS_SHOW_AMATEUR_LEAGUE = true;
        Activity edit = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        edit.findViewById(R.id.header_right_menu).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        verify = Robolectric.buildActivity(ShowFragmentActivity.class, started).setup().get();
        // Both tests start once the real-name row shows its not-set text, so the screen has loaded
        // and no name is stored yet.
        waitFor(() -> "未设置".contentEquals(row(R.id.real_name)));
    }

    @After
    public void tearDown() {
        // Resets the flag from IS_DEBUG so that later test classes see the build's own value and
        // not the one forced in setUp.
        DebugSwitch.IS_SHOW_AMATEUR_LEAGUE = DebugSwitch.IS_DEBUG;
    }

    @Test
    public void realNameEnteredIsKeptAndShown() throws Exception {
        verify.findViewById(R.id.real_name).performClick();
        ShadowActivity.IntentForResult input = shadowOf(verify).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(ShowFragmentActivity.class, input.intent).setup().get();
        ((EditTextClearable) screen.findViewById(R.id.verify_input)).getEdit().setText("王小明");
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        // The verification screen only learns of the save through this hand-off of the input
        // screen's code and data; without it the row would not change.
        shadowOf(verify).receiveResult(input.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> "王小明".contentEquals(row(R.id.real_name)));
        // On the server side the name is kept under realName in this user's real-info entry.
        assertEquals("王小明", mine().get("realName"));
    }

    /** The ID card photo is picked, marked, uploaded and its URL kept; the row says uploaded. */
    @Test
    public void idCardPhotoIsUploadedAndKept() throws Exception {
        verify.findViewById(R.id.id_card_photo).performClick();
        ShadowActivity.IntentForResult input = shadowOf(verify).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(ShowFragmentActivity.class, input.intent).setup().get();
        screen.findViewById(R.id.add_btn).performClick();
        menu(screen.getString(R.string.choose_from_local));
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery's answer is supplied here as a file URI to a picture from
        // UserInfoScreensTest, the way a picker returns a chosen image.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen))));
        screen.findViewById(R.id.btn_save).performClick();
        waitFor(screen::isFinishing);
        shadowOf(verify).receiveResult(input.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> "已上传".contentEquals(row(R.id.id_card_photo)));
        // Only the prefix is checked, since the rest of the URL is set by the upload.
        assertTrue(mine().get("realImageUrl").startsWith("http://images.example/u/"));
    }

    /**
     * Each row is a compound view; its shown value is in the child verify_item_show.
     */
    private CharSequence row(int id) {
        return ((TextView) verify.findViewById(id).findViewById(R.id.verify_item_show)).getText();
    }

    /**
     * The stub server's real-info map holds one entry per QID. The entry for the current session's
     * QID is the map of fields this user saved.
     */
    private static Map<String, String> mine() {
        return StubServer.store().<String, Map<String, String>>map("real-info").get(UserSessionManager.getInstance().getQID());
    }
}
