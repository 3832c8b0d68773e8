package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.qihoo.lottery.pushsdk.services.MessageService;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.model.account.LoginModel;
import com.qihoo.lotterymate.model.account.ValueOfLogin;
import com.qihoo.lotterymate.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PushModule;
import stubs.server.StubServer;

/**
 * Base of the push job tests: a user signed in and MessageService connected to the stand-in push
 * server, where a test queues messages. One test per class: a service destroyed in a JVM can still take the
 * next one's messages.
 */
public abstract class PushJobs {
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

    static void queue(String msgId, int type, String data) {
        PushModule.queue(AppUtils.getDeviceID(),
                "{\"type\":" + type + ",\"msgid\":\"" + msgId + "\",\"data\":" + data + "}");
    }

    /** Waits until the device acked the message, then lets the service hand it to its provider. */
    static void waitAcked(String msgId) throws InterruptedException {
        waitUntil(() -> {
            for (Map<String, Object> m : new ArrayList<>(StubServer.store().<Map<String, Object>>list("push.acked"))) {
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

    /** The text of the first notification shown, or "". */
    static String notificationText() {
        return notifications().isEmpty() ? "" : notifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
