/*
 * Checks that two reply pushes for qid 100 merge into one counted notification, that dismissing it
 * clears the reply red dot, and that the next reply starts counting from one again.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.lotterymate.utils.RedIndicatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dismissed social notification (DeleteNotificationReceiver) resets its count and its red dot. */
@RunWith(RobolectricTestRunner.class)
public class DismissPushJobsTest extends PushJobs {
    @Test
    public void dismissingAReplyNotificationClearsItsRedDotAndCount() throws Exception {
        String reply = "{\"type\":2,\"user\":\"李四\",\"time\":\"1500000000\",\"pushqid\":\"100\"}";
        queue("r1", 4, reply);
        queue("r2", 4, reply);
        // The second identical reply turns the single-reply text into a count of 2.
        waitUntil(() -> notificationText().equals("您的贴子得到了2个回复"));
        assertTrue(RedIndicatorManager.getPushReplyMe());

        // Sending deleteIntent acts as the user swiping the notification away.
        notifications().get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RedIndicatorManager.getPushReplyMe());
        // A fresh reply shows the single-user text again, which shows the count went back to zero.
        queue("r3", 4, reply);
        waitUntil(() -> notificationText().equals("李四回复了您的贴子"));
    }
}
