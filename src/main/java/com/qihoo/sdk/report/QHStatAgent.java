/*
 * Collects app analytics (custom events, errors, page and activity durations, social and push
 * events, and a device and client profile) and turns nearly every public call into a task posted
 * to a background handler thread. Creating the singleton when the class loads starts two handler
 * threads: backgroundHandler takes event, error, tag and record work, and timelyHandler takes the
 * resume and pause tasks. Static fields carry session state between calls: onResume, onPause,
 * onPageStart, onPageEnd and reportSessionIfExpired all share the session start time, current
 * activity, page start, last pause time and the first-report flag. Many entry points call init
 * first, which sets up preferences, the uploader and the store, registers a foreground listener
 * and posts an InitTask.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.ForegroundMonitor;
import com.qihoo.sdk.report.common.JsonUtils;
import com.qihoo.sdk.report.common.KeyValueStore;
import com.qihoo.sdk.report.common.PolicyStore;
import com.qihoo.sdk.report.common.ReportPreferences;
import com.qihoo.sdk.report.common.SessionTracker;
import com.qihoo.sdk.report.common.SurvivalState;
import com.qihoo.sdk.report.config.ReportConfig;
import com.qihoo.sdk.report.network.NetworkUploader;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.objects.LocationInfo;
import com.qihoo.sdk.report.social.PlatformData;
import com.qihoo.sdk.report.store.ReportStore;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade over the reporting pipeline; the only instance is created by the class itself and
 * exists to build the handler threads.
 */
public class QHStatAgent {

    public final static String TAG = "QHStatAgent";
    public static final String sdkVersion = "1.4.1s";
    /**
     * Becomes true at the end of init even when setup threw, so a failed init is not attempted
     * again.
     */
    static boolean initialized = false;
    static boolean legacyFlag = false;
    /**
     * Set to true by uploadClientData when client data could not be sent because the device was
     * offline.
     */
    static boolean uploadFailed = false;

    /**
     * Package-visible so tasks in this package can post follow-up work to the same queue; assigned
     * once by the constructor.
     */
    static Handler backgroundHandler;

    /**
     * Runs resume and pause tasks on a thread separate from backgroundHandler, so they do not wait
     * behind queued event or error work.
     */
    private static Handler timelyHandler;

    /**
     * Stored as strings by setLocation; when both are non-null, getClientDataJSONObject uses them
     * instead of looking up a location.
     */
    private static String longitude;
    private static String latitude;
    private static String channel;
    /**
     * Passed to CommonUtils2.getLocation; no code in this class assigns it after initialization.
     */
    private static boolean useNetworkLocation = true;

    /**
     * Set by onResume; onPause does nothing while it is 0 or less, which is the case before the
     * first onResume.
     */
    private static long sessionStartTime = 0;

    /**
     * Session id taken in onResume, captured by onPause and handed to ActivityEndTask.
     */
    private static String currentActivity = null;
    /**
     * Start time of the page named by currentPageId; onPageStart sets both and onPageEnd reads
     * both.
     */
    private static long pageStartTime = 0;
    /**
     * Starts at 0, so the first reportSessionIfExpired sees the elapsed time as the whole epoch
     * time and passes the interval check.
     */
    private static long lastPauseTime = 0;
    /**
     * Makes the first reportSessionIfExpired upload client data whatever the interval says;
     * uploadClientData clears it.
     */
    private static boolean firstReportPending = true;

    private static boolean loggingEnabled = false;
    private static boolean betaVersion = false;
    /**
     * Guards survivalFeedback so its callback is registered with ForegroundMonitor at most once
     * per process.
     */
    private static boolean survivalFeedbackRegistered = false;

    /**
     * Built eagerly during class initialization, so both handlers exist before any static method
     * can post to them.
     */
    private static QHStatAgent instance = new QHStatAgent();
    /**
     * 标识是否启用Activity耗时统计跟踪
     */
    private static boolean activityDurationTrackEnabled = true;
    /**
     * One slot only: a second onPageStart before onPageEnd replaces both the id and pageStartTime.
     */
    private static String currentPageId = null;

    /**
     * Starts two looper threads named after TAG and assigns the static handlers; nothing in this
     * class quits the threads, so they run for the life of the process.
     */
    private QHStatAgent() {
        HandlerThread backgroundThread = new HandlerThread(TAG);
        backgroundThread.start();
        HandlerThread timelyHandlerThread = new HandlerThread(TAG + "_Timely");
        timelyHandlerThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        timelyHandler = new Handler(timelyHandlerThread.getLooper());
    }

    /**
     * Public setter for the offline-failure flag that uploadClientData raises.
     */
    public static void setUploadFailed(boolean failed) {
        uploadFailed = failed;
    }

    /**
     * Synchronized so that concurrent first calls cannot each register a listener and post an
     * InitTask; later calls return at once because initialized is already true.
     */
    public static synchronized void init(Context context) {
        if (!initialized) {
            try {
                Context applicationContext = context.getApplicationContext();
                ReportPreferences.init(applicationContext);
                NetworkUploader.init(applicationContext);
                ReportStore.init(applicationContext);

                // Registers the foreground listener synchronously, before the InitTask is queued.
                startListener(applicationContext);

                InitTask initTask = new InitTask(applicationContext);
                // InitTask runs later on the background thread, so init returns before that work
                // is done.
                backgroundHandler.post(initTask);
            } catch (Exception exception) {
                // On failure, the exception is reported as an SDK error ("dcsdk") only when
                // CommonUtils2.isLevelEnabled accepts level 2 for the stored config level; its
                // stack trace is printed only when logging is enabled.
                int configLevel = ReportPreferences.getConfigLevel(context);
                if (CommonUtils2.isLevelEnabled(configLevel, 2)) {
                    onError(context, CommonUtils2.stackTraceOf(exception), "dcsdk");
                }
                if (isLoggingEnabled()) {
                    exception.printStackTrace();
                }
            }
            /**放最后***/
            initialized = true;
        }
    }

    /**
     * The listener receives the context as passed in, while ForegroundMonitor is given the
     * application context.
     */
    private static void startListener(Context context) {
        CommonUtils2.log(TAG, "startListener");
        Context applicationContext = context.getApplicationContext();
        ForegroundListener foregroundListener = new ForegroundListener(context);
        ForegroundMonitor.register(applicationContext, foregroundListener);
    }

    /**
     * Starts SurvivalService with an explicit intent; protected so other classes in this package
     * can call it.
     */
    protected static void startSurvivalService(Context context) {
        context.startService(new Intent(context, SurvivalService.class));
    }

    /**
     * Returns the eagerly created singleton; all reporting methods are static, so the instance
     * carries no state of its own.
     */
    public static QHStatAgent getQHStatAgent() {
        return instance;
    }

    /**
     * Set Time Interval with the default upload level L5
     *
     * @param interval1 time interval 1
     * @param interval2 time interval 2
     * @param interval3 time interval 3
     * @param interval4 time interval 4
     */
    public static void setReportTimeInterval(Context context, long interval1, long interval2, long interval3, long interval4) {
        // Shortcut that stores all four intervals under upload level L5.
        setReportTimeInterval(context, interval1, interval2, interval3, interval4, DataUploadLevel.L5);
    }

    /**
     * Set Time Interval
     *
     * @param interval1 time interval 1
     * @param interval2 time interval 2
     * @param interval3 time interval 3
     * @param interval4 time interval 4
     * @param level     upload level
     */
    public static void setReportTimeInterval(Context context, long interval1, long interval2, long interval3, long interval4, DataUploadLevel level) {
        // Each interval is stored on its own for the given level, so a failure after the first
        // call leaves the earlier intervals written.
        ReportPreferences.setInterval1(context, interval1, level);
        ReportPreferences.setInterval2(context, interval2, level);
        ReportPreferences.setInterval3(context, interval3, level);
        ReportPreferences.setInterval4(context, interval4, level);
    }

    /**
     * Set survival time interval; the interval must be greater than 0
     *
     * @param interval timer interval
     */
    public static void setSurvivalTimeInterval(Context context, long interval) {
        // Zero or negative intervals raise a checked Exception, which rethrow passes to the caller
        // even though this method declares no throws; for example, interval 0 reaches the caller
        // as that Exception and nothing is stored.
        try {
            if (interval <= 0) {
                throw (new Exception("间隔必须大于0"));
            }
            ReportPreferences.setSurvivalInterval(context, interval);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Report an error from a background task
     */
    public static void onError(Context context) {
        // Calls init, then posts a DeviceInfoTask wrapped in a Thread; Handler.post only calls
        // run() on the looper thread, so the Thread object is never started as its own thread.
        init(context);
        Context applicationContext = context.getApplicationContext();
        Thread thread = new Thread(new DeviceInfoTask(applicationContext));
        backgroundHandler.post(thread);
    }

    /**
     * Customize the acquisition of errors
     *
     * @param throwable stack trace text
     */
    public static void onError(Context context, String throwable) {
        // A null level marks an ordinary app error, which storeEvent does not count against the
        // SDK-error cap.
        onError(context, throwable, null);
    }

    /**
     * Customize the acquisition of errors
     *
     * @param throwable stack trace text
     * @param level     level【dcsdk：errors of the SDK itself】
     */
    public static void onError(Context context, String throwable, String level) {
        // Unlike the one-argument overload, this does not call init; ErrorTask runs on the
        // background thread.
        Context applicationContext = context.getApplicationContext();
        ErrorTask errorTask = new ErrorTask(applicationContext, throwable, level);
        backgroundHandler.post(errorTask);
    }

    /**
     * Builds and stores an error event; the case-insensitive "dcsdk" level is capped by the shared
     * ReportPreferences.errorCount, so the fourth SDK error returns before anything is stored,
     * while other levels are never capped.
     */
    static void storeEvent(Context context, String stacktrace, String level) {
        init(context);
        // SDK errors are stored at most three times
        if (level != null && level.equalsIgnoreCase("dcsdk")) {
            if (ReportPreferences.errorCount >= 3) {
                return;
            }
            ReportPreferences.errorCount += 1;
        }

        JSONObject errorObj = EventBuilder.buildEvent(stacktrace, context, level);
        CommonUtils2.log(TAG, errorObj.toString());
        // The error is stored under the current user tag first; only in debug mode and while
        // online are pending reports pushed at once with sendPending(context, true).
        ReportStore.reportException(context.getApplicationContext(), SessionTracker.getUserTag(context.getApplicationContext()), errorObj, true);

        if (isDebugMode(context.getApplicationContext()) && CommonUtils2.isOnline(context.getApplicationContext())) {
            CommonUtils2.sendPending(context, true);
        }
    }

    /**
     * Posts the tag update to the background thread without calling init first.
     */
    public static void setTags(Context context, String tag) {
        Context applicationContext = context.getApplicationContext();
        TagsTask tagsTask = new TagsTask(applicationContext, tag);
        backgroundHandler.post(tagsTask);
    }

    /**
     * Posts the user id update to the background thread without calling init first.
     */
    public static void setUserId(Context context, String userId) {
        Context applicationContext = context.getApplicationContext();
        UserIdTask userIdTask = new UserIdTask(applicationContext, userId);
        backgroundHandler.post(userIdTask);
    }

    /**
     * Kept in memory only; the "ch" field of client data comes from CommonUtils2.getChannel, not
     * from this field.
     */
    public static void setChannel(Context context, String ch) {
        channel = ch;
    }

    public static String getChannel(Context context) {
        return channel;
    }

    /**
     * Calls init only when it has not run yet, then posts a SocialTask with the platform data.
     */
    public static void onSocialEvent(Context context, PlatformData data) {
        Context applicationContext = context.getApplicationContext();
        if (!initialized) {
            init(context);
        }
        SocialTask socialTask = new SocialTask(applicationContext, data);
        backgroundHandler.post(socialTask);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context context
     * @param event   event
     */
    public static void onEvent(Context context, String event) {
        // Simplest form: value 1, no label, map or duration, upload level L5 and sampling plan A,
        // the defaults every shortcut overload below uses.
        recordEvent(context, event, null, null, 1, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context context
     * @param event   event
     * @param value   value
     */
    public static void onEvent(Context context, String event, int value) {
        recordEvent(context, event, null, null, value, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context context
     * @param event   event
     * @param label   label
     * @param value   value
     */
    public static void onEvent(Context context, String event, String label, int value) {
        recordEvent(context, event, label, null, value, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context  context
     * @param event    event
     * @param label    label
     * @param value    value
     * @param duration duration
     */
    public static void onEvent(Context context, String event, String label, int value, Long duration) {
        recordEvent(context, event, label, null, value, duration, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context  context
     * @param event    event
     * @param label    label
     * @param value    value
     * @param duration duration
     * @param level    level
     * @param plan     plan
     */
    public static void onEvent(Context context, String event, String label, int value, Long duration,
                               DataUploadLevel level, SamplingPlan plan) {
        // The only label-based overload that passes an explicit upload level and sampling plan
        // instead of L5 and A.
        recordEvent(context, event, label, null, value, duration, level, plan);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context context
     * @param event   event
     * @param map     map
     */
    public static void onEvent(Context context, String event, HashMap map) {
        // Map-based overloads pass a null label; the map is handed unchanged to the EventTask.
        recordEvent(context, event, null, map, 1, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context context
     * @param event   event
     * @param map     map
     * @param value   value
     */
    public static void onEvent(Context context, String event, HashMap map, int value) {
        recordEvent(context, event, null, map, value, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context  context
     * @param event    event
     * @param map      map
     * @param value    value
     * @param duration duration
     */
    public static void onEvent(Context context, String event, HashMap map, int value, Long duration) {
        recordEvent(context, event, null, map, value, duration, DataUploadLevel.L5, SamplingPlan.A);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context  context
     * @param event    event
     * @param map      map
     * @param value    value
     * @param duration duration
     * @param level    level
     * @param plan     plan
     */
    public static void onEvent(Context context, String event, HashMap map, int value, Long duration, DataUploadLevel level, SamplingPlan plan) {
        // Map-based form with explicit upload level and sampling plan; onDownEvent builds its
        // event through this overload.
        recordEvent(context, event, null, map, value, duration, level, plan);
    }

    /**
     * Status events take the same path and defaults as onEvent; nothing marks them differently
     * here.
     */
    public static void onStatusEvent(Context context, String event, int value) {
        recordEvent(context, event, null, null, value, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    public static void onStatusEvent(Context context, String event, String label, int value) {
        recordEvent(context, event, label, null, value, null, DataUploadLevel.L5, SamplingPlan.A);
    }

    public static void onPushEvent(Context context, String id, long message_type) {
        // Delegates with no JSON label, so the "label" key is stored with a null value.
        onPushEvent(context, id, message_type, null);
    }

    /**
     * Push 相关事件
     *
     * @param id           event id
     * @param message_type message type
     */
    public static void onPushEvent(Context context, String id, long message_type, String json) {
        // The map holds "id", "type" (the message type as a string) and "label"; the message type
        // is also passed to PushEventTask as a number, and any exception is only printed when
        // logging is enabled.
        try {
            Context applicationContext = context.getApplicationContext();
            HashMap hashMap = new HashMap();
            hashMap.put("id", id);
            hashMap.put("type", String.valueOf(message_type));
            hashMap.put("label", json);

            PushEventTask pushEventTask = new PushEventTask(applicationContext, hashMap, message_type);
            backgroundHandler.post(pushEventTask);
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param context      context
     * @param eventId      event id
     * @param eventObj     event obj
     * @param eventId2     event id2
     * @param messageTtype message type, only added when greater than 0
     */
    static boolean sendEventArray(Context context, String eventId, JSONObject eventObj, String eventId2, long messageTtype) {
        // Wraps one event in a single-element array keyed by eventId, or nested as eventId then
        // eventId2 when eventId2 is given; for example eventId "e", eventId2 null and type 0 sends
        // {"e":[event]}, while type 2 adds "type":2.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray eventArray = new JSONArray();
            eventArray.put(eventObj);
            if (eventId2 == null) {
                jsonObject.put(eventId, eventArray);
            } else {
                JSONObject secondJsonObject = new JSONObject();
                secondJsonObject.put(eventId2, eventArray);
                jsonObject.put(eventId, secondJsonObject);
            }
            if (messageTtype > 0) {
                jsonObject.put("type", messageTtype);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and whatever has been built so far is still logged
            // and sent.
            e.printStackTrace();
        }
        CommonUtils2.log(TAG, jsonObject.toString());
        // The return value is whatever NetworkUploader.send reports for this single payload.
        return NetworkUploader.send(context, jsonObject);
    }

    /**
     * @param context             context
     * @param si                  doc id
     * @param type                doc type
     * @param fm                  fm
     * @param pos                 entrance
     * @param at                  download launch type
     * @param rid                 result id
     * @param label               label
     * @param level               upload level
     * @param plan                sampling plan
     */
    public static void onDownEvent(Context context, String si, long type, String fm, String pos, String at, String rid, String label,
                                   DataUploadLevel level, SamplingPlan plan) {
        // Every field is put into the map, null or not, with type converted to a string; the event
        // is sent as "__DC_DOWN__" with value 1 and no duration.
        HashMap hashMap = new HashMap();
        hashMap.put("si", si);
        hashMap.put("type", String.valueOf(type));
        hashMap.put("fm", fm);
        hashMap.put("pos", pos);
        hashMap.put("at", at);
        hashMap.put("rid", rid);
        hashMap.put("label", label);

        onEvent(context, "__DC_DOWN__", hashMap, 1, null, level, plan);
    }

    /**
     * reportEvent：event handler entrance
     *
     * @param context  context
     * @param eventId  eventId
     * @param label    label
     * @param hashMap  hashMap
     * @param value    value
     * @param duration duration
     */
    private static void recordEvent(Context context, String eventId, String label, HashMap hashMap, int value, Long duration,
                                    DataUploadLevel level, SamplingPlan plan) {
        // Every onEvent and onStatusEvent overload funnels here: init, then one EventTask per call
        // on the background queue.
        init(context);
        Context applicationContext = context.getApplicationContext();
        EventTask eventTask = new EventTask(applicationContext, plan, eventId, label, hashMap, value, duration, level);
        backgroundHandler.post(eventTask);
    }

    /**
     * Returns with a warning if onResume has not set a start time yet.
     */
    public static void onPause(Context context) {
        if (sessionStartTime <= 0) {
            Log.w(TAG, "start is 0");
            return;
        }
        // The session id and start time are copied now, because a later onResume can replace the
        // fields before the task runs on timelyHandler.
        String pausedActivity = currentActivity;
        long startTime = sessionStartTime;
        // lastPauseTime is updated synchronously, not in the task, so reportSessionIfExpired sees
        // it even while the task is still queued.
        long currentTimeMillis = lastPauseTime = System.currentTimeMillis();
        Context applicationContext = context.getApplicationContext();
        ActivityEndTask activityEndTask = new ActivityEndTask(applicationContext, currentTimeMillis, pausedActivity, startTime);
        timelyHandler.post(activityEndTask);
    }

    /**
     * The duration is end minus start, e.g. start 1000 and end 4500 give 3500 ms to
     * SessionTracker; a stored record is added only while duration tracking is enabled.
     */
    static void recordActivityDuration(Context context, String activityId, long startMillis, long endMillis) {
        if (!initialized) {
            init(context);
        }
        SessionTracker.record(context, activityId, endMillis - startMillis);
        if (activityDurationTrackEnabled) {
            saveActivityRecord(context, activityId, startMillis, endMillis, null);
        }
    }

    /**
     * Builds a JSON record of one activity or page; org.json drops a key put with a null value, so
     * a null label or referer leaves that key out.
     */
    static JSONObject buildActivityObject(String activityId, long startMillis, long endMillis, long duration, String label, String referer, long depths) {
        JSONObject activityObject = new JSONObject();
        try {
            activityObject.put("start_millis", startMillis);
            activityObject.put("end_millis", endMillis);
            activityObject.put("duration", duration);
            activityObject.put("activities", activityId);
            activityObject.put("label", label);
            activityObject.put("referer", referer);
            JsonUtils.putField(activityObject, "depths", depths);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activityObject;
    }

    /**
     * Records the start time and session id synchronously; an exception from that step is only
     * logged, and the ResumeTask is posted either way.
     */
    public static void onResume(Context context) {
        Context applicationContext = context.getApplicationContext();

        try {
            sessionStartTime = System.currentTimeMillis();
            currentActivity = CommonUtils2.getSessionId(context);
            CommonUtils2.log("Session", "onResume------->" + currentActivity);
        } catch (Exception e) {
            if (QHStatAgent.isLoggingEnabled()) {
                e.printStackTrace();
            }
        }

        ResumeTask resumeTask = new ResumeTask(applicationContext);
        timelyHandler.post(resumeTask);
    }

    /**
     * Uploads client data when this is the first report, when the time since the last pause has
     * reached the survival interval, or when SessionTracker says a survival send is due.
     */
    static void reportSessionIfExpired(Context context) {
        init(context);

        long now = System.currentTimeMillis();
        long sincePause = now - lastPauseTime;
        Boolean isSurvivalSendTime = SessionTracker.shouldSendSurvival(context);
        // Example: with a survival interval of 30000 ms, a pause 10000 ms ago, no survival send
        // due and the first report already done, nothing is uploaded.
        if (firstReportPending || sincePause >= ReportPreferences.getSurvivalInterval(context) || isSurvivalSendTime) {
            uploadClientData(context, isSurvivalSendTime);
        }
    }

    /**
     * 开启或关闭Activity耗时统计跟踪
     */
    public static void openActivityDurationTrack(Context context, boolean enabled) {
        // Only recordActivityDuration reads this flag; onPageEnd saves page records whatever its
        // value.
        init(context);
        activityDurationTrackEnabled = enabled;
    }

    /**
     * Calls init only if needed, then stores the page id and start time that onPageEnd will read.
     */
    public static void onPageStart(Context context, String pageId) {
        if (!initialized) {
            init(context);
        }
        pageStartTime = System.currentTimeMillis();
        currentPageId = pageId;
        CommonUtils2.log("Page", "Start:" + pageId + "," + pageStartTime);
    }

    public static void onPageEnd(Context context, String pageId) {
        onPageEnd(context, pageId, null);
    }

    /**
     * @param pageId page id
     * @param label  label
     */
    public static void onPageEnd(Context context, String pageId, String label) {
        // Example: after onPageStart("A") at 1000, onPageEnd("B") at 3000 saves two records, A and
        // B, both spanning 1000 to 3000; ending "a" instead saves only one, because the match
        // ignores case.
        long currentTimeMillis = System.currentTimeMillis();
        String startedPageId = currentPageId;
        long activityStartTime = pageStartTime;
        CommonUtils2.log("Page", "End:" + pageId + "," + currentTimeMillis + ",startId=" + startedPageId);
        // When no page was started, currentPageId is null, the match fails and a record with a
        // null id is saved as well.
        if (!pageId.equalsIgnoreCase(startedPageId)) {
            saveActivityRecord(context.getApplicationContext(), startedPageId, activityStartTime, currentTimeMillis, label);
        }
        saveActivityRecord(context.getApplicationContext(), pageId, activityStartTime, currentTimeMillis, label);
    }

    private static void saveActivityRecord(Context context, String activityId, long startMillis, long endMillis, String label) {
        // The task constructor takes the end time before the start time, the reverse of this
        // method's parameters.
        ActivityRecordTask activityRecordTask = new ActivityRecordTask(context, activityId, endMillis, startMillis, label);
        backgroundHandler.post(activityRecordTask);
    }

    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, int policy) {
        init(context);
        Context applicationContext = context.getApplicationContext();
        CommonUtils2.log("reportType", "" + policy);
        if (policy == 0 || policy == 1) {
            if (policy == 1 && CommonUtils2.getReportPolicy(applicationContext) == 0) {
                CommonUtils2.sendPending(applicationContext, false);
            } else if (policy == 0 && CommonUtils2.getReportPolicy(applicationContext) == 1) {
                CommonUtils2.clearLocalPolicy(applicationContext);
            }
            PolicyStore.put("QH_SDK_ReportPolicy", applicationContext, "local_report_policy", Long.valueOf(policy));
        }
    }

    /**
     * Both values are kept as strings and used in client data instead of a device location lookup.
     */
    public static void setLocation(double longitude, double latitude) {
        QHStatAgent.longitude = String.valueOf(longitude);
        QHStatAgent.latitude = String.valueOf(latitude);
    }

    public static void setDataUploadLevel(Context context, DataType dataType, DataUploadLevel dataUploadLevel) {
        // The key is the enum name appended to "DataUploadLevel", e.g. DataType.Page with L5
        // stores "L5" under "DataUploadLevelPage".
        KeyValueStore.put(context, "DataUploadLevel" + dataType.name(), dataUploadLevel.name());
    }

    /**
     * Stores the client data and sends it when the device is online.
     *
     * @param isSurvivalSendTime whether the survival report is due
     */
    private static void uploadClientData(Context context, Boolean isSurvivalSendTime) {
        // The first-report flag is cleared before anything else, so a failure below does not force
        // another first upload.
        firstReportPending = false;
        JSONObject clientData = getClientDataJSONObject(context, false);
        CommonUtils2.log(TAG, clientData.toString());

        // Survival reports are stored with type 3, others with 0, always at level L5, before any
        // send is tried.
        ReportStore.reportData(context, clientData, isSurvivalSendTime ? 3L : 0L, DataUploadLevel.L5);

        // Online sends pending data now; offline only logs it and raises the upload-failed flag,
        // leaving the stored copy for a later send.
        if (CommonUtils2.isOnline(context)) {
            CommonUtils2.sendPending(context, isSurvivalSendTime);
        } else {
            CommonUtils2.log("clientData", clientData.toString());
            setUploadFailed(true);
        }
    }

    /**
     * Builds the device and app profile; fields tied to a numbered switch are added only when
     * reportConfig.isEnabled allows that number or isForceUpload is true, and the rest are always
     * added.
     */
    public static JSONObject getClientDataJSONObject(Context context, boolean isForceUpload) {
        Context applicationContext = context.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        JSONObject jsonObject = new JSONObject();
        try {
            ReportConfig reportConfig = ReportPreferences.getReportConfig(applicationContext);
            if (reportConfig == null) {
                // A missing stored config is recorded in the payload as limit "isnull".
                JsonUtils.putField(jsonObject, "limit", "isnull");
            }
            // Stays empty when there is no telephony service or when getDeviceId throws, for
            // example a SecurityException without phone-state permission.
            String deviceId = "";

            try {
                if (telephonyManager != null) {
                    if (telephonyManager.getDeviceId() != null) {
                        deviceId = telephonyManager.getDeviceId();
                    }
                }
            } catch (Exception e) {
            }
            // Null when there is no telephony service, empty when the lookup throws; passed on to
            // getOperatorName.
            String sim_operator = null;
            try {
                if (telephonyManager != null) {
                    sim_operator = telephonyManager.getSimOperator();
                }
            } catch (Exception e) {
                sim_operator = "";
            }
            if (reportConfig.isEnabled(0) || isForceUpload) {
                JsonUtils.put(jsonObject, "mo", Build.MODEL);
            }
            JsonUtils.put(jsonObject, "vc", Integer.valueOf(CommonUtils2.getVersionCode(applicationContext)));
            if (reportConfig.isEnabled(7) || isForceUpload) {
                try {
                    // Reading the MAC address can throw; it is then left out and building
                    // continues.
                    JsonUtils.put(jsonObject, "ma", wifiManager.getConnectionInfo().getMacAddress());
                } catch (Exception ignore) {
                }
            }
            JsonUtils.put(jsonObject, "sv", sdkVersion);

            jsonObject.put("tt", NetworkUploader.getNetworkType(applicationContext));
            jsonObject.put("ti", CommonUtils2.getTimeId());
            jsonObject.put("os", "android");
            jsonObject.put("sc", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
            jsonObject.put("ov", CommonUtils2.getOsVersion(applicationContext));
            if (reportConfig.isEnabled(9) || isForceUpload) {
                jsonObject.put("im", deviceId);
            }
            // The hashed device id ("m1") and device hash ("m2") are always included, while the
            // raw id ("im") needs switch 9.
            jsonObject.put("m1", CommonUtils2.hashDeviceId(deviceId));

            if (reportConfig.isEnabled(13) || isForceUpload) {
                jsonObject.put("cp", CommonUtils2.getCpuInfo());
            }
            jsonObject.put("m2", CommonUtils2.getDeviceHash(applicationContext, deviceId));
            jsonObject.put("sn", 0);

            // Session counters read from the key-value store, defaulting to 0 when not yet
            // written.
            jsonObject.put("ls", KeyValueStore.get(applicationContext, "TotalSession", 0L));
            jsonObject.put("ts", KeyValueStore.get(applicationContext, "TodaySession", 0L));
            jsonObject.put("vn", CommonUtils2.getAppVersion(applicationContext));
            if (reportConfig.isEnabled(3) || isForceUpload) {
                jsonObject.put("bo", Build.BOARD);
            }
            jsonObject.put("ct", System.currentTimeMillis());
            if (reportConfig.isEnabled(1) || isForceUpload) {
                jsonObject.put("op", CommonUtils2.getOperatorName(sim_operator));
            }
            if (reportConfig.isEnabled(2) || isForceUpload) {
                jsonObject.put("co", Locale.getDefault().getCountry());
            }

            jsonObject.put("n", CommonUtils2.getNetworkName(applicationContext));
            jsonObject.put("ne", CommonUtils2.getNetworkDetail(applicationContext));
            if (reportConfig.isEnabled(5) || isForceUpload) {
                jsonObject.put("mf", Build.MANUFACTURER);
            }
            jsonObject.put("lv", CommonUtils2.getAppVersion(applicationContext));
            if (reportConfig.isEnabled(4) || isForceUpload) {
                jsonObject.put("br", Build.BRAND);
            }
            if (reportConfig.isEnabled(10) || isForceUpload) {
                jsonObject.put("la", Locale.getDefault().getLanguage());
            }
            jsonObject.put("ch", CommonUtils2.getChannel(applicationContext));
            jsonObject.put("pa", applicationContext.getPackageName());
            jsonObject.put("k", CommonUtils2.getAppKey(applicationContext));
            if (reportConfig.isEnabled(8) || isForceUpload) {
                jsonObject.put("tag", KeyValueStore.get(applicationContext, "tag", null));
            }
            if (reportConfig.isEnabled(6) || isForceUpload) {
                jsonObject.put("u", KeyValueStore.get(applicationContext, "uid", null));
            }
            // Latitude is switch 15 and longitude switch 14; with either enabled, values set by
            // setLocation win when both are present, otherwise a location is looked up with
            // useNetworkLocation.
            if (reportConfig.isEnabled(14) || reportConfig.isEnabled(15) || isForceUpload) {
                if (longitude != null && latitude != null) {
                    if (reportConfig.isEnabled(15) || isForceUpload) {
                        jsonObject.put("lt", latitude);
                    }
                    if (reportConfig.isEnabled(14) || isForceUpload) {
                        jsonObject.put("lo", longitude);
                    }
                } else {
                    LocationInfo currentLocation = CommonUtils2.getLocation(applicationContext, useNetworkLocation);
                    if (reportConfig.isEnabled(15) || isForceUpload) {
                        jsonObject.put("lt", currentLocation.latitude);
                    }
                    if (reportConfig.isEnabled(14) || isForceUpload) {
                        jsonObject.put("lo", currentLocation.longitude);
                    }
                }
            }
            // The session flag is added only when CommonUtils2.isLevelEnabled accepts level 1 for
            // the stored config level.
            JsonUtils.putField(jsonObject, "tz", ReportPreferences.getTimezone());
            int configLevel = ReportPreferences.getConfigLevel(applicationContext);
            if (CommonUtils2.isLevelEnabled(configLevel, 1)) {
                JsonUtils.putField(jsonObject, "sf", ReportPreferences.getSessionFlag(applicationContext));
            }
        } catch (Exception exception) {
            // Any exception ends building early; the partly filled object is still returned, and
            // the trace is reported as an SDK error when level 2 is enabled.
            int configLevel = ReportPreferences.getConfigLevel(applicationContext);
            if (CommonUtils2.isLevelEnabled(configLevel, 2)) {
                onError(applicationContext, CommonUtils2.stackTraceOf(exception), "dcsdk");
            }
            exception.printStackTrace();
        }
        return jsonObject;
    }

    public static boolean isDebugMode(Context context) {
        // Debug mode is stored as 1 or 0 in the key-value store; any value other than 1 counts as
        // off.
        return KeyValueStore.get(context, "debugMode", 0L) == 1L;
    }

    public static void setDebugMode(Context context, boolean isDebugMode) {
        KeyValueStore.put(context, "debugMode", isDebugMode ? 1L : 0L);
    }

    public static boolean isBetaVersion(Context context) {
        // Held in memory only; the context argument is not used.
        return betaVersion;
    }

    public static void setBetaVersion(Context context, boolean isBeta) {
        betaVersion = isBeta;
    }

    /**
     * enable background upload
     *
     * @param enable whether background upload is enabled
     */
    public static void setEnableBackgroundUpload(Context context, boolean enable) {
        // Stored as 1 or 0 under "enableBackgroundUpload".
        KeyValueStore.put(context, "enableBackgroundUpload", enable ? 1L : 0L);
    }

    /**
     * Set whether to output log
     */
    public static void setLoggingEnabled(boolean flag) {
        loggingEnabled = flag;
    }

    /**
     * Get whether to output log
     */
    public static boolean isLoggingEnabled() {
        // Checked throughout this class before printing stack traces.
        return loggingEnabled;
    }

    static boolean hasSurvivalSendDate(Context context) {
        // Asks SurvivalState whether a survival send date has been stored.
        return SurvivalState.isSet(context, SurvivalState.Key.SurvivalSendDate.name());
    }

    static boolean isSurvivalSendTimeDue(Context context) {
        // Compares the stored survival send time with the configured value from ReportPreferences.
        return SurvivalState.isDue(context, SurvivalState.Key.SurvivalSendTime.name(), ReportPreferences.getSurvivalSendTime(context));
    }

    public static void survivalFeedback(Context context) {
        // Registers a SurvivalFeedbackCallback with ForegroundMonitor on the first call; later
        // calls only log that it is already registered.
        Context applicationContext = context.getApplicationContext();
        CommonUtils2.log("survivalFeedback", "registed=" + survivalFeedbackRegistered);

        if (!survivalFeedbackRegistered) {
            SurvivalFeedbackCallback feedbackCallback = new SurvivalFeedbackCallback(applicationContext);
            ForegroundMonitor.register(applicationContext, feedbackCallback);
            survivalFeedbackRegistered = true;
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown unchanged;
        // callers write "throw rethrow(t)" so the compiler treats the call as ending the method.
        throw (T) thrown;
    }

    /**
     * Its name becomes part of the key that setDataUploadLevel stores.
     */
    public enum DataType {
        Page
    }

    /**
     * A is the default plan for every onEvent shortcut; B is used only when a caller passes it.
     */
    public enum SamplingPlan {
        A, B
    }

    /**
     * L5 is the default level for events, client data and the interval shortcut.
     */
    public enum DataUploadLevel {
        L1, L5, L9
    }
}
