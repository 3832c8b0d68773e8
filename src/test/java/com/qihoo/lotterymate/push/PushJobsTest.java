package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.qihoo.lotterymate.activity.MessageCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A team message queued on the stand-in push server reaches the device through MessageService. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends PushJobs {

    @Test
    public void teamMessageShowsNotificationThatOpensMessageCenter() throws Exception {
        queue("t1", 6, "{\"type\":6,\"msgTitle\":\"赛事消息\",\"msgContent\":\"比赛改期\",\"msgTime\":1500000000}");
        waitUntil(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("比赛改期", n.extras.getString(Notification.EXTRA_TEXT));

        // Android 12+ refuses a PendingIntent without a mutability flag; Android 8+ delivers no
        // implicit broadcast to a manifest receiver (ClickReceiver)
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(app().getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getPackage());
        Intent real = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("realIntent");
        assertEquals(MessageCenterActivity.class.getName(), real.getComponent().getClassName());
    }
}
