/*
 * Tests the upload timer and its parts against the stub server. After the SDK reset, the report
 * store and network uploader are set up directly, and events go into the store through
 * ReportStore.reportEvent. The network state is switched with setNetwork so that each test can
 * check when an upload is allowed and which interval applies. Event ids end with System.nanoTime
 * so that data kept from earlier tests cannot match them.
 */
package com.qihoo.sdk.report.timer;

import static com.qihoo.sdk.report.StatTestSupport.await;
import static com.qihoo.sdk.report.StatTestSupport.setNetwork;
import static com.qihoo.sdk.report.StatTestSupport.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.StatTestSupport;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.network.NetworkUploader;
import com.qihoo.sdk.report.store.ReportStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTimerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StatTestSupport.setUp(context);
        // Both are set up directly because these tests store and send events without going through
        // QHStatAgent.
        ReportStore.init(context);
        NetworkUploader.init(context);
    }

    private String storeEvent() throws Exception {
        String id = "clk_timer_" + System.nanoTime();
        // Stored at level L5, the same level uploadIntervalFollowsTheNetwork reads its intervals
        // for.
        ReportStore.reportEvent(context, new JSONObject().put("id", id), false, DataUploadLevel.L5);
        return id;
    }

    @Test
    public void uploadTaskSendsOnlyWhenUploadIsAllowedExceptOnItsFirstRun() throws Exception {
        UploadTask task = new UploadTask(ReportTimer.getInstance(context));
        // Offline: the task's first run must upload even so.
        setNetwork(context, -1, 0);
        String first = storeEvent();
        task.run();
        assertTrue(uploaded(first));

        String offline = storeEvent();
        task.run();
        // Still offline, and no longer the first run, so the event stays unsent.
        assertFalse(uploaded(offline));

        setNetwork(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Back online on LTE, the same task sends the event it held back.
        task.run();
        assertTrue(uploaded(offline));
    }

    @Test
    public void timerStopsAfterItsTickLimitUntilStartedAgain() throws Exception {
        QHStatAgent.setReportTimeInterval(context, 1, 1, 1, 1);
        ReportTimer timer = ReportTimer.getInstance(context);
        String first = storeEvent();
        // Starts the timer with a limit of one tick.
        timer.start(1);
        await("first tick upload", () -> uploaded(first));

        String second = storeEvent();
        // 2.5 s, longer than the 1 s interval, without an upload shows the timer stopped after its
        // tick.
        Thread.sleep(2500);
        assertFalse(uploaded(second));

        // Starting again resumes uploads of what was stored meanwhile.
        timer.start(1);
        await("upload after restart", () -> uploaded(second));
    }

    @Test
    public void uploadIntervalFollowsTheNetwork() {
        QHStatAgent.setReportTimeInterval(context, 11, 22, 33, 44);
        // On wifi (the reset's network) the first of the four values applies.
        assertEquals(11, CommonUtils2.getUploadInterval(context, DataUploadLevel.L5));
        setNetwork(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // LTE takes the second value.
        assertEquals(22, CommonUtils2.getUploadInterval(context, DataUploadLevel.L5));
        setNetwork(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // EDGE takes the fourth value; the third, 33, is not reached by these networks.
        assertEquals(44, CommonUtils2.getUploadInterval(context, DataUploadLevel.L5));
    }
}
