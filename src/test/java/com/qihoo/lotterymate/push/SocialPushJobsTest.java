/*
 * Follows like pushes (push type 4) for qid 100 through several stages. The first like shows a
 * single-user notification and the second turns it into a count. A tap then clears the support-me
 * red dot, opens the likes list and sends a stat event to the server, and back from the list goes
 * home. A third like afterwards checks that the count restarted. Each wait must see its text
 * before the next message is queued.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.group.activity.SupportMeListActivity;
import com.qihoo.lotterymate.utils.RedIndicatorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubs.server.StubServer;

/** Likes counted in one notification; a tap resets the count and the red dot and opens the likes list, whose back lands on home. */
@RunWith(RobolectricTestRunner.class)
public class SocialPushJobsTest extends PushJobs {
    @Test
    public void likesCountUpAndATapOpensTheLikesListThenHome() throws Exception {
        String like = "{\"type\":1,\"user\":\"张三\",\"time\":\"1500000000\",\"pushqid\":\"100\"}";
        queue("s1", 4, like);
        // A single like shows the liker's name. Once it shows, s2 updates that same notification
        // into a count of 2.
        waitUntil(() -> notificationText().equals("张三赞了您的贴子"));
        queue("s2", 4, like);
        waitUntil(() -> notificationText().equals("您的贴子得到了2个赞"));
        // The count replaces the text of the one notification instead of adding a second.
        assertEquals(1, notifications().size());
        assertTrue(RedIndicatorManager.getPushSupportMe());

        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RedIndicatorManager.getPushSupportMe());
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SupportMeListActivity.class.getName(), opened.getComponent().getClassName());
        // the stat event of the tap: push event type 2 for the message
        waitUntil(() -> new ArrayList<>(StubServer.store().list("stat.uploads")).stream().map(Object::toString)
                .anyMatch(u -> u.contains("\"id\":\"s2\"") && u.contains("\"type\":\"2\"")));

        // The likes list is built from the intent the tap started, so it gets the same extras.
        // Back then finishes it and starts MainActivity.
        Activity likes = Robolectric.buildActivity(SupportMeListActivity.class, opened).setup().get();
        likes.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(likes.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // the count starts again after the tap
        queue("s3", 4, like);
        // The literal comes first, so a notification with no text extra makes the check false
        // instead of throwing.
        waitUntil(() -> "张三赞了您的贴子".equals(notificationText()));
    }
}
