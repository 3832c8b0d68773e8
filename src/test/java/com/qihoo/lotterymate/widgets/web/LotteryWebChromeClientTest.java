/*
 * Tests LotteryWebChromeClient.onCreateWindow by playing the platform's side of it. A Handler on
 * the main looper receives the request message and records the WebView that the client put into
 * its WebViewTransport. The test then asks the new window's client to route two addresses and
 * checks, through the page's shadow, which of them the page itself loaded.
 */
package com.qihoo.lotterymate.widgets.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The browser's new windows (target="_blank", window.open): their address goes to the page's own link routing. */
@RunWith(RobolectricTestRunner.class)
public class LotteryWebChromeClientTest {

    @Test
    public void aNewWindowsAddressIsRoutedLikeALinkOfThePage() {
        final List<String> routed = new ArrayList<>();
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        // The page's client records each address it is given and sends out only those under
        // other.example by returning true; app-domain addresses get false.
        page.setWebViewClient(new LotteryWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                routed.add(url);
                return url.startsWith("http://other.example/");
            }
        });
        final List<WebView> windows = new ArrayList<>();
        // Stands for the platform: handleMessage runs when the client sends the request message
        // back with the new window in its transport.
        Handler platform = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                windows.add(((WebView.WebViewTransport) msg.obj).getWebView());
            }
        };
        // The transport's target is the page, and the message's target is the handler above.
        Message request = platform.obtainMessage(0, page.new WebViewTransport());

        // onCreateWindow must return true to accept the window; the handler only runs once the
        // looper is idled on the next line.
        assertTrue(new LotteryWebChromeClient().onCreateWindow(page, false, true, request));
        shadowOf(Looper.getMainLooper()).idle();
        WebView window = windows.get(0);

        // an address the page's client keeps in the app loads in the page itself
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://app-domain.example/a.html"));
        // The page's client returned false for this address, so it loads in the page itself rather
        // than in the new window.
        assertEquals("http://app-domain.example/a.html", shadowOf(page).getLastLoadedUrl());
        // one it sends out is not loaded here
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://other.example/b.html");
        assertEquals("http://app-domain.example/a.html", shadowOf(page).getLastLoadedUrl());
        // Each of the two addresses reached the page's client exactly once.
        assertEquals(2, routed.size());
    }
}
