/*
 * Robolectric tests that drive the 360-account screens against StubServer: the login form, the
 * cached-account picker, phone registration, password reset, account lookup and the browser
 * hand-off. setUp registers an account through StartJobsTest.logIn and keeps its qid and mobile.
 * It then drops that session from the server's "sessions" map and logs out, so each test starts
 * logged out with a known account whose password is "secret". Robolectric does not launch the
 * activities a screen starts, so the tests build each screen from the recorded intent with next or
 * open. Finished screens pass their results back to their callers through LoginJobsTest.back.
 * assertSignedIn compares the app's session with the server's "sessions" map.
 */
package com.qihoo.lotterymate.activity.login;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.back;
import static com.qihoo.lotterymate.activity.login.LoginJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FindAccountActivity;
import com.qihoo.lotterymate.activity.FindAccountDetailActivity;
import com.qihoo.lotterymate.activity.FindPwdByMobileActivity;
import com.qihoo.lotterymate.activity.FindPwdPhoneVertifyActivity;
import com.qihoo.lotterymate.activity.SaveNewPwdActivity;
import com.qihoo.lotterymate.api.Constant;
import com.qihoo.lotterymate.api.LoginToBrowser;
import com.qihoo.lotterymate.api.user.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.AccountModule;
import stubs.server.StubServer;

/** The 360-account screens sign in to the stand-in account server and hand the browser over. */
@RunWith(RobolectricTestRunner.class)
public class QihooAccountScreensTest {

    /**
     * qid of the account checked by assertSignedIn; setUp sets it, and tests that sign into a
     * different account (registration, a fresh logIn) replace it before asserting.
     */
    private String qid;
    /**
     * The registered account's mobile, used both as the login name and as the key for looking up
     * SMS codes on the server.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // registers a mobile with the password "secret", then leaves
        logIn();
        // qid and mobile are read while the setUp session is still live, before the logout below.
        qid = UserSessionManager.getInstance().getQID();
        mobile = AccountModule.account(qid).mobile;
        // the server forgets that session, so only a new sign-in gives a known T
        StubServer.store().map("sessions").remove(UserSessionManager.getTString());
        UserSessionManager.getInstance().logout();
    }

    /** The 360 login form signs in with the app's account and the session is the server's. */
    @Test
    public void loginFormSignsInWithAServerSession() throws Exception {
        // Built directly without an intent; after the click the form must finish by itself with
        // RESULT_OK.
        Activity login = Robolectric.buildActivity(CustomAddAccountsActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.qihoo_accounts_login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.qihoo_accounts_login_password)).setText("secret");
        login.findViewById(R.id.qihoo_accounts_login_click).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertSignedIn();
    }

    /** The cached-account picker's other-account button opens the 360 login for a result and passes its success on. */
    @Test
    public void thePickersOtherAccountLoginAnswersItsCaller() throws Exception {
        Activity picker = Robolectric.buildActivity(CustomSelectAccountsActivity.class).setup().get();
        ArrayList<View> other = new ArrayList<>();
        // The other-account button is found by its visible string rather than an id; other.get(0)
        // throws if no view carries that text.
        picker.getWindow().getDecorView().findViewsWithText(other, picker.getString(R.string.qihoo_accounts_other_account), View.FIND_VIEWS_WITH_TEXT);
        other.get(0).performClick();
        // The picker must start the login for a result with Constant.DEFAULT_REQUESTCODE_LOGINACT;
        // if it used a plain start, add would be null and the next line would throw.
        ShadowActivity.IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Constant.DEFAULT_REQUESTCODE_LOGINACT, add.requestCode);

        Activity login = Robolectric.buildActivity(CustomAddAccountsForSsoActivity.class, add.intent).setup().get();
        // Set before the click so the toast helper sees this screen as the top activity.
        onTopOfTheTask(login);
        ((EditText) login.findViewById(R.id.qihoo_accounts_login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.qihoo_accounts_login_password)).setText("secret");
        login.findViewById(R.id.qihoo_accounts_login_click).performClick();
        // back waits for the login to finish, then hands its result code and data to the picker's
        // onActivityResult, and the picker must then finish with RESULT_OK.
        back(picker, login);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertSignedIn();
    }

    /** Registration by phone on the 360 screen: SMS code, password, terms ticked: a new signed-in account. */
    @Test
    public void registerByPhoneSignsInANewAccount() throws Exception {
        Activity login = Robolectric.buildActivity(CustomAddAccountsActivity.class).setup().get();
        onTopOfTheTask(login);
        // The registration fields live in the same activity as the login form, so every id below
        // is looked up on login.
        login.findViewById(R.id.qihoo_accounts_login_register).performClick();
        ((EditText) login.findViewById(R.id.register_down_sms_phone)).setText("13700000001");
        // code() blocks until the server holds a code for this number, so the send-code click must
        // come before the code is filled in.
        login.findViewById(R.id.register_down_sms_send_code).performClick();
        ((EditText) login.findViewById(R.id.register_down_sms_code)).setText(code("13700000001"));
        ((EditText) login.findViewById(R.id.register_down_sms_password)).setText("regpass");
        ((CheckBox) login.findViewById(R.id.register_down_sms_auto_read_lisence)).setChecked(true);
        login.findViewById(R.id.register_down_sms_reg).performClick();
        waitFor(login::isFinishing);
        // Switches qid to the newly registered account so the checks below refer to it and not to
        // the setUp account.
        qid = UserSessionManager.getInstance().getQID();
        assertEquals("13700000001", AccountModule.account(qid).mobile);
        assertSignedIn();
    }

    /** Forgot password → SMS code → new password: signed in, and the new password logs in. */
    @Test
    public void resetPasswordBySmsSignsIn() throws Exception {
        Activity login = Robolectric.buildActivity(CustomAddAccountsActivity.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        // Each step of the reset is started for a result, so next takes it from the previous
        // screen's for-result queue.
        Activity find = next(login, FindPwdByMobileActivity.class);
        ((EditText) find.findViewById(R.id.edt_phonenum)).setText(mobile);
        find.findViewById(R.id.header_right_menu).performClick();
        Activity verify = next(find, FindPwdPhoneVertifyActivity.class);
        ((EditText) verify.findViewById(R.id.edt_vertify_code)).setText(code(mobile));
        verify.findViewById(R.id.header_right_menu).performClick();
        Activity save = next(verify, SaveNewPwdActivity.class);
        ((EditText) save.findViewById(R.id.edt_new_pwd)).setText("newpass");
        save.findViewById(R.id.btn_save).performClick();
        // Results travel back innermost first: save to verify, verify to find, find to login; back
        // waits for each screen to finish before passing its result on.
        back(verify, save);
        back(find, verify);
        back(login, find);
        waitFor(login::isFinishing);
        assertSignedIn();

        // A fresh form and login with "newpass" show that the server stored the new password, not
        // just that the reset signed in.
        UserSessionManager.getInstance().logout();
        Activity again = Robolectric.buildActivity(CustomAddAccountsActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.qihoo_accounts_login_account)).setText(mobile);
        ((EditText) again.findViewById(R.id.qihoo_accounts_login_password)).setText("newpass");
        again.findViewById(R.id.qihoo_accounts_login_click).performClick();
        waitFor(again::isFinishing);
        assertSignedIn();
    }

    /** "forgot account" → by phone with the SMS code lists the account's name. */
    @Test
    public void findAccountByPhoneListsItsName() throws Exception {
        Activity login = Robolectric.buildActivity(CustomAddAccountsActivity.class).setup().get();
        login.findViewById(R.id.qihoo_accounts_login_forget_account).performClick();
        // The forget-account link uses a plain start, so the screen is taken from the
        // application's started-activity list rather than the login's for-result list.
        Activity chooser = open(FindAccountActivity.class);
        chooser.findViewById(R.id.find_account_phone).performClick();
        Activity detail = open(FindAccountDetailActivity.class);
        ((EditText) detail.findViewById(R.id.edt_find_info)).setText(mobile);
        detail.findViewById(R.id.get_sms_vercode).performClick();
        // The SMS with the code arrives and MSGReceiver fills the code in
        String code = code(mobile);
        // The broadcast carries "pdus" as an array of raw PDUs, which is how the system delivers
        // SMS_RECEIVED.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("10690360", "【360】您的验证码是 " + code + "，请勿告诉他人")}));
        // contentEquals compares the EditText's Editable text by characters.
        waitFor(() -> code.contentEquals(((EditText) detail.findViewById(R.id.sms_vercode)).getText()));
        detail.findViewById(R.id.btn_find_account).performClick();
        ListView result = (ListView) detail.findViewById(R.id.result_listView);
        waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
        // The single row is expected to read "360U" followed by the account's qid.
        assertEquals("360U" + qid, result.getAdapter().getItem(0));
        // Looking up an account must not sign the user in.
        assertFalse(UserSessionManager.isUserLoggedIn());
    }

    /** The browser gets the passport URL, which logs it in as the user and sends it to the page. */
    @Test
    public void pageOpensInTheBrowserLoggedIn() throws Exception {
        // A fresh sign-in, because the browser hand-off needs a live session.
        logIn();
        qid = UserSessionManager.getInstance().getQID();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor alone starts the hand-off; the VIEW intent shows up on from later.
        new LoginToBrowser(from, "http://m.app.example/guide/zqbxy?ref=android");
        // the first https connection of the run may take a while: 20 s at most
        Intent[] view = new Intent[1];
        // Up to 1000 turns of 20 ms each, about 20 s; the main looper is idled each turn so
        // callbacks posted by the background request can run.
        for (int i = 0; i < 1000 && view[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view[0] = shadowOf(from).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertTrue(view[0].getDataString().startsWith("http://passport.example/api.php?"));

        // what the browser does with it
        HttpURLConnection page = (HttpURLConnection) new URL(view[0].getDataString()).openConnection();
        // Redirects are turned off so the 302 response and its Location header can be read instead
        // of being followed.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        assertEquals("http://m.app.example/guide/zqbxy?ref=android", page.getHeaderField("Location"));
        // Keeps only the T cookie value: "T=abc; path=/" becomes "abc".
        String t = page.getHeaderField("Set-Cookie").replaceAll("^T=([^;]*).*$", "$1");
        // The cookie the browser receives must map to the user's qid in the server's sessions.
        assertEquals(qid, StubServer.store().<String, String>map("sessions").get(t));
    }

    /** Logged in as the registered account, with a T cookie the server issued for it. */
    private void assertSignedIn() {
        // All three checks must hold: logged in on the client, as the expected qid, and with a T
        // that the server maps to that same qid.
        assertTrue(UserSessionManager.isUserLoggedIn());
        assertEquals(qid, UserSessionManager.getInstance().getQID());
        assertEquals(qid, StubServer.store().<String, String>map("sessions").get(UserSessionManager.getTString()));
    }

    private static String code(String mobile) throws Exception {
        // The "sms-codes" map holds no entry for the mobile until a code has been sent, so this
        // waits for the entry before reading it.
        waitFor(() -> StubServer.store().<String, String>map("sms-codes").get(mobile) != null);
        return StubServer.store().<String, String>map("sms-codes").get(mobile);
    }

    /** The screen started from the application's context or a plain startActivity. */
    public static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll takes one intent from the application's started queue, so non-matching
            // starts are dropped and found[0] ends up holding the match.
            found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return found[0] != null && type.getName().equals(found[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** An SMS-DELIVER PDU (no service centre) with a UCS-2 body, as the radio hands it over. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The bytes below follow the SMS-DELIVER layout: header, sender address, protocol id,
        // coding, timestamp, then the user data length and the text.
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: "10690360" gives 8.
        pdu.write(from.length());
        pdu.write(0x81);
        // An odd digit count is padded with F so the digits pair up into whole bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its two digits swapped: "10" becomes 0x01 and "69" becomes
            // 0x96, so "10690360" is stored as 01 96 30 06.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] time = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x23};
        pdu.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // For UCS-2 the length byte counts bytes, not characters; write keeps only the low 8 bits,
        // so the body has to fit in 255 bytes.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Makes the screen the top of the app's task, as the 360 toast helper asks the system. */
    private static void onTopOfTheTask(Activity screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        // setTasks replaces the whole task list with this one task, whose top activity is screen.
        shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
