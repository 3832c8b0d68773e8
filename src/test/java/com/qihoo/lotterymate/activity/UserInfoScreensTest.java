/*
 * Robolectric tests that drive the profile edit screen against a local stub server and check that
 * each change reaches both the stub account and the screen. Every test starts from the same state:
 * the server runs, a user is logged in, and the edit screen is built and has loaded. A test then
 * clicks a row and answers the dialog or activity that opens. Activities started for a result are
 * built by hand from the captured intent, and their result is fed back with receiveResult. Because
 * saving is asynchronous, tests poll with waitFor until the stub record and the views agree.
 */
package com.qihoo.lotterymate.activity;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.setting.AccountModifyUsernameActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.widgets.EditTextClearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubs.server.AccountModule;
import stubs.server.StubServer;

/** UserInfoModifyActivity (and the older name screen): sex, birthday and position pickers, user name, avatar crop and upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoScreensTest {

    /**
     * The edit screen is rebuilt before each test, and the tests and the menu helper all act on
     * it.
     */
    private Activity edit;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, and a session must exist before the screen is
        // built, because the screen loads the profile as it starts.
        StubServer.start();
        logIn();
        edit = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        TextView height = (TextView) edit.findViewById(R.id.tv_height);
        // Waits until the height field shows a hint or some text, so that no click happens before
        // the screen has filled in its views.
        waitFor(() -> height.getHint() != null || height.getText().length() > 0);
    }

    @Test
    public void sexChosenFromTheMenuIsStoredAndShown() throws Exception {
        edit.findViewById(R.id.relative_modify_sex).performClick();
        menu("女");
        // This checks the stored value first and then the label. Each check is polled separately
        // because the save and the redraw may finish at different times.
        waitFor(() -> "女".equals(me().sex));
        waitFor(() -> "女".contentEquals(((TextView) edit.findViewById(R.id.tv_sex)).getText()));
    }

    @Test
    public void birthdayAndPositionFromThePickersAreStored() throws Exception {
        edit.findViewById(R.id.relative_birthday).performClick();
        // The dialog is confirmed with its default choice, so the test compares against the label
        // shown rather than a fixed date.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TextView birthday = (TextView) edit.findViewById(R.id.tv_birthday);
        // The birthday can be null until the save arrives, so null is checked before the
        // comparison.
        waitFor(() -> me().birthday != null && me().birthday.contentEquals(birthday.getText()));

        edit.findViewById(R.id.tv_position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // the picker opens on the seventh position
        waitFor(() -> "中场".equals(me().positions) && "中场".contentEquals(((TextView) edit.findViewById(R.id.tv_position)).getText()));
    }

    /** The user name is changed once on AccountModifyUsernameActivity and shown after the reload. */
    @Test
    public void userNameChangedOnceShowsOnTheProfile() throws Exception {
        edit.findViewById(R.id.relative_modify_name).performClick();
        // The captured intent is used both to build the name screen and later to route its result
        // back to the edit screen.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        Activity name = Robolectric.buildActivity(AccountModifyUsernameActivity.class, started.intent).setup().get();
        ((EditTextClearable) name.findViewById(R.id.edt_new_name)).getEdit().setText("left_back");
        name.findViewById(R.id.btn_save).performClick();
        // Saving opens a confirmation dialog, and the change is submitted only after it is
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor(name::isFinishing);
        // By the time the name screen finishes, the stub account already holds the new name.
        assertEquals("left_back", me().username);
        // Delivering the name screen's result is what makes the edit screen reload and show the
        // name.
        shadowOf(edit).receiveResult(started.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitFor(() -> "left_back".contentEquals(((TextView) edit.findViewById(R.id.tv_user_name)).getText()));
    }

    /** On the passport's name screen a taken name gets suggestions; the one picked is saved. */
    @Test
    public void takenNameOffersSuggestionsAndThePickedOneIsSaved() throws Exception {
        // The name is set in the stub account and the user then logs in again, so the session
        // starts with a name that is already taken.
        me().username = "zuqiu";
        logIn();
        Activity name = Robolectric.buildActivity(ModifyUserNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.edt_new_name)).setText("zuqiu");
        // Asks the server whether the name is free. For a taken name, the radio buttons fill with
        // suggestions.
        name.findViewById(R.id.btn_duplicate_checked).performClick();
        RadioButton first = (RadioButton) name.findViewById(R.id.rb_rcmd_name_1);
        // The stub's first suggestion appends 1, so zuqiu becomes zuqiu1.
        waitFor(() -> "zuqiu1".contentEquals(first.getText()));
        first.performClick();
        name.findViewById(R.id.btn_save).performClick();
        waitFor(name::isFinishing);
        assertEquals("zuqiu1", me().username);
        assertEquals("zuqiu1", shadowOf(name).getResultIntent().getStringExtra("name"));
    }

    /** A picture from the gallery is cropped on ClipImageActivity and uploaded; the server serves it back. */
    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        // The picture file must exist before the gallery result points at it.
        File picked = picture(edit);
        edit.findViewById(R.id.relative_modify_icon).performClick();
        menu(edit.getString(R.string.choose_from_local));
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // Stands in for the gallery by returning a file URI with RESULT_OK.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // Receiving the picked picture makes the edit screen start the crop screen for a result.
        ShadowActivity.IntentForResult clip = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ClipImageActivity.class.getName(), clip.intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        // The crop is confirmed from the header button. The assertion that follows shows the
        // screen finishes synchronously.
        crop.findViewById(R.id.header_right_menu).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(edit).receiveResult(clip.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor(() -> me().imageUrl != null);
        byte[] served;
        try (InputStream in = new URL(me().imageUrl).openStream()) {
            served = in.readAllBytes();
        }
        // The uploaded bytes must match the cropped file exactly, and clip_path in the crop intent
        // names that file.
        assertArrayEquals(Files.readAllBytes(new File(clip.intent.getStringExtra("clip_path")).toPath()), served);
        // the picked picture's own pixels (ImageUtil decodes it for the crop)
        Bitmap uploaded = BitmapFactory.decodeByteArray(served, 0, served.length);
        // The centre of any crop of the all-green 400x300 picture is green, so this passes
        // whatever crop size is chosen.
        assertEquals(Color.GREEN, uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
        // The session's avatar URL is updated after the stub account, so it is polled until it
        // matches.
        waitFor(() -> me().imageUrl.equals(UserSessionManager.getInstance().getCurAccount().getAvatorUrl()));
    }

    /** A picture as the gallery holds it: a 400x300 PNG in the app's cache folder. */
    static File picture(Activity screen) throws Exception {
        File picked = new File(screen.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless, so the quality argument of 100 has no effect and every pixel stays
            // green.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /** Clicks the bottom menu's row with that text. */
    static void menu(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview_menu);
        // Each adapter item is compared with equals, so a row is found only if its item equals the
        // given text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                // Clicks the row at position i, using i as the id and passing no view.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row matches.
        throw new AssertionError("no menu row " + text);
    }

    private static AccountModule.Account me() {
        // Looks up the stub account by the QID of the current session. The name test assigns to
        // its username directly.
        return AccountModule.account(UserSessionManager.getInstance().getQID());
    }
}
