package com.qihoo.lotterymate.push;

import static com.qihoo.lotterymate.push.PushJobsTest.notifications;
import static com.qihoo.lotterymate.push.PushJobsTest.queue;
import static com.qihoo.lotterymate.push.PushJobsTest.waitAcked;
import static org.junit.Assert.assertTrue;


import com.qihoo.lotterymate.activity.LivePushSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job L7: a private chat push is shown only to its qid. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatPushJobsTest {
    private final PushJobsTest push = new PushJobsTest();

    @Before
    public void connect() {
        push.connect();
    }

    @After
    public void disconnect() {
        push.disconnect();
    }

    @Test
    public void privateChatForAnotherQidIsDropped() throws Exception {
        queue("p1", 7, "{\"type\":1,\"msg\":\"你好\",\"time\":1500000000,\"msgId\":1,\"pushqid\":\"200\"}");
        waitAcked("p1");
        assertTrue(notifications().isEmpty());
    }

}
