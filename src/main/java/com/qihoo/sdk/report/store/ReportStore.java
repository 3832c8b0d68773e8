/*
 * Static front for saving report records and, after most saves, starting the periodic uploader.
 * Each method creates the shared storage on first use from the passed context. It then delegates
 * to ReportStorage under a record kind such as event, social, exception, terminate or activity.
 * applyReportPolicy hands over to ReportTimer depending on the report policy mode.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.CommonUtils2;
import com.qihoo.sdk.report.common.ReportPreferences;
import com.qihoo.sdk.report.config.ReportConfig;
import com.qihoo.sdk.report.timer.ReportTimer;

import java.util.List;

import org.json.JSONObject;

public class ReportStore {

	/**
	 * Shared by all callers and null until init, which every other public method except isReady
	 * and applyReportPolicy runs on first use.
	 */
	private static ReportStorage storage;

    public static void init(final Context context){

		// StoreProvider.init runs with the caller's context before the storage is taken from it.
		StoreProvider.init(context);
		storage = StoreProvider.getStorage();
        
    }

	/**
	 * Lets callers check without creating the storage as a side effect.
	 */
	public static boolean isReady(){
		return storage != null;
	}

    public static void reportData(Context context, JSONObject obj, long duration, DataUploadLevel reportLevel) {
        if (storage == null) {
            init(context);
        }
        storage.saveCustomData(context, obj,duration,reportLevel);
        // A duration of exactly 1 saves without triggering the upload policy; any other value,
        // including 0, triggers it.
        if(duration != 1){
            applyReportPolicy(context);
        }
    }

    public static void reportEvent(Context context,JSONObject obj, boolean isWifi, DataUploadLevel reportLevel){
        if (storage == null) {
            init(context);
        }

        storage.save(context, "event", obj, reportLevel);
        // Events trigger the policy only when isWifi is true; otherwise they wait for a later
        // trigger.
        if(isWifi){
            applyReportPolicy(context);
        }
    }

    public static void reportSocial(Context ctx,JSONObject obj){
        if (storage == null) {
            init(ctx);
        }
        // Social, exception and terminate records are always saved at level L5.
        storage.save(ctx, "social", obj,DataUploadLevel.L5);
        applyReportPolicy(ctx);
    }

    public static void reportException(Context ctx,String alias,JSONObject obj,boolean isImmediatly){
        if (storage == null) {
            init(ctx);
        }
        storage.saveWithAlias(ctx,"exception",alias,obj,DataUploadLevel.L5);

        // Exception records are stored under an alias and trigger the policy only when
        // isImmediatly is true.
        if(isImmediatly){
            applyReportPolicy(ctx);
        }
    }

    public static void reportTerminate(Context ctx, JSONObject obj){

        if (storage == null) {
            init(ctx);
        }
        storage.save(ctx,"terminate", obj, DataUploadLevel.L5);
        applyReportPolicy(ctx);

    }

    public static void reportActivity(Context ctx,String alias, JSONObject obj,DataUploadLevel level){
        if (storage == null) {
            init(ctx);
        }
        storage.saveWithAlias(ctx,"activity",alias, obj,level);

        applyReportPolicy(ctx);
    }
    

    public static boolean hasPendingData(Context context){
        if (storage == null) {
            init(context);
        }
        return storage.hasPendingData(context);
    }

    /**
     * Returns the storage's raw List as is; its element type is decided there.
     */
    public static List getPendingData(Context context){
        if (storage == null) {
            init(context);
        }
        return storage.getPendingData(context);
    }
    
    public static void saveRecord(Context context,String data){
        if (storage == null) {
            init(context);
        }
        storage.saveRecord(context,data);
    }
    
    public static void deleteRecord(Context context,String data){
        if (storage == null) {
            init(context);
        }
        storage.deleteRecord(context,data);
    }

    public static void saveConfig(Context context,ReportConfig config){
        if (storage == null) {
            init(context);
        }
        storage.saveConfig(context,config);
    }

    /**
     * 上报策略模式为1时，重置计数并启动定时器.
     */
    public static void applyReportPolicy(Context context) {
        try {
            int status =
                    CommonUtils2.getReportPolicyMode(context);
            CommonUtils2.log("QHStore", "getReportPolicyMode="+status);
            // Only mode 1 acts. resetTickCount runs before start, so even when the timer is
            // already running and start returns early, the tick budget is counted again from zero.
            if(status == 1){
                long ts =
                        ReportPreferences.getTickLimit(context);

                ReportTimer.getInstance(context).resetTickCount();
                ReportTimer.getInstance(context).start(ts);
            }
        } catch (Exception e) {
            // Failures are swallowed so that a save never fails because of the policy; the trace
            // is printed only when logging is enabled.
            if(QHStatAgent.isLoggingEnabled()){
                e.printStackTrace();
            }
        }
    }
}
