package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.widget.CheckBox;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LivePushSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job L2: live match pushes follow the live push settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LivePushJobsTest extends PushJobs {
    @Test
    public void goalMessageFollowsTheLivePushGoalSwitch() throws Exception {
        CheckBox goal = Robolectric.buildActivity(LivePushSettingActivity.class).setup().get()
                .findViewById(R.id.cbx_matcscore_switch);
        goal.setChecked(false);
        String goalMessage = "{\"type\":6,\"mid\":9,\"hn\":\"主队\",\"an\":\"客队\",\"hg\":1,\"ag\":0,\"msg\":\"主队进球\"}";
        queue("g1", 2, goalMessage);
        waitAcked("g1");
        assertTrue(notifications().isEmpty());

        goal.setChecked(true);
        queue("g2", 2, goalMessage);
        waitUntil(() -> notifications().size() == 1);
        assertEquals("主队进球", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
