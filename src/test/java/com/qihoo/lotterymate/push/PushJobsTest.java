package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.qihoo.lottery.pushsdk.services.MessageService;
import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LivePushSettingActivity;
import com.qihoo.lotterymate.activity.MessageCenterActivity;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PushModule;
import stubs.server.StubServer;

/** Jobs L1-L12 (one test per class: a service destroyed in a JVM can still take the next one's messages): messages queued on the stand-in push server reach the device through MessageService. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    ServiceController<MessageService> service;

    @Before
    public void connect() {
        StubServer.start();
        LoginModel login = new LoginModel();
        login.setValue(new ValueOfLogin());
        login.getValue().setQid("100");
        login.getValue().setUserName("user100");
        UserSessionManager.getInstance().loginSuccess(login);
        service = Robolectric.buildService(MessageService.class).create();
    }

    @After
    public void disconnect() {
        service.destroy();
    }

    @Test
    public void teamMessageShowsNotificationThatOpensMessageCenter() throws Exception {
        queue("t1", 6, "{\"type\":6,\"msgTitle\":\"赛事消息\",\"msgContent\":\"比赛改期\",\"msgTime\":1500000000}");
        waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("比赛改期", n.extras.getString(Notification.EXTRA_TEXT));

        // Android 12+ refuses a PendingIntent without a mutability flag; Android 8+ delivers no
        // implicit broadcast to a manifest receiver (ClickReceiver)
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(app().getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());
        Intent real = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("realIntent");
        assertEquals(MessageCenterActivity.class.getName(), real.getComponent().getClassName());
    }

    static void queue(String msgId, int type, String data) {
        PushModule.queue(AppUtils.getDeviceID(),
                "{\"type\":" + type + ",\"msgid\":\"" + msgId + "\",\"data\":" + data + "}");
    }

    /** Waits until the device acked the message, then lets the service hand it to its provider. */
    static void waitAcked(String msgId) throws InterruptedException {
        waitUntil(() -> {
            for (Map<String, Object> m : StubServer.store().<Map<String, Object>>list("push.acked")) {
                if (((String) m.get("body")).contains("\"msgid\":\"" + msgId + "\"")) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // moves the clock too, so a reconnect the service schedules after a failed try runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
