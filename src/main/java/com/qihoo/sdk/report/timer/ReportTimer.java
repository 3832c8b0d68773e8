/*
 * Process-wide periodic tick that drives uploads of stored reports. start(ts) runs at most one
 * tick series at a time: it reads the upload interval in seconds, schedules TickTask on a single
 * scheduler thread and stops once ts ticks have run. Each tick rereads the interval and
 * reschedules if it has changed, reloads the config, may submit an UploadTask to a separate
 * single-thread executor, and counts toward the limit. stop() shuts both executors down. start,
 * stop and setUploadInterval are synchronized, while onTick and resetTickCount are not.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.ForegroundMonitor;
import com.qihoo.sdk.report.config.ConfigLoader;
import com.qihoo.sdk.report.store.ReportStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ReportTimer {

    /**
     * Created on the first getInstance call and kept for the life of the process; contexts passed
     * to later calls are ignored.
     */
    private static ReportTimer instance;

    /**
     * Current tick period in seconds, compared on each tick with the freshly read value.
     */
    private long uploadInterval;
    private long tickLimit = 0;
    private long tickCount = 0;

    final Context appContext;

    private ScheduledExecutorService scheduler; //计时器专用线程
    private ScheduledFuture tickFuture;
    private ExecutorService uploadExecutor;
    private Future uploadFuture;

    private ReportTimer(final Context context){
        // 此处context未必是application的
        this.appContext = context.getApplicationContext();
        // Registered once, since the constructor runs only once for the singleton.
        ForegroundMonitor.register(appContext, new AppStateListener(this));
    }

    /**
     * 获取定时器单例
     *
     */
    public static synchronized ReportTimer getInstance(Context context){
        if (instance == null) {
            instance = new ReportTimer(context);
        }
        return instance;
    }

    public void resetTickCount(){
        tickCount = 0;
    }

    /**
     * Replaces the schedule. The running tick, if any, is cancelled without interruption, and a
     * new series is scheduled for a positive interval. Zero or a negative value shuts both
     * executors down and marks the timer stopped without firing the stop callback.
     */
    private final synchronized void setUploadInterval(final long interval){
        CommonUtils2.log("Timer","\u4e0a\u62a5\u95f4\u9694\u5df2\u7531"+ uploadInterval +"\u53d8\u66f4\u4e3a\uff1a"+interval+"\u79d2");
        this.uploadInterval = interval;
        if (tickFuture != null && !tickFuture.isCancelled()) {
            tickFuture.cancel(false);
        }
        if(interval > 0){
            scheduleTick(interval);
        } else {
            if (scheduler != null) {
                scheduler.shutdown();
            }
            if (uploadExecutor != null) {
                uploadExecutor.shutdown();
            }
            isStopped = true;
        }
    }

    /**
     * True until start, and again after stop or a non-positive interval; false marks a live tick
     * series.
     */
    private boolean isStopped = true;

    public synchronized void start(long ts) {
        if (!isStopped) {
            return; // 如果已经start了，则啥也不干。
        }
        isStopped = false;


        tickCount = 0;
        tickLimit = ts;
        // A shut-down scheduler cannot take tasks, so a new single thread is created after any
        // earlier stop.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        long restInterval =
                CommonUtils2.getUploadInterval(appContext,DataUploadLevel.L5);
        setUploadInterval(restInterval);
    }


    public synchronized void stop(){

        if (tickFuture != null && !tickFuture.isCancelled()) {
            // cancel(true) may interrupt a tick in progress, unlike the cancel(false) used when
            // rescheduling.
            tickFuture.cancel(true);
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        // The callback fires only on a transition from running, so repeated stop() calls report
        // once.
        if(stopCallback != null && !isStopped){
            stopCallback.onTimerStopped();
        }
        isStopped = true;
        CommonUtils2.log("Timer", "stoped");
    }

    private TimerCallback stopCallback;

    public static interface TimerCallback {
        public void onTimerStopped();
    }

    private long lastTickTime;

    /**
     * The first delay subtracts the seconds since the last tick, so rescheduling keeps the rhythm:
     * an interval of 60 with the last tick 25 s ago gives 35. While lastTickTime is still 0 the
     * span is huge, so the first tick is immediate.
     */
    private void scheduleTick(final long interval) {
        long now = System.currentTimeMillis();
        long span =  (now-lastTickTime) / 1000;
        long firstTime = (interval > span ? interval - span : 0);
        CommonUtils2.log("Timer","ConnectionTimer interval:" + interval
                + ",FirstTime:" + firstTime+",span:"+span+",last:"+lastTickTime);

        //如果首次tick需等待超过0.5小时就停止
        if (firstTime > 1800) {
            // Example: an interval of 3600 with the last tick 600 s ago gives 3000, so the timer
            // stops instead of waiting.
            stop();
        } else {
            tickFuture = scheduler.scheduleAtFixedRate(new TickTask(this), firstTime, interval,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Rebuilt when stop or a non-positive interval has shut the previous executor down.
     */
    void ensureUploadExecutor() {
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void submitUpload() {
        ensureUploadExecutor();
        // The future is kept so that onTick can skip submitting while an earlier upload is still
        // running.
        uploadFuture = uploadExecutor.submit(new UploadTask(this));
    }

    /**
     * Read and cleared by UploadTask, so the first upload ignores isUploadAllowed.
     */
    boolean firstUpload = true;

    void onTick(){
        tickCount++;
        // Recorded for scheduleTick, which shortens the first delay of a rescheduled series by the
        // time since this tick.
        lastTickTime = System.currentTimeMillis();
        try {
            long restInterval = CommonUtils2.getUploadInterval(appContext,DataUploadLevel.L5);
            CommonUtils2.log("Timer", "\u5f53\u524d\u7f51\u7edc\u4e0a\u62a5\u95f4\u9694\u4e3a:"+uploadInterval+",\u5e94\u4e3a:"+restInterval);
            if (restInterval != uploadInterval) {
                setUploadInterval(restInterval);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        try {
            ConfigLoader.load(appContext);
        } catch(Exception e){
            e.printStackTrace();
        }

        CommonUtils2.log("Timer","tick");
        //检查是否可以发起上报
        boolean hasPendingData = ReportStore.hasPendingData(appContext);
        if (!hasPendingData && (uploadFuture == null || uploadFuture.isDone())) {
            submitUpload();
        }
        // With a limit of 3, the third tick stops the timer; a limit of 0 stops it after the first
        // tick.
        if (tickCount >= tickLimit) {
            stop();
        }
    }

}
