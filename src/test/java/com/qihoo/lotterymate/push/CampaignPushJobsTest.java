/*
 * Queues three campaign pushes and checks that only the one whose version range and channel list
 * both cover this build becomes a notification, then taps it. The campaign helper builds the
 * message data, and CampaignVersionListPushJobsTest imports it, so its JSON keys are shared by
 * both tests. The connection and the signed-in user come from PushJobs' @Before method, which runs
 * before the test queues anything.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A campaign push shows only for the versions and channels it names; a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class CampaignPushJobsTest extends PushJobs {
    @Test
    public void campaignForThisVersionAndChannelOpensItsPage() throws Exception {
        int version = AppUtils.getVersionCode();
        // Only 3003 names this build's channel. 3001 has an empty channel list and 3002 names
        // another channel, so both must stay hidden.
        queue("3001", 3, campaign(version + "..", "", "新版本活动"));
        queue("3002", 3, campaign("", "tg_other", "别的渠道活动"));
        // The range ends one above this version, so this build falls inside it. For example, with
        // version 40 the range is "..41".
        queue("3003", 3, campaign(".." + (version + 1), AppUtils.getChannel(), "本渠道活动"));
        waitUntil(() -> !notifications().isEmpty());
        Notification shown = notifications().get(0);
        assertEquals(1, notifications().size());
        assertEquals("本渠道活动", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the contentIntent acts as the tap. Idling the main looper lets the resulting
        // activity start be recorded before it is read.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://www.lottery.example/act", opened.getStringExtra(BrowserActivity.INTENT_KEY_URL));
    }

    /**
     * Every campaign gets the same url, which the tap checks. The versions and channels are
     * inserted raw between quotes, so they must contain no quote character.
     */
    static String campaign(String versions, String channels, String content) {
        return "{\"versions\":\"" + versions + "\",\"channels\":\"" + channels + "\",\"notify_title\":\"活动\","
                + "\"notify_content\":\"" + content + "\",\"title\":\"活动\",\"url\":\"http://www.lottery.example/act\"}";
    }
}
