package com.qihoo.lotterymate.activity.login;

import static com.qihoo.lotterymate.activity.StartJobsTest.logIn;
import static com.qihoo.lotterymate.activity.TeamScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.FindAccountDetailActivity;
import com.qihoo.lotterymate.api.LoginToBrowser;
import com.qihoo.lotterymate.api.user.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

/** Jobs B11 (the SMS code fills itself in) and B12 (a page opens in the browser logged in). */
@RunWith(RobolectricTestRunner.class)
public class SmsAndBrowserJobsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** B11: the code of an incoming 360 SMS lands in the find-account screen's code field. */
    @Test
    public void incomingSmsFillsTheCode() throws Exception {
        Intent way = new Intent(RuntimeEnvironment.getApplication(), FindAccountDetailActivity.class)
                .putExtra(FindAccountDetailActivity.WAY, FindAccountDetailActivity.PHONE);
        Activity detail = Robolectric.buildActivity(FindAccountDetailActivity.class, way).setup().get();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("10690360", "【360】您的验证码是 284913，请勿告诉他人")});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        waitFor(() -> "284913".contentEquals(((EditText) detail.findViewById(R.id.sms_vercode)).getText()));
    }

    /** B12: the browser gets the passport URL, which logs it in as the user and sends it to the page. */
    @Test
    public void pageOpensInTheBrowserLoggedIn() throws Exception {
        logIn();
        String qid = UserSessionManager.getInstance().getQID();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginToBrowser(from, "http://m.app.example/guide/zqbxy?ref=android");
        // the first https connection of the run may take a while: 20 s at most
        Intent[] view = new Intent[1];
        for (int i = 0; i < 1000 && view[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view[0] = shadowOf(from).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertTrue(view[0].getDataString().startsWith("http://passport.example/api.php?"));

        // what the browser does with it
        HttpURLConnection page = (HttpURLConnection) new URL(view[0].getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        assertEquals("http://m.app.example/guide/zqbxy?ref=android", page.getHeaderField("Location"));
        String t = page.getHeaderField("Set-Cookie").replaceAll("^T=([^;]*).*$", "$1");
        assertEquals(qid, StubServer.store().<String, String>map("sessions").get(t));
    }

    /** An SMS-DELIVER PDU (no service centre) with a UCS-2 body, as the radio hands it over. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] time = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x23};
        pdu.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
