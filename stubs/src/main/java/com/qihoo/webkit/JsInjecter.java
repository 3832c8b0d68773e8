package com.qihoo.webkit;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the web SDK's script injector (com.qihoo.webkit.JsInjecter): runs a script from the
 * assets in the page once (after a SafeWebView's bridge script), unless the page already defines the
 * script's global object, and then calls the page-side method named by setOnInjectedMethod, which
 * is expected to call back onInjected(). clearFlags() allows the next inject() again (a new page).
 */
public class JsInjecter {

    private final String script;
    private final String scriptObject;
    private String injectedObject;
    private String injectedMethod;
    private volatile boolean injecting;
    private volatile boolean injected;

    public JsInjecter(Context context, String assetName, String scriptObject) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            script = out.toString("UTF-8");
        } finally {
            in.close();
        }
        this.scriptObject = scriptObject;
    }

    public void setOnInjectedMethod(String jsObject, String method) {
        injectedObject = jsObject;
        injectedMethod = method;
    }

    public void clearFlags() {
        injecting = false;
        injected = false;
    }

    public void inject(WebView view) {
        if (injecting || injected) {
            return;
        }
        injecting = true;
        StringBuilder js = new StringBuilder();
        if (view instanceof SafeWebView) {
            js.append(((SafeWebView) view).bridgeScript());
        }
        js.append("if(typeof window['").append(scriptObject).append("']==='undefined'){\n").append(script).append("\n}\n");
        if (injectedObject != null && injectedMethod != null) {
            js.append("window['").append(injectedObject).append("']['").append(injectedMethod).append("']();");
        }
        if (Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(js.toString(), null);
        } else {
            view.loadUrl("javascript:" + js);
        }
    }

    public void onInjected() {
        injecting = false;
        injected = true;
    }
}
