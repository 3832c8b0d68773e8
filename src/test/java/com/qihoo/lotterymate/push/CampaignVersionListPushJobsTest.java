package com.qihoo.lotterymate.push;

import static com.qihoo.lotterymate.push.CampaignPushJobsTest.campaign;
import static org.junit.Assert.assertEquals;

import com.qihoo.lotterymate.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list of versions names whole codes, so a campaign for codes that only hold this one's digits stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class CampaignVersionListPushJobsTest extends PushJobs {
    @Test
    public void campaignForAListOfOtherVersionsStaysHidden() throws Exception {
        int version = AppUtils.getVersionCode();
        queue("3004", 3, campaign(version + "0," + version + "1", "", "别的版本活动"));
        queue("3005", 3, campaign(version + "0," + version, "", "本版本活动"));
        waitAcked("3004");
        waitAcked("3005");
        assertEquals(1, notifications().size());
        assertEquals("本版本活动", notificationText());
    }
}
