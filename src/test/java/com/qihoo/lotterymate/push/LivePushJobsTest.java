/*
 * Covers live match pushes (push type 2). A goal message follows the goal switch on the live push
 * settings screen, and start messages of two matches each get their own notification. The settings
 * activity is really built, so toggling its checkbox changes the setting that the goal push is
 * filtered by. Each tap is checked by sending the contentIntent, idling the main looper and
 * reading the next started activity.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.LivePushSettingActivity;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.match.activity.MatchDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live match pushes follow the live push settings screen; a tap opens the match on its live tab, whose back lands on home. */
@RunWith(RobolectricTestRunner.class)
public class LivePushJobsTest extends PushJobs {
    @Test
    public void goalMessageFollowsTheLivePushGoalSwitch() throws Exception {
        CheckBox goal = Robolectric.buildActivity(LivePushSettingActivity.class).setup().get()
                .findViewById(R.id.cbx_matcscore_switch);
        // With the switch off, the goal message is acked but must not show. waitAcked idles the
        // looper afterwards, so a notification posted after the ack would already be visible here.
        goal.setChecked(false);
        String goalMessage = "{\"type\":6,\"mid\":5007,\"hn\":\"东岸竞技\",\"an\":\"红磨坊\",\"hg\":1,\"ag\":0,\"msg\":\"东岸竞技进球\"}";
        queue("g1", 2, goalMessage);
        waitAcked("g1");
        assertTrue(notifications().isEmpty());

        // The same goal data is sent again under a new msgid, g2, and this time it must pass.
        goal.setChecked(true);
        queue("g2", 2, goalMessage);
        waitUntil(() -> notifications().size() == 1);
        assertEquals("东岸竞技进球", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MatchDetailsActivity.TAB_LIVE, opened.getIntExtra(MatchDetailsActivity.KEY_TAB, -1));
        Activity detail = Robolectric.buildActivity(MatchDetailsActivity.class, opened).setup().get();
        // Pressing back in a match detail opened from a push finishes it and starts MainActivity,
        // so the user lands on home.
        detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startMessagesOfTwoMatchesShowTwoNotificationsEachOpeningItsMatch() throws Exception {
        queue("s1", 2, "{\"type\":5,\"mid\":5007,\"hn\":\"东岸竞技\",\"an\":\"红磨坊\",\"msg\":\"东岸竞技开赛\"}");
        // The second message is queued only after the first notification shows. A count of 2
        // therefore means each match got its own notification rather than one replacing the other.
        waitUntil(() -> notifications().size() == 1);
        queue("s2", 2, "{\"type\":5,\"mid\":5008,\"hn\":\"北城\",\"an\":\"南港\",\"msg\":\"北城开赛\"}");
        waitUntil(() -> notifications().size() == 2);
        for (Notification shown : notifications()) {
            shown.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            // A text starting with 北城 belongs to match 5008; any other text belongs to 5007.
            assertEquals(shown.extras.getString(Notification.EXTRA_TEXT).startsWith("北城") ? 5008 : 5007,
                    opened.getIntExtra(MatchDetailsActivity.KEY_MATCH_ID, 0));
        }
    }
}
