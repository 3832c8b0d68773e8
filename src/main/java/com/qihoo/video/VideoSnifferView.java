/*
 * WebView that loads a page, injects a sniffer script and takes results through a JavaScript
 * bridge. Each page start clears the injector's flags and the set of seen results; every loaded
 * script resource and each page finish trigger an injection attempt. The script calls
 * onVideoSnifferInjected once injected and onVideoFound with a JSON result, which is parsed and,
 * when it holds a non-empty video URL, passed to the callback. The set ignores a repeated
 * identical result string within one page.
 */
package com.qihoo.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.smart.player.utils.QihooLog;
import com.qihoo.webkit.JsInjecter;
import com.qihoo.webkit.JsInterface;
import com.qihoo.webkit.SafeWebView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSnifferView extends SafeWebView {

    private static final String TAG = VideoSnifferView.class.getSimpleName();

    /**
     * Synchronized because it is touched both by WebViewClient callbacks and by bridge calls.
     */
    private Set<String> mSet = Collections.synchronizedSet(new HashSet<String>());

    private JsInjecter mJsInjector;

    private VideoSnifferView.VideoSnifferCallback mCallback;

    public VideoSnifferView(Context context) {
        super(context);
        init();
    }

    public VideoSnifferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSnifferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoSnifferView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {

        try {
            mJsInjector = new JsInjecter(getContext(), "video_sniffer.js", "VideoSniffer");
        } catch (IOException e) {
            // ignore
        }

        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        // Page images are not fetched, leaving only what the sniffing needs.
        ws.setBlockNetworkImage(true);

        // Exposes this object to page scripts under that name; only its @JsInterface methods serve
        // as bridge callbacks.
        addJavascriptInterface(this, "__qihoo_smart_video");
        // Names the bridge method the injected script calls to report that injection finished.
        mJsInjector.setOnInjectedMethod("__qihoo_smart_video", "onVideoSnifferInjected");

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                QihooLog.error(TAG, "onPageStarted", url);
                // Resetting per page lets injection run again and lets a result already seen on an
                // earlier page be reported again.
                mJsInjector.clearFlags();
                mSet.clear();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                QihooLog.error(TAG, "onLoadResource", url);
                // Any resource URL ending in "js", case-insensitively, triggers an attempt;
                // repeats on one page are governed by the injector's flags.
                if (url.toLowerCase(Locale.getDefault()).endsWith("js")) {
                    injectVideoSniffer();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                QihooLog.error(TAG, "onPageFinished", url);
                injectVideoSniffer();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // An SSL error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setCallback(Context context, VideoSnifferView.VideoSnifferCallback lisenter) {
        mCallback = lisenter;
    }

    public void executeJs(String js) {
        // A javascript: URL runs the code in the currently loaded page.
        loadUrl("javascript:" + js);
    }

    private void injectVideoSniffer() {
        mJsInjector.inject(VideoSnifferView.this);
    }

    @JsInterface
    public void onVideoFound(String result) {

        // add returns false for a string already seen; since it is added before parsing, a string
        // that fails to parse is not retried either.
        if (mSet.add(result)) {
            QihooLog.error(TAG, "onVideoFound", result);
            try {
                JSONObject json = new JSONObject(result);
                JSONObject jsonSubObj = json.getJSONObject("data");

                String title = jsonSubObj.getString("title");
                String videoUrl = "";
                // A missing title, skip_ad or urls field throws, and the catch drops the whole
                // result.
                int skipTime = jsonSubObj.getInt("skip_ad"); 

                JSONArray arrUrls = jsonSubObj.getJSONArray("urls");
                // The last non-empty videourl wins: entries "a" then "" give "a"; "a" then "b"
                // give "b".
                for (int i = 0; i < arrUrls.length(); i++) {
                    String url = ((JSONObject) (arrUrls.get(i))).getString("videourl");
                    if (!TextUtils.isEmpty(url)) {
                        videoUrl = url;
                    }
                }

                if (!TextUtils.isEmpty(videoUrl)) {
                    mCallback.onVideoFound(videoUrl, title, skipTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JsInterface
    public void onVideoSnifferInjected() {
        QihooLog.error(TAG, "onVideoSnifferInjected", "injected");
        mJsInjector.onInjected();
    }

    public interface VideoSnifferCallback {
        void onVideoFound(String videoUrl, String videoTitle, int videoSkipTime);
    }
}
