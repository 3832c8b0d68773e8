/*
 * Checks that private chat pushes (push type 7) show only when their pushqid matches qid 100, the
 * user PushJobs signs in. A shown chat raises the private chat red dot, and tapping it clears the
 * dot and opens FriendListActivity.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.lotterymate.privatechat.FriendListActivity;
import com.qihoo.lotterymate.utils.RedIndicatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A private chat push is shown only to its qid; a tap clears its red dot and opens the friend list. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatPushJobsTest extends PushJobs {
    @Test
    public void privateChatShownOnlyToItsQidOpensTheFriendList() throws Exception {
        // pushqid 200 is not the signed-in user, so once the message is acked no notification may
        // exist.
        queue("p1", 7, "{\"type\":1,\"msg\":\"你好\",\"time\":1500000000,\"msgId\":1,\"pushqid\":\"200\"}");
        waitAcked("p1");
        assertTrue(notifications().isEmpty());

        queue("p2", 7, "{\"type\":1,\"msg\":\"明天踢球吗\",\"time\":1500000000,\"msgId\":2,\"pushqid\":\"100\"}");
        waitUntil(() -> notifications().size() == 1);
        // The chat text goes into the notification's title, not its text.
        assertEquals("明天踢球吗", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(RedIndicatorManager.getPushPrivateChat());

        // The tap path itself clears the red dot, which is checked after the looper has run the
        // sent intent.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RedIndicatorManager.getPushPrivateChat());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
