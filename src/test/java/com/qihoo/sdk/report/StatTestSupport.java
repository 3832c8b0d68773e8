package com.qihoo.sdk.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.sdk.report.store.StoreProvider;
import com.qihoo.sdk.report.timer.ReportTimer;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Shared by the stat SDK tests: SDK reset, network state, server uploads, waiting. */
public final class StatTestSupport {

    private StatTestSupport() {
    }

    /**
     * Robolectric keeps static fields between tests but gives each test a new application: the
     * SDK is set up again for it (init runs again, a new upload timer). The app is online on wifi
     * and may upload from the background (no screen runs in these tests).
     */
    public static void setUp(Context context) throws Exception {
        StubServer.start();
        Field instance = ReportTimer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ReportTimer old = (ReportTimer) instance.get(null);
        if (old != null) {
            old.stop();
        }
        instance.set(null, null);
        QHStatAgent.initialized = false;
        setNetwork(context, ConnectivityManager.TYPE_WIFI, 0);
        QHStatAgent.setEnableBackgroundUpload(context, true);
    }

    /** type is a ConnectivityManager.TYPE_*, subtype a TelephonyManager.NETWORK_TYPE_*; type -1: offline. */
    public static void setNetwork(Context context, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /** Whether a payload the stand-in stored holds the text (an event id). */
    public static boolean uploaded(String text) {
        return StubServer.store().list("stat.uploads").toString().contains(text);
    }

    public static long storedRows(String table) {
        return DatabaseUtils.queryNumEntries(StoreProvider.getStorage().getReadableDatabase(), table);
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
