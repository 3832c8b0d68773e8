/*
 * Decides where URLs opened in a WebView go, and configures WebView settings. isMyWebSite splits
 * URLs into those the app's WebView loads itself and all others. shouldOverrideUrlLoading loads
 * the first kind in the view and hands the second to an external activity, then finishes the
 * calling Activity. initWebSettings sets the user agent, zoom, storage and file-access options,
 * and removes named JavaScript interfaces through removeJavascriptInterface.
 */
package com.qihoo.lotterymate.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;

import com.qihoo.lotterymate.server.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class WebViewUtil {

    private static final String ZQBAPP_CN = "zqbapp.cn";
    private static final String DOMAIN_LIVE800 = "live800.com";
    private static final String HAOSOU = "m.map.haosou.com";

    /**
     * Returns true when at least one activity can handle ACTION_VIEW for the URL with
     * MATCH_DEFAULT_ONLY. A null context, an empty URL, a missing PackageManager or any exception
     * gives false.
     */
    public static boolean hasExternalBrowser(Context ctx, String url) {
        boolean result = false;
        if (ctx == null || TextUtils.isEmpty(url)) {
            return result;
        }

        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return result;
        }

        try {
            Uri u = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, u);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    // 判断url是否为可在本webview内加载的站点
    public static boolean isMyWebSite(String url) {
        boolean myWebSite = false;
        if (!TextUtils.isEmpty(url)) {
            String curUrl = url.toLowerCase(Locale.getDefault());
            // Local file URLs count as the app's own, whatever their path.
            if (curUrl.startsWith("file://")) {
                myWebSite = true;
            } else if (curUrl.startsWith("intent:")) {
                // 禁止跳到intent协议
                myWebSite = false;
            } else {
                String host = Uri.parse(curUrl).getHost();
                // URLs with no host, such as "about:blank", fall through and are not treated as
                // the app's own.
                if (host != null) {
                    host = host.toLowerCase(Locale.getDefault());
                    Log.d(WebViewUtil.class, "host:" + host);
                    // Three domains match together with their subdomains through isHostInDomain;
                    // the other two hosts must match exactly.
                    if (isHostInDomain(host, ZQBAPP_CN) || isHostInDomain(host, "app-domain.example") || isHostInDomain(host, DOMAIN_LIVE800) || host.equals("m.letv.com") || host.equals
                            (HAOSOU)) {
                        myWebSite = true;
                    }
                }
            }
        }
        return myWebSite;
    }

    private static boolean isHostInDomain(String host, String domain) {
        // The leading dot makes "a.zqbapp.cn" match but not "xzqbapp.cn".
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean shouldOverrideUrlLoading(Context ctx, WebView view, String url) {
        boolean overrided = false;
        if (ctx == null || TextUtils.isEmpty(url)) {
            return overrided;
        }

        // With a null view, an own-site URL returns false and leaves the load to the WebView.
        if (isMyWebSite(url)) {
            if (view != null) {
                overrided = true;
                view.loadUrl(url);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The new-task flag lets startActivity work when ctx is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                // The calling Activity is finished once the URL has been handed off.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).finish();
                }
            } catch (Exception e) {
                Log.d(WebViewUtil.class, e);
            }
            // Returns true even when the launch threw, so the WebView does not load the external
            // URL itself.
            overrided = true;
        }
        return overrided;
    }

    /**
     * 初始化webview的配置
     *
     * @param context  目标页面的上下文
     * @param sWebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebSettings(Context context, WebView sWebView) {
        sWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        sWebView.setSaveEnabled(false);
        WebSettings setting = sWebView.getSettings();
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        // The final agent is the default string followed by " AppVerCode/<code> Dist/<channel>
        // Product/cpqb zqb-and".
        StringBuffer ua = new StringBuffer(setting.getUserAgentString());
        ua.append(" AppVerCode/" + AppUtils.getVersionCode());
        ua.append(" Dist/" + AppUtils.getChannel());
        ua.append(" Product/cpqb");
        ua.append(" zqb-and");
        Log.d(ua.toString());
        setting.setUserAgentString(ua.toString());

        setting.setSupportMultipleWindows(true);
        setting.setBuiltInZoomControls(true);

        setting.setDefaultTextEncodingName("utf-8");
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(false);
        setting.setSupportZoom(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setNeedInitialFocus(false);
        setting.setSaveFormData(true);
        setting.setSavePassword(false);
        // Mode 0 is Context.MODE_PRIVATE, so the database directory sits in the app's private
        // storage.
        setting.setDatabasePath(context.getDir("databases", 0).getPath());
        setting.setAllowFileAccess(false);

        // 移除接口
        removeJavascriptInterface(sWebView, "searchBoxJavaBridge_");
        removeJavascriptInterface(sWebView, "accessibility");
        removeJavascriptInterface(sWebView, "accessibilityTraversal");

        // 不显示webview缩放按钮
        try {
            // setDisplayZoomControls exists from Honeycomb on. Older versions instead shrink the
            // zoom controls to 0x0 through getZoomButtonsController. Any throwable here is
            // ignored, which leaves the default controls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Method m = WebSettings.class.getMethod("setDisplayZoomControls", new Class[]{boolean.class});
                m.invoke(setting, false);
            } else {
                Method m = WebView.class.getMethod("getZoomButtonsController");
                ZoomButtonsController zoom = (ZoomButtonsController) m.invoke(sWebView);
                zoom.getZoomControls().setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            }
        } catch (Throwable e) {
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        }
    }

    public static void removeJavascriptInterface(WebView webView, String str) {
        try {
            // Reflection lets this run on API levels that lack the method. Each failure type is
            // logged and otherwise ignored.
            Method method = WebView.class.getMethod("removeJavascriptInterface", new Class[]{String.class});
            method.invoke(webView, new Object[]{str});
        } catch (NoSuchMethodException nme) {
            Log.d(WebViewUtil.class, nme);
        } catch (IllegalArgumentException ile) {
            Log.d(WebViewUtil.class, ile);
        } catch (IllegalAccessException iae) {
            Log.d(WebViewUtil.class, iae);
        } catch (InvocationTargetException ite) {
            Log.d(WebViewUtil.class, ite);
        }
    }
}
