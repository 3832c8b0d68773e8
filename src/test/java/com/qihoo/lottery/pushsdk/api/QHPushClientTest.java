/*
 * Runs a push client against the stub server and checks four things: that one queued message
 * reaches the callback unchanged, that the client asked the dispatcher for its uid, that its login
 * carried the keepalive and product name, and that the message was acknowledged.
 */
package com.qihoo.lottery.pushsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qihoo.lottery.pushsdk.message.MessageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.PushModule;
import stubs.server.Request;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QHPushClientTest {

    @Before
    public void setUp() {
        StubServer.start();
        // Set before the client is built; the login record is later expected to carry this name.
        PushSdkController.getInstance().setProductName("cpqb");
    }

    @Test
    public void queuedMessageReachesTheCallbackAndIsAcked() throws Exception {
        String json = "{\"type\":6,\"msgid\":\"m1\",\"data\":{\"type\":2}}";
        PushModule.queue("dev-deliver", json);
        Callback callback = new Callback();
        // The 300 is the keepalive that the login record is checked against.
        QHPushClient client = new QHPushClient("dev-deliver@cpqb", 300, 3);
        client.connect();
        client.asynStartLoop(callback);

        // poll gives null after 10 seconds without a message, which then fails the comparison.
        assertEquals(json, callback.bodies.poll(10, TimeUnit.SECONDS));
        boolean asked = false;
        for (Request r : StubServer.requests()) {
            // One matching request is enough; |= keeps a true once seen.
            asked |= r.host().equals("dispatcher.push.example") && "dev-deliver@cpqb".equals(r.param("uid"));
        }
        assertTrue(asked);
        Map<String, String> login = find("push.logins", "uid", "dev-deliver@cpqb");
        assertEquals("300", login.get("keepalive"));
        assertEquals("cpqb", login.get("product"));
        // The ack may be stored after the callback has run, so the list is polled every 20 ms for
        // up to 10 seconds before the final check.
        long end = System.currentTimeMillis() + 10000;
        while (find("push.acked", "body", json) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(find("push.acked", "body", json));
        PushModule.drop("dev-deliver");
    }

    private static Map<String, String> find(String list, String key, String value) {
        List<Map<String, String>> entries = StubServer.store().list(list);
        // Iterates while holding the list's monitor and gives the first entry whose field equals
        // value, or null.
        synchronized (entries) {
            for (Map<String, String> e : entries) {
                if (value.equals(e.get(key))) {
                    return e;
                }
            }
        }
        return null;
    }

    private static class Callback implements QHPushCallback {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        final BlockingQueue<Throwable> lost = new LinkedBlockingQueue<Throwable>();

        @Override
        public void connectionLost(Throwable cause) {
            lost.add(cause);
        }

        @Override
        public void messageArrived(String uid, List<MessageData> messageDatasList) {
            for (MessageData data : messageDatasList) {
                bodies.add(data.getBody());
            }
        }
    }
}
