/*
 * Checks that pushed messages still reach a registered provider after the server side drops the
 * device's connection. The test starts the stub server, gives the push controller a device number
 * and product name, and registers a type 6 provider whose notification records its message id in a
 * list. It then creates the service, queues message "a" and waits for it, asks the push module to
 * drop the device until that succeeds, queues "b" and waits again. waitFor is the only place the
 * list is read.
 */
package com.qihoo.lottery.pushsdk.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lottery.pushsdk.api.PushSdkController;
import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.pushsdk.notify.NotificationMessage;
import com.qihoo.lotterymate.server.ServerApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PushModule;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Test
    public void messagesReachTheProviderAgainAfterTheServerDropsTheConnection() throws Exception {
        // Started before the service is created, so the service has a server to connect to from
        // its first attempt.
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        // "dev-svc" is the same key that queue and drop use below, so the queued messages and the
        // dropped connection are this device's.
        PushSdkController.getInstance().setUniqueNumber("dev-svc").setProductName("cpqb");
        final List<String> shown = new ArrayList<String>();
        // Registered under type 6, the value of the "type" field in both queued messages.
        ProviderManager.getInstance().registerProvider(6, new MessageProvider() {
            @Override
            public NotificationMessage providerMessage(JSONObject data, String msgId) {
                return new NotificationMessage(msgId) {
                    @Override
                    public void handleMessage(Context context) {
                        shown.add(messageId);
                    }
                };
            }
        });
        // The service is created only after the provider is registered, so message "a" already
        // finds the provider.
        Robolectric.buildService(MessageService.class).create();

        PushModule.queue("dev-svc", "{\"type\":6,\"msgid\":\"a\",\"data\":{}}");
        waitFor(shown, "a");
        // drop is retried every 20 ms until it returns true or ten seconds pass; if it never
        // succeeds, the loop just ends.
        long end = System.currentTimeMillis() + 10000;
        while (!PushModule.drop("dev-svc") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // "b" is queued only after the drop, so it can be shown only over a new connection.
        PushModule.queue("dev-svc", "{\"type\":6,\"msgid\":\"b\",\"data\":{}}");
        waitFor(shown, "b");
    }

    // runs the main looper, where MessageService reconnects and shows messages
    private static void waitFor(List<String> shown, String msgId) throws InterruptedException {
        // If the deadline passes without the id in the list, the assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.contains(msgId) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shown.contains(msgId));
    }
}
