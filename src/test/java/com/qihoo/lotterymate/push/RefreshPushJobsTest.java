/*
 * Queues a push of type 1 whose data holds only ifchg. It must produce the MatchInfoRefresh
 * broadcast carrying lottery id 20 and post no notification.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.lotterymate.push.message.RefreshMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A live-data-changed push shows nothing and broadcasts the match info refresh for its lottery. */
@RunWith(RobolectricTestRunner.class)
public class RefreshPushJobsTest extends PushJobs {
    @Test
    public void liveDataChangedBroadcastsTheRefresh() throws Exception {
        // The ifchg value, 20, is expected back as the broadcast's LOT_ID extra.
        queue("d1", 1, "{\"ifchg\":20}");
        waitUntil(() -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.qihoo.lotteryjczq.MatchInfoRefresh".equals(i.getAction())));
        // Every matching broadcast recorded so far must carry 20, not just the first one.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.qihoo.lotteryjczq.MatchInfoRefresh".equals(i.getAction())) {
                assertEquals(20, i.getIntExtra(RefreshMessage.LOT_ID, 0));
            }
        }
        assertTrue(notifications().isEmpty());
    }
}
