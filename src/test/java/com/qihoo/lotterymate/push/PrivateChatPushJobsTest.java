package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertTrue;


import com.qihoo.lotterymate.activity.LivePushSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job L7: a private chat push is shown only to its qid. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatPushJobsTest extends PushJobs {
    @Test
    public void privateChatForAnotherQidIsDropped() throws Exception {
        queue("p1", 7, "{\"type\":1,\"msg\":\"你好\",\"time\":1500000000,\"msgId\":1,\"pushqid\":\"200\"}");
        waitAcked("p1");
        assertTrue(notifications().isEmpty());
    }
}
