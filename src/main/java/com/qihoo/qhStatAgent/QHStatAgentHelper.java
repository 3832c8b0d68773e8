/*
 * Wraps the QHStatAgent statistics SDK in static methods that forward their arguments unchanged
 * and discard any Exception, so a failure inside the SDK never reaches the calling code. The class
 * keeps no state of its own. Callers are expected to pair the timing calls: onResume with onPause,
 * and onPageStart with onPageEnd using the same page name. Because only Exception is caught, an
 * Error thrown by the SDK still propagates.
 */
package com.qihoo.qhStatAgent;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qihoo.sdk.report.QHAgentJSInterface;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class QHStatAgentHelper {

    /*
     * 设置用户ID
     *
     * @param ctx Context
     *
     * @param userId 用户ID
     */
    public static void setUserId(Context ctx, String userId) {
        try {
            // Failures are ignored silently, so the caller gets no sign whether the ID was set.
            QHStatAgent.setUserId(ctx,userId);
        } catch (Exception e) {
        }

    }

    /**
     * init the app
     *
     * @param ctx
     */
    public static void init(Context ctx) {
        try {
            // Exceptions from SDK start-up are swallowed, so a failed init leaves later calls to
            // rely on whatever state the SDK has.
            QHStatAgent.init(ctx);
        } catch (Exception e) {
        }

    }

    /*
     * 上报错误信息
     *
     * @param ctx Context
     *
     * @param isDebug 是否debug模式，debug模式下不上报
     */
    public static void onError(Context ctx, boolean isDebug) {

        // When isDebug is true nothing is forwarded, so debug runs report no errors through this
        // overload.
        if (!isDebug) {
            try {
                QHStatAgent.onError(ctx);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 上报错误信息
     *
     * @param ctx Context
     * @param log
     */
    public static void onError(Context ctx, String log) {

        try {
            // Unlike the boolean overload, this one forwards the log text regardless of debug
            // state.
            QHStatAgent.onError(ctx,log);
        } catch (Exception e) {
        }
    }

    /**
     * 设置是否显示log
     *
     * @param loggingEnabled
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {

        try {
            QHStatAgent.setLoggingEnabled(loggingEnabled);
        } catch (Exception e) {
        }
    }

    /**
     * 设置debug模式
     *
     * @param ctx Context
     * @param debugModel 是否是debug模式，debug模式下设为true，正式环境下设为false
     */
    public static void setDebugMode(Context ctx, boolean debugModel) {

        try {
            // Passes the flag straight to the SDK; true is meant for debug builds and false for
            // release builds.
            QHStatAgent.setDebugMode(ctx,debugModel);
        } catch (Exception e) {
        }
    }

    /**
     * 设置是否为beta测试版
     *
     * @param ctx Context
     * @param betaVesion
     * 是否是beta测试版
     */
    public static void setBetaVersion(Context ctx, boolean betaVesion) {

        try {
            QHStatAgent.setBetaVersion(ctx,betaVesion);
        } catch (Exception e) {
        }
    }


    /**
     * 配置channel
     *
     * @param ctx
     * @param channel
     */
    public static void setChannel(Context ctx, String channel) {
        try {
            QHStatAgent.setChannel(ctx,channel);
        } catch (Exception e) {
        }
    }

    /**
     * 页面进入, 开始统计时长
     * 
     * @param pageName
     *            页面名，需要Activity名字，或者其他方式保证每一个页面的标识都不一样才能保证统计数据的正确性。
     */
    public static void onPageStart(Context ctx, String pageName) {
        try {
            // Starts timing for pageName; the same string must later be passed to onPageEnd for
            // the duration to be matched.
            QHStatAgent.onPageStart(ctx,pageName);
        } catch (Exception e) {
        }
    }

    /**
     * 页面跳出统计结束，如果使用了onPageStart, 必须在页面结束地方添加本接口
     * 
     * @param pageName
     *            页面名，需要Activity名字，或者其他方式保证每一个页面的标识都不一样才能保证统计数据的正确性。
     */
    public static void onPageEnd(Context ctx, String pageName) {
        try {
            QHStatAgent.onPageEnd(ctx,pageName);
        } catch (Exception e) {
        }
    }

    /**
     * 用来统计Activity中每个界面的停留时间，在Activity的onPause方法中调用。
     */
    public static void onPause(Context ctx) {
        try {
            // Counterpart of onResume; call it from the Activity's onPause so the time on screen
            // can be measured.
            QHStatAgent.onPause(ctx);
        } catch (Exception e) {
        }
    }

    /**
     * 用来统计Activity中每个界面的停留时间，在Activity的onResume方法中调用。
     */
    public static void onResume(Context ctx) {
        try {
            QHStatAgent.onResume(ctx);
        } catch (Exception e) {
        }
    }

    /**
     * 上报push事件
     * @param context
     * @param message_id
     */
    public static void onPushEvent(final Context context, final String message_id,final long type) {
        try {
            // The message ID and numeric type are forwarded as they are, with no check on their
            // values.
            QHStatAgent.onPushEvent(context, message_id, type);
        }catch (Exception e) {
        }
    }

    /**
     * 提供经纬度位置坐标
     *
     * @param longitude
     * @param latitude
     */
    public static void setLocation(double longitude, double latitude) {
        try {
            // Argument order is longitude then latitude, the same order as this method's own
            // parameters.
            QHStatAgent.setLocation(longitude, latitude);
        }catch (Exception e) {
        }
    }

    public static void newQHAgentJSInterface(Context ctx, WebView webView,WebChromeClient webChromeClient) {
        try {
            // The new instance is not stored; whatever it does comes from its constructor
            // receiving the context, WebView and WebChromeClient.
            new QHAgentJSInterface(ctx, webView, webChromeClient);
        }catch (Exception e) {
        }
    }

    public static void onEvent(Context context, String event_id) {
        try {
            QHStatAgent.onEvent(context, event_id);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, int acc) {
        try {
            QHStatAgent.onEvent(context, event_id, acc);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, String label, int acc) {
        try {
            QHStatAgent.onEvent(context, event_id, label, acc);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, String label, int acc, Long dur) {
        try {
            QHStatAgent.onEvent(context, event_id, label, acc, dur);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, HashMap kv) {
        try {
            // This map-only overload always reports a count of 1.
            QHStatAgent.onEvent(context, event_id, kv, 1);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, HashMap kv, int acc) {
        try {
            QHStatAgent.onEvent(context, event_id, kv, acc);
        }catch (Exception e){}
    }

    public static void onEvent(Context context, String event_id, HashMap kv, int acc, Long dur) {
        try {
               // dur is a boxed Long and is forwarded as is, null included.
               QHStatAgent.onEvent(context, event_id, kv, acc, dur);
        }catch (Exception e){}
    }

    public static void onStatusEvent(final Context context, final String event_id, int status ){
        try {
            // Uses the same SDK call as onEvent(context, event_id, acc), so status is reported in
            // the count position; for example onStatusEvent(ctx, id, 2) records the same as
            // onEvent(ctx, id, 2).
            QHStatAgent.onEvent(context, event_id, status);
        }catch (Exception e){}
    }

    public static void onStatusEvent(final Context context, final String event_id, final String label,int status ){
        try {
            // Likewise matches onEvent(context, event_id, label, acc), with status sent as the
            // count.
            QHStatAgent.onEvent(context, event_id, label, status);
        }catch (Exception e){}
    }

}
