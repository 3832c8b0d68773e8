/*
 * Queues one information push (push type 5) and checks the notification's title, text and
 * timestamp, and the browser intent wrapped inside its contentIntent.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.qihoo.lotterymate.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An information push shows its title and summary and leads to its article. */
@RunWith(RobolectricTestRunner.class)
public class InformationPushJobsTest extends PushJobs {
    @Test
    public void informationShowsItsSummaryAndLeadsToTheArticle() throws Exception {
        queue("i1", 5, "{\"title\":\"转会新闻\",\"simpleDes\":\"前锋加盟\",\"time\":\"1500000000\","
                + "\"url\":\"http://www.lottery.example/news/1\",\"type\":1}");
        waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("转会新闻", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("前锋加盟", n.extras.getString(Notification.EXTRA_TEXT));
        // The time field is in seconds and Notification.when is in milliseconds, so 1500000000
        // becomes 1500000000000.
        assertEquals(1500000000000L, n.when);
        // The contentIntent carries the activity intent in its realIntent extra instead of naming
        // the activity itself, so the test reads that extra without sending anything.
        Intent real = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("realIntent");
        assertEquals(BrowserActivity.class.getName(), real.getComponent().getClassName());
        assertEquals("http://www.lottery.example/news/1", real.getStringExtra(BrowserActivity.INTENT_KEY_URL));
    }
}
