/*
 * Tests QHStatAgent end to end against a local stub server. Each test resets the SDK with
 * StatTestSupport and sets all four upload intervals to 1, then reports through QHStatAgentHelper
 * or a screen's life cycle. Waiting is done by polling await, since uploads happen off the test
 * thread. Event ids end with System.nanoTime so that data kept from earlier tests cannot match
 * them.
 */
package com.qihoo.sdk.report;

import static com.qihoo.sdk.report.StatTestSupport.await;
import static com.qihoo.sdk.report.StatTestSupport.storedRows;
import static com.qihoo.sdk.report.StatTestSupport.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.lotterymate.activity.GuidActivity;
import com.qihoo.qhStatAgent.QHStatAgentHelper;
import com.qihoo.sdk.report.store.ReportStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Response;
import stubs.server.StatModule;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StatTestSupport.setUp(context);
        // All four intervals at 1 make the upload timer fire within the await timeouts.
        QHStatAgent.setReportTimeInterval(context, 1, 1, 1, 1);
    }

    @Test
    public void eventIsStoredThenUploadedOnTheTimerAndRemoved() throws Exception {
        String id = "clk_test_" + System.nanoTime();
        QHStatAgentHelper.onEvent(context, id, "label", 2);

        await("upload of " + id, () -> uploaded(id));
        await("sent payload removed", () -> !ReportStore.hasPendingData(context));
        // After a successful upload the event's row is gone from the "data" table.
        assertEquals(0, storedRows("data"));
    }

    @Test
    public void aRunningScreenReportsItsPage() throws Exception {
        // Pausing the guide screen is what makes its page report; the test waits for that upload.
        Robolectric.buildActivity(GuidActivity.class).setup().pause();
        await("the guide's page uploaded", () -> uploaded("GuidActivity"));
    }

    @Test
    public void failedUploadKeepsTheDataAndTheNextSessionSendsIt() throws Exception {
        String id = "clk_fail_" + System.nanoTime();
        // Every upload is refused with a 503 until the route is restored.
        StubServer.route(StatModule.HOST, StatModule.UPLOAD_PATH, req -> Response.text("busy").status(503));
        try {
            QHStatAgentHelper.onEvent(context, id);
            // Waits until a refused request carrying this event's id has actually been seen, so
            // the next checks see the state after a failure.
            await("a refused upload", () -> StubServer.requests().stream()
                    .anyMatch(r -> r.status() == 503 && r.bodyText().contains(id)));
        } finally {
            // Restored in finally so a failed await cannot leave later tests with a refusing
            // server.
            StubServer.route(StatModule.HOST, StatModule.UPLOAD_PATH, StatModule.UPLOAD);
        }
        // The refused data stays pending and was not counted as uploaded.
        assertTrue(ReportStore.getPendingData(context).toString().contains(id));
        assertFalse(uploaded(id));

        // A new session start is what sends the pending data again.
        QHStatAgentHelper.onResume(context);
        await("upload of " + id, () -> uploaded(id));
        await("pending data removed", () -> !ReportStore.hasPendingData(context));
    }
}
