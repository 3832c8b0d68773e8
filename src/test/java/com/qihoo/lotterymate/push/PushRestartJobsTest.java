/*
 * Does not extend PushJobs, so no service is created up front, and the started MessageService
 * entries come only from the broadcasts. A boot broadcast must start MessageService. Then the
 * social praise switch is turned off and Wi-Fi is reported as connected. After the connectivity
 * broadcast, the social provider must drop a like it accepted before, and MessageService must be
 * started again.
 */
package com.qihoo.lotterymate.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lottery.pushsdk.services.MessageService;
import com.qihoo.lotterymate.sharedPref.AppSharedPrefrence;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** System broadcasts restart the push service; a network coming back registers the providers as the settings now say. */
@RunWith(RobolectricTestRunner.class)
public class PushRestartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsPushAndANetworkReconnectAppliesTheSocialSwitches() throws Exception {
        // Clearing earlier starts makes the next started service the one caused by the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        JSONObject like = new JSONObject("{\"type\":1,\"user\":\"张三\",\"pushqid\":\"100\"}");
        // Before the setting changes, the social provider turns this like into a non-null message.
        assertNotNull(ProviderManager.getInstance().getProvider(PushSettings.PUSH_TYPE_SOCIAL).providerMessage(like, "l1"));
        AppSharedPrefrence.setPushSocialPraise(false);
        // Marks Wi-Fi as connected, so the following connectivity broadcast reports a network that
        // is up.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The same like under a new id, l2, now yields null. This shows the providers were
        // registered again with the praise switch set to false.
        assertNull(ProviderManager.getInstance().getProvider(PushSettings.PUSH_TYPE_SOCIAL).providerMessage(like, "l2"));
        // The reconnect also starts MessageService again.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
