package com.qihoo.sdk.report;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The JS bridge of a WebView: its pages report events with window.qhStatAgent.onEvent(id) or
 * onEvent(id, label, value). The WebView also gets the given chrome client.
 */
public class QHAgentJSInterface {

    static final String JS_NAME = "qhStatAgent";

    private final Context context;

    public QHAgentJSInterface(Context context, WebView webView, WebChromeClient webChromeClient) {
        this.context = context.getApplicationContext();
        webView.setWebChromeClient(webChromeClient);
        webView.addJavascriptInterface(this, JS_NAME);
    }

    @JavascriptInterface
    public void onEvent(String eventId) {
        QHStatAgent.onEvent(context, eventId);
    }

    @JavascriptInterface
    public void onEvent(String eventId, String label, int value) {
        QHStatAgent.onEvent(context, eventId, label, value);
    }
}
